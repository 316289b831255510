/*
 * Signs text with an RSA private key given as Base64 PKCS#8 and returns the signature as Base64,
 * choosing SHA-256 or SHA-1 by the rsa2 flag.
 */
package com.netease.urs.modules.login.auth.ali;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

class SignUtils
{

    public static String sign(String content, String privateKey,
            boolean rsa2)
    {
        try
        {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64
                        .decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature
                .getInstance(getAlgorithmName(rsa2));

            signature.initSign(priKey);
            // The signed bytes are the UTF-8 encoding of content, so a verifier must hash that
            // same encoding.
            signature.update(content.getBytes("UTF-8"));

            byte[] signed = signature.sign();

            return Base64.encode(signed);
        }
        catch (Exception e)
        {
            // Any failure, such as a malformed key or null content, is printed and becomes a null
            // result.
            e.printStackTrace();
        }
        return null;
    }

    private static String getAlgorithmName(boolean rsa2)
    {
        return rsa2 ? "SHA256WithRSA" : "SHA1WithRSA";
    }

}
