/*
 * Hashes text with SHA-1 over its UTF-8 bytes and hex-encodes the 20-byte digest.
 */
package com.ralrebex.szxb.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a UTF-8 string, as 40 lower-case hex digits.
 */
public class SHA1 {

    public String mydigest(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // Masking gives an int in 0..255, so byte -1 prints "ff", and %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
