package com.android.notes.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher helpers of the bill database key (see {@link DatabaseKeyUtils}). The key is hidden in
 * string resources that this build does not carry, and this build decodes no hidden string:
 * decrypt refuses, so the key path yields no key (the database stand-in needs none).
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
        throw new InvalidKeyException("the hidden bill key is not decoded in this build");
    }
}
