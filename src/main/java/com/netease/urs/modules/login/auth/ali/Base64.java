/*
 * Encodes byte arrays to standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) and
 * decodes such text back, using two lookup tables that the static initializer fills once. encode
 * walks the input three bytes at a time, then pads the final one- or two-byte group. decode first
 * compacts whitespace out of a copy of the text and checks the length. It decodes every quadruple
 * but the last in a loop, then hands the last one to quadruple, which handles padding and trims
 * the result.
 */
package com.netease.urs.modules.login.auth.ali;

/**
 * A Base64 codec
 * 
 */
final class Base64
{

    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for any character outside the alphabet, '='
     * included; only indices below 128 exist, so lookups go through isBase64Char first.
     */
    private static final byte[] decodeTable = new byte[128];

    /**
     * Maps a 6-bit value 0–63 to its alphabet character.
     */
    private static final char[] encodeTable = new char[64];

    private static boolean isBase64Char(char c)
    {

        // The c < 128 test runs first so the table is never indexed past its end.
        return c < 128 && decodeTable[c] != -1;
    }

    public static String encode(byte[] data)
    {

        if (data == null)
        {
            return null;
        }
        else
        {
            int modulus;
            // Lengths are counted in bits: a modulus of 8 means one byte is left after the full
            // three-byte groups, and 16 means two; every started group gives four chars, e.g. 4
            // bytes make 1 full group plus modulus 8, so 8 chars.
            int len = data.length * 8;
            if (len == 0)
            {
                return "";
            }
            modulus = len % 24;
            int dataLen = len / 24;
            int totalBytes;
            totalBytes = modulus == 0 ? dataLen : dataLen + 1;
            char base64[] = new char[totalBytes * 4];
            int index = 0;
            int i = 0;
            for (int count = 0; count < dataLen; count++)
            {
                byte d0 = data[index++];
                byte d1 = data[index++];
                byte d2 = data[index++];
                byte d3 = (byte) (d1 & 0xf);
                byte d4 = (byte) (d0 & 0x3);
                // Java bytes are signed and >> copies the sign bit, so for a negative byte the XOR
                // clears the copied high bits, leaving the top six bits as 0–63; d6 and d7 do the
                // same for the top four and top two bits. Example "Man" (77, 97, 110): d5 = 19
                // 'T', 6|1<<4 = 22 'W', 1<<2|1 = 5 'F', 110&0x3f = 46 'u', giving "TWFu".
                byte d5 = (byte) ((d0 & 0xffffff80) == 0 ? d0 >> 2
                    : d0 >> 2 ^ 0xc0);
                byte d6 = (byte) ((d1 & 0xffffff80) == 0 ? d1 >> 4
                    : d1 >> 4 ^ 0xf0);
                byte d7 = (byte) ((d2 & 0xffffff80) == 0 ? d2 >> 6
                    : d2 >> 6 ^ 0xfc);
                base64[i++] = encodeTable[d5];
                base64[i++] = encodeTable[d6 | d4 << 4];
                base64[i++] = encodeTable[d3 << 2 | d7];
                base64[i++] = encodeTable[d2 & 0x3f];
            }

            // One leftover byte yields two chars plus "=="; its low two bits move to the top of
            // the second value, e.g. "M" gives 19 'T' and 1<<4 = 16 'Q', so "TQ==".
            if (modulus == 8)
            {
                byte d0 = data[index];
                byte d2 = (byte) (d0 & 0x3);
                byte d5 = (byte) ((d0 & 0xffffff80) == 0 ? d0 >> 2
                    : d0 >> 2 ^ 0xc0);
                base64[i++] = encodeTable[d5];
                base64[i++] = encodeTable[d2 << 4];
                base64[i++] = '=';
                base64[i++] = '=';
            }
            else if (modulus == 16)
            {
                // Two leftover bytes yield three chars plus one '='; the third value holds the
                // second byte's low four bits shifted left by two.
                byte d0 = data[index++];
                byte d1 = data[index];
                byte d3 = (byte) (d1 & 0xf);
                byte d4 = (byte) (d0 & 0x3);
                byte d5 = (byte) ((d0 & 0xffffff80) == 0 ? d0 >> 2
                    : d0 >> 2 ^ 0xc0);
                byte d6 = (byte) ((d1 & 0xffffff80) == 0 ? d1 >> 4
                    : d1 >> 4 ^ 0xf0);
                base64[i++] = encodeTable[d5];
                base64[i++] = encodeTable[d6 | d4 << 4];
                base64[i++] = encodeTable[d3 << 2];
                base64[i++] = '=';
            }
            return new String(base64);
        }
    }

    public static byte[] decode(String base64)
    {

        if (base64 == null)
        {
            return null;
        }
        // toCharArray returns a new array, so stripWhitespace can overwrite it in place.
        char base64Data[] = base64.toCharArray();
        // Spaces, tabs, CR and LF are dropped before the length check, so line-wrapped text
        // decodes; len counts only the compacted prefix.
        int len = stripWhitespace(base64Data);
        if (len % 4 != 0)
        {
            return null;
        }
        int numberQuadruple = len / 4;
        if (numberQuadruple == 0)
        {
            // Empty or all-whitespace input gives an empty array rather than null.
            return new byte[0];
        }
        int index = 0;
        // Sized for full quadruples; quadruple returns a shorter copy when the last one is padded.
        byte decodedData[] = new byte[numberQuadruple * 3];
        // The last quadruple is left out here because only it may hold '='; an '=' earlier fails
        // isBase64Char and gives null.
        for (int i = 0; i < numberQuadruple - 1; i++)
        {
            char d0 = base64Data[index++];
            char d1 = base64Data[index++];
            char d2 = base64Data[index++];
            char d3 = base64Data[index++];
            if (!isBase64Char(d0) || !(isBase64Char(d1) && isBase64Char(d2))
                    || !isBase64Char(d3))
            {
                return null;
            }
            byte b0 = decodeTable[d0];
            byte b1 = decodeTable[d1];
            byte b2 = decodeTable[d2];
            byte b3 = decodeTable[d3];
            // Rebuilds 24 bits from four 6-bit values; table values are 0–63, so >> brings in no
            // sign bits.
            decodedData[i * 3] = (byte) ((b0 << 2) | (b1 >> 4));
            decodedData[i * 3 + 1] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
            decodedData[i * 3 + 2] = (byte) (b2 << 6 | b3);
        }

        // index now points at the last four chars, and numberQuadruple - 1 triples are already
        // written.
        return quadruple(base64Data, index, numberQuadruple - 1, decodedData);
    }

    // Decodes the last quadruple, which may carry '=' padding.
    private static byte[] quadruple(
            char d[],
            int index,
            int i,
            byte decodedData[])
    {

        char d0 = d[index++];
        char d1 = d[index++];
        if (!isBase64Char(d0) || !isBase64Char(d1))
        {
            return null;
        }
        byte b0 = decodeTable[d0];
        byte b1 = decodeTable[d1];
        char d2 = d[index++];
        char d3 = d[index++];
        if (!isBase64Char(d2) || !isBase64Char(d3))
        {
            if (isPadding(d2) && isPadding(d3))
            {
                // With "==" only one byte is kept, so the low four bits of the second value must
                // be zero; "TQ==" gives 16 & 0xf = 0 and the byte 19<<2 | 16>>4 = 77.
                if ((b1 & 0xf) != 0)
                {
                    return null;
                }
                byte tmp[] = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[tmp.length - 1] = (byte) (b0 << 2 | b1 >> 4);
                return tmp;
            }
            // With one '=' two bytes are kept, and the low two bits of the third value must be
            // zero.
            if (!isPadding(d2) && isPadding(d3))
            {
                byte b2 = decodeTable[d2];
                if ((b2 & 0x3) != 0)
                {
                    return null;
                }
                byte tmp[] = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[tmp.length - 2] = (byte) (b0 << 2 | b1 >> 4);
                tmp[tmp.length - 1] = (byte) ((b1 & 0xf) << 4 | b2 >> 2
                    & 0xf);
                return tmp;
            }
            else
            {
                // Remaining combinations, such as '=' followed by a data character, return null.
                return null;
            }
        }
        else
        {
            // No padding: all three bytes fill the last slots, and the full-size decodedData is
            // returned.
            byte b2 = decodeTable[d2];
            byte b3 = decodeTable[d3];
            decodedData[i * 3] = (byte) (b0 << 2 | b1 >> 4);
            decodedData[i * 3 + 1] = (byte) ((b1 & 0xf) << 4 | b2 >> 2 & 0xf);
            decodedData[i * 3 + 2] = (byte) (b3 | b2 << 6);
            return decodedData;
        }
    }

    /**
     * Moves the non-whitespace chars to the front of data in place and returns how many were kept;
     * chars past that count are stale and the caller ignores them.
     */
    private static int stripWhitespace(char data[])
    {

        if (data == null)
        {
            return 0;
        }
        int pos = 0;
        int index = 0;
        for (int len = data.length; pos < len; pos++)
        {
            if (!isWhitespace(data[pos]))
            {
                data[index++] = data[pos];
            }
        }

        return index;
    }

    private static boolean isPadding(char octect)
    {

        return octect == '=';
    }

    private static boolean isWhitespace(char octect)
    {

        return octect == ' ' || octect == '\r' || octect == '\n'
            || octect == '\t';
    }

    /**
     * Fills both tables: 0–25 are 'A'–'Z' (ASCII 65–90), 26–51 'a'–'z' (97–122), 52–61 '0'–'9'
     * (48–57), 62 '+' (43) and 63 '/' (47).
     */
    static
    {
        // Every code starts at -1, so any character not set below counts as invalid.
        for (int i = 0; i < 128; i++)
            decodeTable[i] = -1;

        for (int i = 65; i <= 90; i++)
            decodeTable[i] = (byte) (i - 65);

        for (int i = 97; i <= 122; i++)
            decodeTable[i] = (byte) ((i - 97) + 26);

        for (int i = 48; i <= 57; i++)
            decodeTable[i] = (byte) ((i - 48) + 52);

        decodeTable[43] = 62;
        decodeTable[47] = 63;
        for (int i = 0; i <= 25; i++)
            encodeTable[i] = (char) (65 + i);

        int i = 0;
        for (int j = 26; j <= 51; j++, i++)
            encodeTable[j] = (char) (97 + i);

        i = 0;
        for (int j = 52; j <= 61; j++, i++)
            encodeTable[j] = (char) (48 + i);

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }
}
