/*
 * Hashes text with MD5 and formats the 16-byte digest as lowercase hex.
 */
package com.weather.Whole.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String MD5_32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sbHex = new StringBuilder(32);
            for (byte b : digest) {
                // The & 0xff turns the signed byte into 0..255, so byte -1 prints "ff" with no
                // sign extension; every byte gives exactly two digits, so the result is always 32
                // long.
                sbHex.append(String.format("%02x", b & 0xff));
            }
            return sbHex.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has MD5
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            // every Java platform has UTF-8
            throw new RuntimeException(e);
        }
    }
}
