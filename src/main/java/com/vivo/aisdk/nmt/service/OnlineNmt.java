/*
 * Serves the stream request handler over HTTP: start translates text, cancel queries the language
 * list, process translates an image file, abort fetches suggestions and retry detects the
 * language. Each call fails with onError(302) when there is no network and reads its inputs from
 * the request's data array by position and type. It then builds parameters and enqueues an
 * asynchronous request with a ConvertCallback made from a converter and the Request. A parameter
 * map passed in the data array is written to in place.
 */
package com.vivo.aisdk.nmt.service;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.http.AIHttpClient;
import com.vivo.aisdk.http.convert.ConvertCallback;
import com.vivo.aisdk.nmt.converter.ImgTranResultConverter;
import com.vivo.aisdk.nmt.converter.LanguageConfigConverter;
import com.vivo.aisdk.nmt.converter.TranslateConverter;
import com.vivo.aisdk.nmt.engine.StreamRequestHandler;
import com.vivo.aisdk.support.AuthUtils;
import com.vivo.aisdk.support.HttpParamsUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OnlineNmt implements StreamRequestHandler {
    private static OnlineNmt instance = null;

    /**
     * Lazily created singleton; the null check is repeated inside the lock so that concurrent
     * first calls create one instance.
     */
    public static OnlineNmt getInstance() {
        if (instance == null)
            synchronized (OnlineNmt.class) {
                if (instance == null)
                    instance = new OnlineNmt();
        }

        return instance;
    }

    private OnlineNmt() {

    }

    @Override
    public void start(Request request) throws Exception {
        LogUtils.d("onlineNmt translate");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }

        // Expected data: text in data[0], a direction Integer in data[1] and an optional parameter
        // Map in data[2]. Entries of the wrong type are ignored rather than rejected.
        Object[] data = request.getData();
        String text = null;
        String from = null;
        String to = null;
        Map<String, String> params = null;
        if (data != null) {
            if (data.length > 0 &&
                    data[0] != null &&
                    data[0] instanceof String) {
                text = (String) data[0];
            }

            if (data.length > 1 &&
                    data[1] != null &&
                    data[1] instanceof Integer) {
                int direction = (int) data[1];
                String[] languages = directionToLanguagesAlt(direction);
                if (languages != null && languages.length == 2) {
                    from = languages[0];
                    to = languages[1];
                }
            }

            if (data.length > 2 &&
                    data[2] != null &&
                    data[2] instanceof Map) {
                params = (Map<String, String>) data[2];
            }
        }

        if (params == null) {
            params = new ArrayMap<>();
        }

        // The derived from/to pair is added only when the caller's map has neither key; if the
        // caller supplies just one, the other stays missing and no error is raised. With neither
        // key and no usable direction, the request fails with onError(300).
        if (!params.containsKey("from") && !params.containsKey("to")) {
            if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
                request.onError(300);
                return;
            }

            params.put("from", from);
            params.put("to", to);
        }

        // Empty text fails only after the language check. The text is encoded before being added
        // and overwrites any text key the caller supplied.
        if (TextUtils.isEmpty(text)) {
            request.onError(300);
            return;
        }

        params.put("text", HttpParamsUtils.encodeContent(text));
        HttpParamsUtils.appendHttpParams(params);
        // Both timeouts come from the request, and getDataParseVer receives the completed map,
        // including whatever appendHttpParams added.
        AIHttpClient.post()
                .url(Utils.getNmtBase() + "/translation/query")
                .params(params)
                .addLogTAG("translate")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())
                .enqueue(new ConvertCallback(new TranslateConverter(Utils.getDataParseVer(params)), request));
    }

    @Override
    public void cancel(Request request) throws Exception {
        LogUtils.d("onlineNmt queryAvailableLanguage");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }

        Object[] data = request.getData();
        // Defaults to "1"; only a data array of exactly one Integer can change it, and only the
        // value 2 selects "0".
        String online = "1";
        if (data != null &&
                data.length == 1 &&
                data[0] instanceof Integer) {
            int flag = (int) data[0];
            online = flag == 2 ? "0" : "1";
        }


        Map<String, String> params = new HashMap<>();
        HttpParamsUtils.appendHttpParams(params);
        // online is put after appendHttpParams, so it takes precedence over any value that call
        // placed under the same key.
        params.put("online", online);

        AIHttpClient.get().url(Utils.getNmtBase() + "/translation/lang/list")
                .params(params)
                .addLogTAG("queryAvailableLanguage")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())
                .enqueue(new ConvertCallback(new LanguageConfigConverter(), request));
    }

    private String[] extractLanguages(Request request) {
        String[] languages = new String[3];

        Object[] data = request.getData();
        if (data != null && data.length > 1) {
            if (data[0] != null &&
                    data[0] instanceof String) {
                languages[0] = (String) data[0];
            }

            if (data[1] != null &&
                    data[1] instanceof Integer) {
                int direction = (int) data[1];
                String[] results = directionToLanguages(direction);
                if (results != null && results.length == 2) {
                    languages[1] = results[0];
                    languages[2] = results[1];
                }
            }
        }

        return languages;
    }

    private String[] directionToLanguages(int direction) {
        String result = Utils.convertDirection2Lang(direction);
        if (!"unknown".equals(result)) {
            String[] results = result.split("2");
            if (results.length == 2) {
                return results;
            }
        }

        return null;
    }

    private String[] directionToLanguagesAlt(int direction) {
        // Converts a direction code to a string and splits it on "2", so a result like a2b gives
        // [a, b]. "unknown", or a split that does not give exactly two parts, yields null, which
        // callers treat as no language pair.
        String result = Utils.convertDirection2Lang2(direction);
        if (!"unknown".equals(result)) {
            String[] results = result.split("2");
            if (results.length == 2) {
                return results;
            }
        }

        return null;
    }


    @Override
    public void process(Request request) throws Exception {
        LogUtils.d("online nmt translateImg start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }

        // Expected data: an image file path in data[0], a direction Integer in data[1] and an
        // optional parameter Map in data[2]. A null path or a file that does not exist fails with
        // onError(300).
        Object[] data = request.getData();
        File fileTemp = null;
        String from = null;
        String to = null;
        String filePath = null;
        Map<String, String> params = null;
        if (data != null) {

            if (data.length > 0 &&
                    data[0] != null &&
                    data[0] instanceof String) {
                filePath = (String) data[0];
            }

            if (data.length > 1 &&
                    data[1] != null &&
                    data[1] instanceof Integer) {
                int direction = (int) data[1];
                String[] languages = directionToLanguagesAlt(direction);
                if (languages != null && languages.length == 2) {
                    from = languages[0];
                    to = languages[1];
                }
            }

            if (data.length > 2 &&
                    data[2] != null &&
                    data[2] instanceof Map) {
                params = (Map<String, String>) data[2];
            }
        }

        if (filePath == null) {
            request.onError(300);
            return;
        }

        fileTemp = new File(filePath);
        if (!fileTemp.exists()) {
            request.onError(300);
            return;
        }

        if (params == null) {
            params = new ArrayMap<>();
        }

        StringBuilder paramsBuilder = new StringBuilder();
        // requestId and token must be in the map before appendHttpParams writes it into
        // paramsBuilder. The token is derived from the file by AuthUtils and then encoded.
        if (!params.containsKey("requestId")) {
            params.put("requestId", request.getRequestId());
        }

        params.put("token", HttpParamsUtils.encodeContent(AuthUtils.getFileToken(fileTemp)));
        HttpParamsUtils.appendHttpParams(paramsBuilder, params);

        if (!params.containsKey("from") && !params.containsKey("to")) {
            if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
                request.onError(300);
                return;
            }

            // The language pair goes straight onto the URL string rather than into the map,
            // because the map has already been serialized. As in start, it is added only when the
            // caller's map has neither from nor to.
            paramsBuilder.append("&from=").append(from)
                    .append("&to=").append(to);
        }

        // The parameters travel in the URL, while the file itself is sent as the body by postFile.
        String url = Utils.getNmtBase() + "/fy/img" + paramsBuilder.toString();

        AIHttpClient.postFile()
                .file(fileTemp)
                .url(url)
                .addLogTAG("translateImg")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())
                .enqueue(new ConvertCallback(new ImgTranResultConverter(), request));
    }

    @Override
    public void abort(Request request) throws Exception {
        LogUtils.d("onlineNmt suggest");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }

        // Suggestions take text in data[0] and an optional Map in data[1]. No empty-text check is
        // made here, and the encoded text overwrites any text key the caller supplied.
        Object[] data = request.getData();
        String text = null;
        Map<String, String> params = null;
        if (data != null) {
            if (data.length > 0 &&
                    data[0] != null &&
                    data[0] instanceof String) {
                text = (String) data[0];
            }

            if (data.length > 1 &&
                    data[1] != null &&
                    data[1] instanceof Map) {
                params = (Map<String, String>) data[1];
            }
        }

        if (params == null) {
            params = new HashMap<>();
        }
        params.put("text", HttpParamsUtils.encodeContent(text));
        HttpParamsUtils.appendHttpParams(params);

        AIHttpClient.post()
                .url(Utils.getNmtBase() + "/fy/suggest")
                .params(params)
                .addLogTAG("suggest")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())
                .enqueue(new ConvertCallback(new TranslateConverter(Utils.getDataParseVer(params)), request));
    }

    @Override
    public void retry(Request request) throws Exception {
        LogUtils.d("onlineNmt suggest");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }

        Map<String, String> params = null;
        String text = null;
        // Uses the same data layout as abort, but sends it to the language detection endpoint.
        Object[] data = request.getData();
        if (data != null) {
            if (data.length > 0 &&
                    data[0] != null &&
                    data[0] instanceof String) {
                text = (String) data[0];
            }

            if (data.length > 1 &&
                    data[1] != null &&
                    data[1] instanceof Map) {
                params = (Map<String, String>) data[1];
            }
        }

        if (params == null) {
            params = new HashMap<>();
        }

        // always override
        params.put("text", HttpParamsUtils.encodeContent(text));
        HttpParamsUtils.appendHttpParams(params);

        AIHttpClient.post()
                .url(Utils.getNmtBase() + "/fy/detector")
                .params(params)
                .addLogTAG("langDetect")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())
                .enqueue(new ConvertCallback(new TranslateConverter(Utils.getDataParseVer(params)), request));
    }

    @Override
    public void clear() {
    }
}
