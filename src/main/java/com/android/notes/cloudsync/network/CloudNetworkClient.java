package com.android.notes.cloudsync.network;

import org.json.JSONException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the cloud notes server for the signed-in account (its open id and token go in the
 * headers). The call runs on the calling thread and the callback is answered before request
 * returns, so callers can read what the callback stored. Method 0 posts the JSON body, 1 puts it,
 * 2 gets the url.
 */
public final class CloudNetworkClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final CloudNetworkClient INSTANCE = new CloudNetworkClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public interface CloudNetworkCallback {
        void onResponse(String result) throws JSONException;

        void onFailure(Exception e);
    }

    private CloudNetworkClient() {
    }

    public static CloudNetworkClient getInstance() {
        return INSTANCE;
    }

    /**
     * A JSONException thrown by onResponse reaches the caller; a failed call or an HTTP error
     * status goes to onFailure.
     */
    public void request(int method, String url, String openId, String token, String body,
            CloudNetworkCallback callback) throws JSONException {
        Request.Builder builder = new Request.Builder().url(url);
        if (openId != null) {
            builder.header("openid", openId);
        }
        if (token != null) {
            builder.header("token", token);
        }
        RequestBody requestBody = RequestBody.create(body == null ? "" : body, JSON);
        if (method == 2) {
            builder.get();
        } else if (method == 1) {
            builder.put(requestBody);
        } else {
            builder.post(requestBody);
        }
        String result;
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                callback.onFailure(new IOException("HTTP " + response.code()));
                return;
            }
            result = response.body() == null ? "" : response.body().string();
        } catch (IOException | RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        callback.onResponse(result);
    }
}
