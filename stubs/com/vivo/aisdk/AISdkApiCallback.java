package com.vivo.aisdk;

/**
 * Stand-in for the AI SDK's result callback: a result code (200 success), the request's api type
 * and the results.
 */
public interface AISdkApiCallback {
    void onAiResult(int resultCode, int apiType, Object... results);
}
