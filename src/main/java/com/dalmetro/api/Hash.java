/*
 * Hex-encodes a message digest of a string. Each public method names an algorithm, and performHash
 * digests the string's bytes in the platform default charset and renders them as lowercase
 * two-digit hex.
 */
package com.dalmetro.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Hash
{
    private final static String md5str = "MD5";
    /**
     * "SHA" is the Java security name for SHA-1.
     */
    private final static String sha1str = "SHA";
    private final static String sha2str = "SHA-256";
    private final static String utf8str = "UTF8";

    private static String performHash(String alg, String value){
        String res = "";
        try {
            MessageDigest md = MessageDigest.getInstance(alg);
            md.update(value.getBytes());

            byte byteData[] = md.digest();

            StringBuilder sb = new StringBuilder();
            for (byte aByteData : byteData) {
                // Masking with 0xff turns a negative byte such as -1 into 255 ("ff"), and the
                // padding loop turns 0x0a into "0a".
                String hash = Integer.toHexString(aByteData & 0xff);
                while(hash.length() < 2)
                    hash = "0" + hash;
                sb.append(hash);
            }

            res = sb.toString();
        }
        catch(NoSuchAlgorithmException ex){
            ex.printStackTrace();
        }
        return res;
    }
    public static String MD5(String value){
        return performHash(md5str, value);
    }

    public static String SHA1(String value){
        return performHash(sha1str, value);
    }

    public static String SHA256(String value){
        return performHash(sha2str, value);
    }
}
