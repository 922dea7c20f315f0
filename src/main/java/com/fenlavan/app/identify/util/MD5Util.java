/*
 * Hashes UTF-8 text with MD5 and renders the 16-byte digest as 32 lowercase hex characters through
 * the HEX table.
 */
package com.fenlavan.app.identify.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串(UTF-8)的 MD5，32 位小写十六进制；null 按空串处理
     */
    public static String encode(String src) {
        if (src == null) {
            src = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The high nibble comes first. The 0x0f mask drops the sign bits that >> copies
                // in, so byte 0xAB (−85) maps to 'a' and then 'b'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on the Java platform, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
