package com.vivo.seckeysdk;

import android.content.Context;
import android.util.Base64;

import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's device key SDK. It really encrypts, with AES-128/CBC under a key
 * taken from a SHA-256 hash of the app's key token (the token itself is never read); each
 * ciphertext starts with its random 16-byte IV. Only this stand-in can read what it wrote.
 */
public class SecurityKeyCipher {

    private static final int ERROR_CRYPTO = 1;
    private static final int ERROR_TOO_LONG = 2;
    private static final Map<String, SecurityKeyCipher> INSTANCES = new HashMap<>();

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private SecurityKeyCipher(String token) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        byte[] k = new byte[16];
        System.arraycopy(hash, 0, k, 0, 16);
        key = new SecretKeySpec(k, "AES");
    }

    public static synchronized SecurityKeyCipher getInstance(Context context, String token) {
        String t = token == null ? "" : token;
        SecurityKeyCipher cipher = INSTANCES.get(t);
        if (cipher == null) {
            try {
                cipher = new SecurityKeyCipher(t);
            } catch (Exception e) {
                return null;
            }
            INSTANCES.put(t, cipher);
        }
        return cipher;
    }

    public byte[] aesEncryptByFixed(byte[] data) throws SecurityKeyException {
        if (data == null) {
            throw new SecurityKeyException("no data", ERROR_CRYPTO);
        }
        if (data.length > SDKCipherConfig.getSoEncryptMaxLen()) {
            throw new SecurityKeyException("data too long: " + data.length, ERROR_TOO_LONG);
        }
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (Exception e) {
            throw new SecurityKeyException("encrypt failed: " + e, ERROR_CRYPTO, e);
        }
    }

    public byte[] aesDecryptByFixed(byte[] data) throws SecurityKeyException {
        if (data == null || data.length < 32) {
            throw new SecurityKeyException("not a ciphertext", ERROR_CRYPTO);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            throw new SecurityKeyException("decrypt failed: " + e, ERROR_CRYPTO, e);
        }
    }

    /** Decrypts a Base64 response written by {@link #aesEncryptByFixed}. */
    public String decryptResponse(String response) throws SecurityKeyException {
        if (response == null) {
            throw new SecurityKeyException("no response", ERROR_CRYPTO);
        }
        byte[] raw;
        try {
            raw = Base64.decode(response, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new SecurityKeyException("response is not Base64", ERROR_CRYPTO, e);
        }
        return new String(aesDecryptByFixed(raw), StandardCharsets.UTF_8);
    }

    /** The parameters as one encrypted field "secure_params" (Base64 of the encrypted JSON object), with the mode. */
    public Map<String, String> toSecurityMap(Map<String, String> params, int mode) throws SecurityKeyException {
        JSONObject json = new JSONObject(params == null ? new HashMap<>() : params);
        byte[] encrypted = aesEncryptByFixed(json.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, String> out = new HashMap<>();
        out.put("secure_params", Base64.encodeToString(encrypted, Base64.NO_WRAP));
        out.put("secure_mode", String.valueOf(mode));
        return out;
    }
}
