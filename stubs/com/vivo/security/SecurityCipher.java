package com.vivo.security;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's request-signing security SDK. It really encrypts, with AES-128/CBC
 * under a key hashed from the app's package name: encryptParams puts the query string of the
 * parameters, encrypted and Base64-coded, under the key "jvq"; decodeString reverses such a value.
 */
public class SecurityCipher {

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public SecurityCipher(Context context) {
        String seed = context == null ? "" : context.getPackageName();
        byte[] k = new byte[16];
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            System.arraycopy(hash, 0, k, 0, 16);
        } catch (Exception e) {
            // SHA-256 is always present
        }
        key = new SecretKeySpec(k, "AES");
    }

    public Map<String, String> encryptParams(Map<String, String> params) throws JVQException {
        Uri.Builder query = new Uri.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        String plain = query.build().getEncodedQuery();
        Map<String, String> out = new HashMap<>();
        out.put("jvq", encode(plain == null ? "" : plain));
        return out;
    }

    public String decodeString(String content) throws JVQException {
        if (content == null) {
            throw new JVQException("nothing to decode");
        }
        try {
            byte[] raw = Base64.decode(content, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(raw, 0, 16));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new JVQException("decode failed: " + e, e);
        }
    }

    private String encode(String plain) throws JVQException {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new JVQException("encrypt failed: " + e, e);
        }
    }
}
