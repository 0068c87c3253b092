package com.android.notes.utils;

import java.security.SecureRandom;

/**
 * A fresh random seed (32 hex digits) that a started screen receives with its intent.
 */
public class SecureSeedUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String createSeed() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
