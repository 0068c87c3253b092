/*
 * Computes MD5 digests of files or byte arrays as 32-character lowercase hex strings, and can fold
 * such a string into a number. File hashing streams the file into MessageDigest in 8 KB chunks.
 * toCharsString then renders the 16 digest bytes as hex, and calculateMdFiveHash passes that text
 * on to hashMd5. Empty paths and paths that are not regular files give null, while an I/O error
 * during reading is rethrown as RuntimeException.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.vivo.vcodecommon.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * When the file can't be hashed, hashMd5 gets null and returns System.nanoTime(), so the
     * result is then a time value rather than null.
     */
    public static String calculateMdFiveHash(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return Long.toString(hashMd5(calculateMdFive(new File(filePath))));
    }

    public static String calculateMdFive(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return calculateMdFive(new File(filePath));
    }

    public static String calculateMdFive(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            while (true) {
                int len = fileIn.read(buffer);
                // read returns -1 at end of file, which ends the loop.
                if (len <= 0) {
                    break;
                }
                messagedigest.update(buffer, 0, len);
            }
            return toCharsString(messagedigest.digest());
        } catch (FileNotFoundException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            IoUtil.closeQuietly(fileIn);
            return null;
        } catch (IOException ex) {
            throw new RuntimeException("Unable to process file for MD5", ex);
        } finally {
            IoUtil.closeQuietly(fileIn);
        }
    }

    /**
     * Takes hex digits 8 to 23, reads the first eight as high and the next eight as low, adds them
     * and keeps the low 32 bits. Example: "00000001ffffffff" in that range gives 1 + 4294967295 =
     * 4294967296, which masks to 0. A non-hex character throws NumberFormatException.
     */
    public static long hashMd5(String md5) {
        if (TextUtils.isEmpty(md5) || md5.length() < 24) {
            return System.nanoTime();
        }
        md5 = md5.substring(8, 24);
        long high = 0;
        long low = 0;
        for (int i = 0; i < 8; i++) {
            high = high * 16L + Integer.parseInt(md5.substring(i, i + 1), 16);
        }
        for (int j = 8; j < md5.length(); j++) {
            low = low * 16L + Integer.parseInt(md5.substring(j, j + 1), 16);
        }
        return 4294967295L & (high + low);
    }

    public static String getMd5FromBytes(byte[] bytes) {
        String value = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // A null array throws NullPointerException here, and it is not caught.
            messagedigest.update(bytes, 0, bytes.length);
            value = toCharsString(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return value;
    }

    private static String toCharsString(byte[] hash) {
        char[] toCharsResult = new char[(hash.length * 2)];
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        for (int i = 0; i < hash.length; i++) {
            int b = hash[i];
            // The mask after the shift drops the sign bits that byte widening adds, so byte -1
            // yields "ff".
            toCharsResult[i * 2] = hexDigits[(b >> 4) & 15];
            toCharsResult[(i * 2) + 1] = hexDigits[b & 15];
        }
        return new String(toCharsResult);
    }
}
