/*
 * Encrypts form-encoded request bodies before they go out and decrypts the response body before it
 * reaches the caller, as an OkHttp interceptor. Some requests pass through unchanged: those marked
 * with the encryption_header header, those made while the network type reads -1, and those without
 * a FormBody. For the rest, the form fields go to SecurityKeyProvider for encryption and the
 * rebuilt request is sent. The raw response text is then decrypted into a new body with the same
 * content type. Once past the first checks, a failure never throws: a synthetic HTTP 200 JSON
 * response carrying a NetworkResult code and message is returned instead.
 */
package com.android.notes.notesbill.net;

import android.text.TextUtils;

import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NoteLog;
import com.evmerel.cloud.bill.serve.helper.SecurityKeyProvider;
import com.evmerel.cloud.bill.serve.helper.VersionReporter;
import com.google.gson.Gson;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 加密请求参数、解密响应内容的拦截器
 *
 */
public class SecurityInterceptor implements Interceptor {
    private static final String TAG = "SecurityInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        long networkRequestStartTime = 0L;
        long networkResponseEndTime = 0L;
        String mRequestUrl = "";
        String serverResponse = "";
        Request originalRequest = chain.request();
        String encryptHeader = originalRequest.header("encryption_header");
        try {
            mRequestUrl = originalRequest.url().toString();
            // A request carrying the marker header is sent without encryption and its response
            // comes back undecrypted; the header is removed first so it does not go to the server.
            if(!TextUtils.isEmpty(encryptHeader)){
                originalRequest = originalRequest.newBuilder().removeHeader("encryption_header").build();
                return chain.proceed(originalRequest);
            }
            // With a network type of -1 the request is passed on unchanged; if that proceed fails,
            // the catch below logs the failure and rethrows it as an IOException.
            if ( NetworkHelper.getInstance().getNetworkType() == -1) {
                return chain.proceed(originalRequest);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "chain.proceed error , requestUrl : " + mRequestUrl, e);
            throw new IOException(e);
        }
        try {
            if (originalRequest.body() == null) {
                return chain.proceed(originalRequest);
            }

            // Only form bodies are encrypted; any other body type goes out as it is.
            if (!(originalRequest.body() instanceof FormBody)) {
                return chain.proceed(originalRequest);
            }

            networkRequestStartTime = System.currentTimeMillis();
            FormBody formBody = (FormBody) originalRequest.body();
            //获取requestBody中的参数，封装到map中
            Map<String, String> requestParamMap = new HashMap<>();
            // Names and values are taken in their percent-encoded form; a repeated name keeps only
            // its last value, and the HashMap does not keep the field order.
            for (int i = 0, length = formBody.size(); i < length; i++) {
                String key = formBody.encodedName(i);
                String value = formBody.encodedValue(i);
                requestParamMap.put(key, value);
            }
            FormBody encryptRequestBody = null;
            try {
                //加密
                requestParamMap = SecurityKeyProvider.getInstance().toSecurityMap(requestParamMap, 1);
                networkResponseEndTime = System.currentTimeMillis();
                //重新封装requestBody
                FormBody.Builder builder = new FormBody.Builder();
                for (String key : requestParamMap.keySet()) {
                    builder.add(key, requestParamMap.get(key));
                }
                encryptRequestBody = builder.build();

            } catch (SecurityKeyException e) {
                // On a key error encryptRequestBody stays null, so nothing is sent. The code falls
                // through to the synthetic response with an empty serverResponse, which gives the
                // default message and code 99999999.
                NoteLog.errorWithTrace(TAG, "encrypt request body error:" + e.getMessage() + " " + e.getErrorCode(), e);
                VersionReporter.report("10065_10", 2, 1, "10065_10_2", 2, "Encrypt msg:"
                                + e.getMessage() + " errorCode:" + e.getErrorCode());
                networkResponseEndTime = System.currentTimeMillis();
            }

            if (null != encryptRequestBody) {
                //封装新的请求
                Request encryptRequest = originalRequest.newBuilder()
                        .method(originalRequest.method(), encryptRequestBody)
                        .build();
                Response response = chain.proceed(encryptRequest);
                // bytes() reads the whole body and closes it, so it cannot be read again; the
                // response returned below must carry a new body.
                byte[] responseBodyBytes = response.body().bytes();

                // Kept in serverResponse so that a failed decryption can still pass on whatever
                // JSON the server sent. Bytes become text in the platform default charset.
                final String responseString = new String(responseBodyBytes);
                serverResponse = responseString;
                networkResponseEndTime = System.currentTimeMillis();
                try {
                    String decodeResponse = new String(responseBodyBytes);
                    //解密
                    decodeResponse = SecurityKeyProvider.getInstance().decryptResponse(decodeResponse);
                    networkResponseEndTime = System.currentTimeMillis();
                    //封装成新的response
                    ResponseBody responseBody = ResponseBody.create(response.body().contentType(), decodeResponse);
                    Response.Builder newBuilder = response.newBuilder();
                    newBuilder.body(responseBody);
                    response = newBuilder.build();
                    return response;
                } catch (SecurityKeyException e) {
                    // A decryption failure falls through to the synthetic response with
                    // serverResponse holding the raw reply.
                    NoteLog.error(TAG, "The Server Response:" + serverResponse + ", mRequestUrl : " + mRequestUrl);
                    NoteLog.errorWithTrace(TAG, "decrypt response body error:" + e.getMessage() + " " + e.getErrorCode(), e);
                    networkResponseEndTime = System.currentTimeMillis();
                    VersionReporter.report("10065_10", 2, 1, "10065_10_2", 2, "decrypt msg:"
                                    + e.getMessage() + " errorCode:" + e.getErrorCode());
                }
            }
        } catch (Exception e) {
            // Catches failures of either proceed call, of reading the body and any unchecked
            // error; serverResponse is empty or holds the raw text at this point.
            NoteLog.error(TAG, "The Server Response:" + serverResponse + ", mRequestUrl : " + mRequestUrl);
            NoteLog.errorWithTrace(TAG, "SecurityInterceptor error", e);
        }

        // 加解密失败,直接返回一个错误码给上层
        NetworkResult networkResult = null;
        // If the raw reply parses as a NetworkResult, its code and message are passed on; empty
        // text or text that fails to parse gives the defaults below.
        if (!TextUtils.isEmpty(serverResponse)) {
            try {
                networkResult = new Gson().fromJson(serverResponse, NetworkResult.class);
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "parse NetworkResult error:" + serverResponse + " and requestUrl : " + mRequestUrl, e);
            }
        }
        NetworkResult responseResult = new NetworkResult();
        if (null != networkResult) {
            responseResult.setMessage(networkResult.getMessage());
            responseResult.setCode(networkResult.getCode());
            NoteLog.error(TAG, "responseResult not null mRequestUrl : " + mRequestUrl);
        } else {
            responseResult.setMessage("网络请求出错，请稍后重试。");
            responseResult.setCode("99999999");
            NoteLog.error(TAG, "responseResult null mRequestUrl : " + mRequestUrl);
        }

        // The synthetic response is tied to originalRequest and always reports 200, so callers
        // tell failure from success only by the code inside the JSON body.
        Response.Builder newResponseBuilder = new Response.Builder();
        newResponseBuilder.request(originalRequest);
        newResponseBuilder.code(HttpURLConnection.HTTP_OK);
        newResponseBuilder.protocol(Protocol.HTTP_1_1);
        newResponseBuilder.message("Acme wallet interceptor");
        newResponseBuilder.body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(responseResult)));
        return newResponseBuilder.build();
    }
}
