/*
 * Fetches a text response over HTTP GET for a URL and query parameters. getRemoteData first has
 * signUrl append a signature from a reflectively called helper, then encodeUrl may replace the
 * whole URL with an encrypted form from a reflectively built cipher. When that replacement
 * happened, the response body is passed through the cipher's decrypt method before it is returned.
 * A failure or a non-200 status yields null.
 */
package com.evmerel.calendar.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import vivo.util.VLog;

public class NetUtils {
    public static final String TAG = "NetUtils";

    private static String decodeResult(Context context, String result) {
        Object cipher = ReflectUtils.newInstance("com.vivo.security.VivoSecurityCipher", new Object[]{context}, new Class[]{Context.class});
        return (String) ReflectUtils.invokeMethod(cipher, "aesDecryptResponse", result);
    }

    private static String encodeUrl(Context context, String remoteRequest) {
        Object cipher = ReflectUtils.newInstance("com.vivo.security.VivoSecurityCipher", new Object[]{context}, new Class[]{Context.class});
        String encryptedUrl = (String) ReflectUtils.invokeMethod(cipher, "aesEncryptUrl", remoteRequest);
        // An empty or null encryption result leaves the URL unchanged, which getRemoteData then
        // treats as unencrypted.
        if (TextUtils.isEmpty(encryptedUrl)) {
            return remoteRequest;
        }
        return encryptedUrl;
    }

    public static String getRemoteData(Context context, String url, HashMap<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        String result = null;
        String signedUrl = signUrl(context, url, params);
        String finalUrl = encodeUrl(context, signedUrl);
        // Encryption is detected only by the URL having changed, so the response is decrypted
        // exactly when the request was encrypted.
        boolean isAESCrypted = !TextUtils.equals(finalUrl, signedUrl);
        InputStream inputStream = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(finalUrl).openConnection();
            // Redirects are not followed, so a 3xx answer reaches the status check below and
            // produces null.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            StringBuilder logMessage = new StringBuilder(64);
            logMessage.append("getResponseCode==");
            // getResponseCode sends the request and waits for the status, so connection errors
            // surface here and go to the catch block.
            logMessage.append(connection.getResponseCode());
            VLog.d(TAG, logMessage.toString());
            // Any status other than 200 returns null. No stream has been opened yet, so the
            // finally block only disconnects the connection.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine strips line endings, so a multi-line body is joined without
                    // separators before decoding.
                    stringBuilder.append(line);
                }
            }
            result = isAESCrypted ? decodeResult(context, stringBuilder.toString()) : stringBuilder.toString();
        } catch (Exception e) {
            // result is still null here, so any exception, including one from decodeResult, makes
            // the method return null.
            stringBuilder.delete(0, stringBuilder.length());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private static String signUrl(Context context, String url, HashMap<String, String> params) {
        if (url == null) {
            return null;
        }
        String signedUrl = url;
        // A missing params map is replaced by an empty one before it is passed to the signing
        // call.
        if (params == null) {
            params = new HashMap<>();
        }
        String signature = (String) ReflectUtils.invokeStaticMethod("com.vivo.security.Wave", "getValueForPostRequest", new Class[]{Context.class, String.class, HashMap.class}, new Object[]{context, url, params});
        if (!TextUtils.isEmpty(signature)) {
            // The signature is added after "&", e.g. a URL ending in "?a=1" with signature X
            // becomes "...?a=1&s=X"; an empty signature leaves the URL unsigned.
            signedUrl = url + "&s=" + signature;
        } else {
            VLog.d(TAG, "sign empty");
        }
        return signedUrl;
    }
}
