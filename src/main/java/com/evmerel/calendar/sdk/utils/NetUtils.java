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

    /**
     * The cipher is created by reflection from its class name, so this class needs no compile-time
     * dependency on it.
     */
    private static String decodeResult(Context context, String result) {
        Object mAesCallback = ReflectUtils.newInstance("com.vivo.security.VivoSecurityCipher", new Object[]{context}, new Class[]{Context.class});
        return (String) ReflectUtils.invokeMethod(mAesCallback, "aesDecryptResponse", result);
    }

    private static String encodeUrl(Context context, String remoteRequest) {
        Object mAesCallback = ReflectUtils.newInstance("com.vivo.security.VivoSecurityCipher", new Object[]{context}, new Class[]{Context.class});
        String encode = (String) ReflectUtils.invokeMethod(mAesCallback, "aesEncryptUrl", remoteRequest);
        // An empty result means the URL was not encrypted, and the plain URL is sent.
        // getRemoteData relies on the returned string matching its input in exactly that case.
        if (TextUtils.isEmpty(encode)) {
            return remoteRequest;
        }
        return encode;
    }

    public static String getRemoteData(Context context, String url, HashMap<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        String str = null;
        String value = signUrl(context, url, params);
        String finalUrl = encodeUrl(context, value);
        // The response is decrypted only if the request URL was encrypted.
        boolean isAESCrypted = !TextUtils.equals(finalUrl, value);
        InputStream inputStream = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(finalUrl).openConnection();
            // Redirects are not followed, so a 3xx reply fails the 200 check and returns null.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            StringBuilder stringBuilder2 = new StringBuilder(64);
            stringBuilder2.append("getResponseCode==");
            stringBuilder2.append(connection.getResponseCode());
            VLog.d(TAG, stringBuilder2.toString());
            // Any status other than 200 returns null. No stream has been opened yet, so the
            // finally block only disconnects the connection.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                while (true) {
                    // readLine drops line terminators, so a multi-line body is joined into one
                    // string with no newlines.
                    String temp = reader.readLine();
                    if (temp == null) {
                        break;
                    }
                    stringBuilder.append(temp);
                }
            }
            str = isAESCrypted ? decodeResult(context, stringBuilder.toString()) : stringBuilder.toString();
        } catch (Exception e) {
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
        return str;
    }

    private static String signUrl(Context context, String url, HashMap<String, String> params) {
        if (url == null) {
            return null;
        }
        String returnStr = url;
        if (params == null) {
            // The signing call is always given a map, so null params become an empty one.
            params = new HashMap<>();
        }
        String value = (String) ReflectUtils.invokeStaticMethod("com.vivo.security.Wave", "getValueForPostRequest", new Class[]{Context.class, String.class, HashMap.class}, new Object[]{context, url, params});
        if (!TextUtils.isEmpty(value)) {
            // The signature is appended with "&", so the url must already contain a query string.
            returnStr = url + "&s=" + value;
        } else {
            // If signing yields nothing, the unsigned url is still returned and used.
            VLog.d(TAG, "sign empty");
        }
        return returnStr;
    }
}
