package com.vivo.ai.gpt.kit.sse.auth;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a copilot request for the server's gateway. The signature is an HMAC-SHA256, keyed by the
 * app key, over the method, the path, the query parameters sorted by name, the app id, a
 * timestamp and a nonce; it and its inputs go out as headers.
 */
public final class AuthSigHelper {
    public static final String HEADER_APP_ID = "X-AI-GATEWAY-APP-ID";
    public static final String HEADER_TIMESTAMP = "X-AI-GATEWAY-TIMESTAMP";
    public static final String HEADER_NONCE = "X-AI-GATEWAY-NONCE";
    public static final String HEADER_SIGNATURE = "X-AI-GATEWAY-SIGNATURE";

    private AuthSigHelper() {
    }

    /**
     * Puts the signature headers into {@code headers}.
     *
     * @throws AuthSigException when the app id or key is missing, or HMAC is unavailable
     */
    public static void getSignature(String appId, String appKey, String method, String path,
                                    Map<String, String> urlParams, Map<String, String> headers)
            throws AuthSigException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            throw new AuthSigException("appId or appKey is empty");
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        StringBuilder query = new StringBuilder();
        if (urlParams != null) {
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (entry.getKey() != null) {
                    sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        String canonical = method + "\n" + path + "\n" + query + "\n" + appId + "\n" + timestamp
                + "\n" + nonce;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8));
            headers.put(HEADER_APP_ID, appId);
            headers.put(HEADER_TIMESTAMP, timestamp);
            headers.put(HEADER_NONCE, nonce);
            headers.put(HEADER_SIGNATURE, Base64.encodeToString(sign, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new AuthSigException("sign failed", e);
        }
    }
}
