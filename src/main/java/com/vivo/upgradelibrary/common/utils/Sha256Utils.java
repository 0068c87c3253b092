/*
 * Computes SHA-256 digests as lowercase hex, either for a file read in 8 KB chunks or for a UTF-8
 * string, and derives a 32-bit number from a hex digest. File hashing returns null on any failure
 * and closes the stream it opened. The string hash returns an empty string on failure and is
 * reached only through hashWithSuffix, which appends the input's last character. hexSegmentsToLong
 * works on its own and falls back to a clock value when the hex is too short.
 */
package com.vivo.upgradelibrary.common.utils;

import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * sha256 utils
 */
public final class Sha256Utils {

    public static String sha256OfPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return sha256(new File(path));
    }

    public static String sha256(File file) {
        // A null result covers a missing path, a directory, a file that cannot be opened, an
        // unavailable algorithm and a read error, so callers cannot tell these apart.
        if (!file.isFile()) {
            return null;
        }

        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            try {
                // The stream is already open at this point and must be closed before returning;
                // the finally block below only covers the read loop.
                inputStream.close();
            } catch (IOException ignored) {
            }
            return null;
        }

        byte[] buffer = new byte[8192];
        try {
            int len;
            while (true) {
                len = inputStream.read(buffer);
                // read returns -1 at end of file, and with an 8192-byte buffer it does not return
                // 0, so the loop ends only at end of stream or on an exception.
                if (len <= 0) {
                    break;
                }
                messageDigest.update(buffer, 0, len);
            }

            return bytesToHex(messageDigest.digest());
        } catch (IOException e) {
            Logger.warn("Sha256Utils", "get sha256 exception:" + e);
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static long hexSegmentsToLong(String sha256Hex) {
        long value = 0;
        if (!TextUtils.isEmpty(sha256Hex) && sha256Hex.length() >= 24) {
            // Uses hex characters 8 through 23. The first eight become one 32-bit value and the
            // last eight another; the two are added and masked to the low 32 bits. For the segment
            // "ffffffff00000001" the sum 0x100000000 masks to 0.
            String hexSegment = sha256Hex.substring(8, 24);
            for (int i = 0; i < 8; i++) {
                value = value * 16 + Integer.parseInt(hexSegment.substring(i, i + 1), 16);
            }

            long secondHalf = 0;
            for (int i = 8; i < hexSegment.length(); i++) {
                secondHalf = secondHalf * 16 + Integer.parseInt(hexSegment.substring(i, i + 1), 16);
            }
            value += secondHalf;
            value = value & 0x00000000ffffffffL;
        } else {
            // For empty input or input shorter than 24 characters the result is System.nanoTime(),
            // so it is not repeatable.
            value = System.nanoTime();
        }

        return value;
    }

    private static String bytesToHex(byte[] bytes) {
        int length = bytes.length;
        char[] out = new char[length * 2];
        char[] digits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        for (int i = 0; i < length; i++) {
            int x = bytes[i];
            // x is the sign-extended byte, but the mask keeps only one nibble: byte 0xff gives x =
            // -1, and both (x >> 4) & 0xf and x & 0xf are 15, so the output is "ff".
            out[i * 2] = digits[(x >> 4) & 0xf];
            out[i * 2 + 1] = digits[x & 0xf];
        }
        return new String(out);
    }

    private static String sha256Hex(String string) {
        String sha256Hex = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(string.getBytes("UTF-8"));
            byte[] digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            if (digest == null) {
                return "";
            }
            for (byte digestByte : digest) {
                String hex = Integer.toHexString(0xff & digestByte);
                // toHexString drops a leading zero, so byte 0x0a yields "a", which is padded to
                // "0a" to keep two characters per byte.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            sha256Hex = hexString.toString();
        } catch (Exception e) {
            Logger.error("Sha256Utils", "获取字符串SHA256值出错", e);
        }
        return sha256Hex;
    }

    /**
     * 计算字符串的sha256十六进制串，并在最后拼接参数的最后一位字符
     */
    public static String hashWithSuffix(String content) {
        // Null or empty input is returned as is, without hashing.
        if (null == content || content.length() == 0) {
            return content;
        }

        // "abc" gives its 64-character digest followed by 'c', 65 characters in all; if hashing
        // failed, the result is just the last character.
        return sha256Hex(content) + content.charAt(content.length() - 1);
    }

}
