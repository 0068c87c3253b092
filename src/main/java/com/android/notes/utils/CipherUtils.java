package com.android.notes.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric-cipher helpers of the bill database key (see {@link DatabaseKeyUtils}).
 */
public class CipherUtils {

    /**
     * An AES key of the given bytes; null when there are none, which callers treat as "no key".
     */
    public static Key createKey(byte[] keyBytes) {
        if (keyBytes == null || keyBytes.length == 0) {
            return null;
        }
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static byte[] decrypt(byte[] data, Key key, String transformation) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
