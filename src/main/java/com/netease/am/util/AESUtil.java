/*
 * Converts between hex strings and cipher bytes: decrypt turns hex ciphertext and a hex key into
 * UTF-8 text, and encrypt turns text into hex ciphertext. Both take the cipher and key algorithm
 * names from NELoginJni.getConsts and wrap every failure in an unchecked exception.
 */
package com.netease.am.util;

import android.text.TextUtils;

import com.netease.am.library.exception.DecryptionException;
import com.netease.am.library.exception.EncryptionException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ray.toolkit.pocketx.tool.XTrace;

public class AESUtil {
	
	private static final String HEX_CHARS = "0123456789abcdef";

	public static String decrypt(String data, String key) throws DecryptionException {
		// An empty or null key fails at once with its own message rather than inside the cipher.
		if(TextUtils.isEmpty(key)) {
			throw new DecryptionException("DK0");
		}
		try {
			byte[] dataBytes = hexToBytes(data);
			Cipher cipher = Cipher.getInstance(NELoginJni.getConsts(5));
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexToBytes(key), NELoginJni.getConsts(4)));
			byte[] contentBytes = cipher.doFinal(dataBytes);
			return new String(contentBytes, "UTF-8");
		} catch (Exception e) {
			XTrace.simpleStackTrace(e);
			throw new DecryptionException(e);
		}
	}
	
	public static String encrypt(String plainText, String key) throws EncryptionException {
		if(TextUtils.isEmpty(key)) {
			throw new EncryptionException("EK0");
		}
		try {
			Cipher cipher = Cipher.getInstance(NELoginJni.getConsts(5));
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(key), NELoginJni.getConsts(4)));
			byte[] data = cipher.doFinal(plainText.getBytes());
			// Ciphertext comes back as lowercase hex, two characters per byte.
			return bytesToHex(data);
		} catch (Exception e) {
			XTrace.simpleStackTrace(e);
			throw new EncryptionException(e);
		}
	}
	
	/**
	 * Reads two characters per byte, so "0aff" gives {10, -1}; an odd trailing character is
	 * ignored, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String data) {
		int bytesLen = data.length() / 2;
		byte[] bytes = new byte[bytesLen];
		
		for(int i = 0; i < bytesLen; i++) {
			int hexNum = i * 2;
			bytes[i] = Integer.valueOf(data.substring(hexNum, hexNum + 2), 16).byteValue();
		}
		
		return bytes;
	}
	
	private static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				appendHexByte(sb, bytes[i]);
			}
			return sb.toString();
		}
	}
	
	private static void appendHexByte(StringBuffer sb, byte b) {
		// The shift binds before &, so this is 0xf & (b >> 4); for b = -1 the sign-extended shift
		// still masks to 15, giving "ff".
		sb.append(HEX_CHARS.charAt(0xf & b >> 4)).append(HEX_CHARS.charAt(b & 0xf));
	}
}
