/*
 * Sends image and text recognition requests to remote HTTP services for Request objects, with one
 * method per service. Most methods follow the same path. They check connectivity, read an image
 * path and an optional parameter map from the request's data slots, add requestId and a token
 * derived from the file, and turn the map into a query string. They then build a URL from a base
 * chosen by a numeric key plus a fixed path. Finally they enqueue an asynchronous upload, whose
 * response a service-specific converter wrapped in ConvertCallback turns into the result. Several
 * methods wait for a LocateTask callback before sending. Errors found before sending go to
 * request.onError, and no network call is made.
 */
package com.vivo.aisdk.ir.online;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.location.Location;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.converter.BaseStringConverter;
import com.vivo.aisdk.http.AIHttpClient;
import com.vivo.aisdk.http.builder.GetRequestBuilder;
import com.vivo.aisdk.http.builder.PostFileRequestBuilder;
import com.vivo.aisdk.http.builder.PostMultiPartRequestBuilder;
import com.vivo.aisdk.http.builder.PostParamsRequestBuilder;
import com.vivo.aisdk.http.convert.BaseBytesConverter;
import com.vivo.aisdk.http.convert.ConvertCallback;
import com.vivo.aisdk.ir.convert.ConfigConverter;
import com.vivo.aisdk.ir.convert.ContactsCardConverter;
import com.vivo.aisdk.ir.convert.GarbageRecognitionConverter;
import com.vivo.aisdk.ir.convert.IotResultConverter;
import com.vivo.aisdk.ir.convert.ListResultConverter;
import com.vivo.aisdk.ir.convert.OcrContentConverter;
import com.vivo.aisdk.ir.convert.OcrRecommendConverter;
import com.vivo.aisdk.ir.convert.OcrRecommendVn2Converter;
import com.vivo.aisdk.ir.convert.PicAnalysisConverter;
import com.vivo.aisdk.ir.convert.PicAnalysisV2Converter;
import com.vivo.aisdk.ir.convert.PptImgConverter;
import com.vivo.aisdk.ir.convert.QuestionAnalysisConverter;
import com.vivo.aisdk.ir.convert.QuestionCalConverter;
import com.vivo.aisdk.ir.convert.ServerResultConverter;
import com.vivo.aisdk.ir.convert.SmartPetConverter;
import com.vivo.aisdk.locate.LocateTask;
import com.vivo.aisdk.locate.LocationHolder;
import com.vivo.aisdk.model.CompressPicInfo;
import com.vivo.aisdk.support.AuthUtils;
import com.vivo.aisdk.support.FileUtils;
import com.vivo.aisdk.support.HttpParamsUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.SystemPropertiesUtils;
import com.vivo.aisdk.support.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-request state. Every method builds its own URL and builder and hands the outcome to
 * the request or callback it was given, so the single shared instance can serve many requests at
 * once.
 */
public class OnlineIrClient implements IrApi {
    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private OnlineIrClient() {
    }

    /**
     * Null until the first getInstance call. After that it holds the shared client for the life of
     * the process.
     */
    private static OnlineIrClient sIrClient = null;

    /**
     * The outer null check skips locking once the instance exists. The inner check, done under the
     * class lock, stops two threads that both passed the outer check from each creating a client.
     */
    public static OnlineIrClient getInstance() {
        if (sIrClient == null) {
            synchronized (OnlineIrClient.class) {
                if (sIrClient == null) {
                    sIrClient = new OnlineIrClient();
                }
            }
        }
        return sIrClient;
    }

    /**
     * Uploads the image file at the path in data slot 0 for text recognition. Slot 1 may hold a
     * String map of extra query parameters, which this method also writes requestId and token
     * into. The result arrives later through the request; this method only enqueues the call.
     */
    @Override
    public void ocr(final Request request) throws Exception { //OCR识别接口
        LogUtils.d("online ir ocr start");
        // Connectivity is checked first, so an offline device gets error 302 before the file
        // system is touched.
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        // A missing path and a path to a nonexistent file both end with error 300. Nothing is sent
        // in either case.
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }
        // When no map is supplied, an empty ArrayMap is used, so the puts below always have a
        // target.
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        // A requestId already in the caller's map is kept. Only when absent is the request's own
        // id added.
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        // The token is computed from the file by AuthUtils.getFileToken and URL-encoded before it
        // goes into the map. Any caller-supplied "token" entry is overwritten.
        String token = AuthUtils.getFileToken(file);
        paramsMap.put("token", HttpParamsUtils.encodeContent(token));

        // Serializes the whole map, plus whatever common fields the helper adds, into
        // parasBuilder. The text is appended to the endpoint path exactly as produced.
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        // The request is a POST of the raw file. The request timeout is used for both connect and
        // read, and ServerResultConverter parses the response before it reaches the request.
        String URL = Utils.getIrBase(1001)
                + "/v2/picAnalysis/ocrContent.do" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG(OCR_TAG)
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new ServerResultConverter(), request));
    }

    /**
     * Log tag for the ocr upload. A static final field may be declared after its use in the method
     * above.
     */
    private static final String OCR_TAG = "ocr";

    /**
     * Slot 0 is the image path, slot 1 a search type string, slot 2 the optional parameter map.
     * Unlike ocr, the upload is sent only after a location lookup finishes, so the query can carry
     * coordinates.
     */
    @Override
    public void picAnalysis(final Request request) throws Exception {
        LogUtils.d("online ir picAnalysis start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        // The search type is not validated. Whatever is in slot 1, including null, is stored under
        // "classes" and overrides any caller value.
        String searchType = (String) request.getData(1, String.class);
        Map<String, String> paramsMap = (Map<String, String>) request.getData(2, Map.class);

        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }

        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }
        paramsMap.put("classes", searchType);
        String token = AuthUtils.getFileToken(file);

        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        // Adds the app store version code next to the token, as ocrRecommend and picAnalysisV2
        // also do.
        paramsMap.put("appstoreVersion", HttpParamsUtils.getAppStoreVersionCode());
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        // With inJustDecodeBounds set, decodeFile reads only the image header and fills outWidth
        // and outHeight without allocating pixels. This keeps the size probe cheap for large
        // photos.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picUri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // The ratio is the long side over the short side, so it is at least 1 whatever the
        // orientation. For example, 4000x3000 gives 1.3333334 and 1080x1920 gives 1.7777778.
        float ratio = (Math.max(width, height) * 1.0f) / Math.min(width, height);

        // StringBuilder.append returns the same builder, so extendBuilder and parasBuilder are one
        // object. The extend field is appended to the already serialized query. It is final so the
        // anonymous listener can capture it.
        final StringBuilder extendBuilder = parasBuilder
                .append("&").append("extend").append("=").append("ratio:").append(ratio);
        // A userId of exactly "touch_scan" in the map sends the image to /content/general.do
        // instead of the v2 path. Any other value, or no userId, uses the v2 path.
        final String url = "touch_scan".equals(paramsMap.get("userId"))
                ? "/content/general.do" : "/v2/picAnalysis/general.do";

        // The upload happens only inside onLocate. The request is enqueued only when the
        // LocateTask calls the listener, and only as many times as it does.
        LocateTask locateTask = new LocateTask();
        locateTask.startLocate(new LocateTask.ILocateListener() {
            @Override
            public void onLocate(Location location) {
                // With no location, lng and lat are left out, but city is still appended. The
                // server always gets a city field, taken from LocationHolder.
                if (location != null) {
                    extendBuilder.append("&").append("lng").append("=")
                            .append(location.getLongitude());
                    extendBuilder.append("&").append("lat").append("=")
                            .append(location.getLatitude());
                }

                // City is read from the shared LocationHolder at callback time and URL-encoded.
                extendBuilder.append("&city").append("=").append(
                        HttpParamsUtils.encodeContent(LocationHolder.getInstance().getCity()));
                // The base URL is chosen by key 1002 and the path by the userId check above. Query
                // order is serialized map, extend, then lng and lat if present, then city.
                String URL = Utils.getIrBase(1002) + url
                        + extendBuilder.toString();
                ((PostFileRequestBuilder) (AIHttpClient
                        .postFile()
                        .file(file)
                        .url(URL)
                        .addLogTAG("picAnalysis")
                        .connectTimeout(request.getTimeout())
                        .readTimeout(request.getTimeout())))
                        .enqueue(new ConvertCallback(new PicAnalysisConverter(), request));
            }
        });
    }

    /**
     * Same flow as picAnalysis without the search-type slot. The parameter map is in slot 1, the
     * path is always /v2/picAnalysis/general.do, and PicAnalysisV2Converter parses the result.
     */
    @Override
    public void picAnalysisV2(final Request request) throws Exception {
        LogUtils.d("online ir picAnalysisV2 start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);

        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }

        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);

        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        paramsMap.put("appstoreVersion", HttpParamsUtils.getAppStoreVersionCode());
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picUri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Long side over short side as in picAnalysis. For example, a 3000x3000 square image gives
        // 1.0.
        float ratio = (Math.max(width, height) * 1.0f) / Math.min(width, height);

        final StringBuilder extendBuilder = parasBuilder
                .append("&").append("extend").append("=").append("ratio:").append(ratio);
        // The request is enqueued only from onLocate, as in picAnalysis.
        LocateTask locateTask = new LocateTask();
        locateTask.startLocate(new LocateTask.ILocateListener() {
            @Override
            public void onLocate(Location location) {
                if (location != null) {
                    extendBuilder.append("&").append("lng").append("=")
                            .append(location.getLongitude());
                    extendBuilder.append("&").append("lat").append("=")
                            .append(location.getLatitude());
                }

                // City is appended whether or not a location was found.
                extendBuilder.append("&city").append("=").append(
                        HttpParamsUtils.encodeContent(LocationHolder.getInstance().getCity()));
                String URL = Utils.getIrBase(1002)
                        + "/v2/picAnalysis/general.do" + extendBuilder.toString();
                ((PostFileRequestBuilder) (AIHttpClient
                        .postFile()
                        .file(file)
                        .url(URL)
                        .addLogTAG("picAnalysisV2")
                        .connectTimeout(request.getTimeout())
                        .readTimeout(request.getTimeout())))
                        .enqueue(new ConvertCallback(new PicAnalysisV2Converter(), request));
            }
        });
    }

    /**
     * Same steps as ocr, with slot 0 the path and slot 1 the map, but it posts to the question
     * endpoint under base key 1004. QuestionAnalysisConverter shapes the result.
     */
    @Override
    public void questionAnalysis(final Request request) throws Exception {
        LogUtils.d("online ir questionAnalysis start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);
        paramsMap.put("token", HttpParamsUtils.encodeContent(token));

        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        String URL = Utils.getIrBase(1004)
                + "/v2/picAnalysis/question.do" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("questionAnalysis")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new QuestionAnalysisConverter(), request));
    }

    /**
     * Recognition request that waits for a location before uploading. Slot 0 is the path, slot 1
     * the optional map.
     */
    @Override
    public void ocrRecommend(final Request request) throws Exception {
        LogUtils.d("online ir ocrRecommend start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);

        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        // "classes" is forced to "8" after the caller's map is read, so a caller value for classes
        // is replaced.
        paramsMap.put("classes", String.valueOf(8));
        paramsMap.put("appstoreVersion", HttpParamsUtils.getAppStoreVersionCode());
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picUri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Aspect ratio as long side over short side. For example, 1200x1600 gives 1.3333334.
        float ratio = (Math.max(width, height) * 1.0f) / Math.min(width, height);

        final StringBuilder extendBuilder = parasBuilder
                .append("&").append("extend").append("=").append("ratio:").append(ratio);

        // Read from the map after the token and classes entries were added. The value is fixed
        // here, before the location wait, and handed to OcrRecommendConverter to select how the
        // response is parsed.
        int dataParseVer = Utils.getDataParseVer(paramsMap);

        LocateTask locateTask = new LocateTask();
        locateTask.startLocate(new LocateTask.ILocateListener() {
            @Override
            public void onLocate(Location location) {
                // Coordinates are appended only for a non-null location. City is appended in every
                // case.
                if (location != null) {
                    extendBuilder.append("&").append("lng").append("=")
                            .append(location.getLongitude());
                    extendBuilder.append("&").append("lat").append("=")
                            .append(location.getLatitude());
                }

                extendBuilder.append("&city").append("=").append(
                        HttpParamsUtils.encodeContent(LocationHolder.getInstance().getCity()));
                // Base key 1005 with the same /v2/picAnalysis/ocr.do path that ocrRecommendVnlp2
                // uses under a different key.
                String URL = Utils.getIrBase(1005)
                        + "/v2/picAnalysis/ocr.do" + extendBuilder.toString();

                ((PostFileRequestBuilder) (AIHttpClient
                        .postFile()
                        .file(file)
                        .url(URL)
                        .addLogTAG("ocrRecommend")
                        .connectTimeout(request.getTimeout())
                        .readTimeout(request.getTimeout())))
                        .enqueue(new ConvertCallback(new OcrRecommendConverter(dataParseVer),
                                request));
            }
        });
    }

    /**
     * Same flow as ocrRecommend, with three differences: "classes" is not forced, the base key is
     * 1014, and OcrRecommendVn2Converter parses the result. It logs under the same "ocrRecommend"
     * tag.
     */
    @Override
    public void ocrRecommendVnlp2(final Request request) throws Exception {
        LogUtils.d("online ir ocrRecommend vnlp2 start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);

        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        paramsMap.put("appstoreVersion", HttpParamsUtils.getAppStoreVersionCode());

        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picUri, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float ratio = (Math.max(width, height) * 1.0f) / Math.min(width, height);

        final StringBuilder extendBuilder = parasBuilder
                .append("&").append("extend").append("=").append("ratio:").append(ratio);
        // Captured before the location wait and passed to the converter, as in ocrRecommend.
        int dataParseVer = Utils.getDataParseVer(paramsMap);

        LocateTask locateTask = new LocateTask();
        locateTask.startLocate(new LocateTask.ILocateListener() {
            @Override
            public void onLocate(Location location) {
                // Only a real location adds lng and lat. City is always added.
                if (location != null) {
                    extendBuilder.append("&").append("lng").append("=")
                            .append(location.getLongitude());
                    extendBuilder.append("&").append("lat").append("=")
                            .append(location.getLatitude());
                }

                extendBuilder.append("&city").append("=").append(
                        HttpParamsUtils.encodeContent(LocationHolder.getInstance().getCity()));
                String URL = Utils.getIrBase(1014)
                        + "/v2/picAnalysis/ocr.do" + extendBuilder.toString();

                ((PostFileRequestBuilder) (AIHttpClient
                        .postFile()
                        .file(file)
                        .url(URL)
                        .addLogTAG("ocrRecommend")
                        .connectTimeout(request.getTimeout())
                        .readTimeout(request.getTimeout())))
                        .enqueue(new ConvertCallback(new OcrRecommendVn2Converter(dataParseVer),
                                request));
            }
        });
    }

    /**
     * Fetches configuration with a GET that sends no file and reads no request data. Only the
     * common parameters and the request id go in the query, and ConfigConverter parses the reply.
     */
    @Override
    public void loadConfig(final Request request) throws Exception {
        LogUtils.d("online ir loadConfig start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        final StringBuilder cmdBuilder = new StringBuilder();
        // The one-argument overload writes only the helper's common parameters, since there is no
        // caller map here.
        HttpParamsUtils.appendHttpParams(cmdBuilder);
        // requestId is appended as raw text, not URL-encoded, and always comes after the common
        // parameters.
        cmdBuilder.append("&").append("requestId").append("=")
                .append(request.getRequestId());

        String URL = Utils.getIrBase(99)
                + "/picAnalysis/getConfigParams" + cmdBuilder.toString();

        ((GetRequestBuilder) AIHttpClient.get()
                .url(URL)
                .addLogTAG("loadConfig")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout()))
                .enqueue(new ConvertCallback(new ConfigConverter(), request));
    }

    /**
     * Uploads an image with its id and bounding box, and reports straight to the given
     * AISdkCallback rather than through a Request and converter. No timeouts are set on the
     * builder, so the client's defaults apply.
     */
    @Override
    public void uploadImg(final AISdkCallback callback, String imgId, String path,
            String bbox) {
        LogUtils.d("online ir uploadImg start");
        // Requires Wi-Fi, not just any network. On mobile data it reports 302 and sends nothing.
        if (!Utils.isWifiConnected()) {
            LogUtils.d("wifi unavailable!, do not upload img");
            callback.onError(302);
            return;
        }
        File file = new File(path);
        // FileUtils.isImageFile decides whether the file is usable. When it returns false, the
        // error is 300.
        if (!FileUtils.isImageFile(file)) {
            LogUtils.d("file not exist or is not an image, return");
            callback.onError(300);
            return;
        }
        LogUtils.d("file = " + file);
        StringBuilder cmdBuilder = new StringBuilder();
        // Common parameters go into the query. The image and its fields travel as multipart parts.
        HttpParamsUtils.appendHttpParams(cmdBuilder);

        // upload file
        Map<String, Object> mapParams = new HashMap<>();

        // The multipart body has three parts: "imgId" and "coord" as given, and "img" as the File
        // itself. Null imgId or bbox values are put as they are.
        mapParams.put("imgId", imgId);
        mapParams.put("img", file);
        mapParams.put("coord", bbox);
        String URL;
        // Overseas builds add a file token to the query and post to the overseas base at
        // /img/store. Other builds post to base key 1003 at /picAnalysis/store with no token.
        if (HttpParamsUtils.isOverseas()) {
            String token = AuthUtils.getFileToken(file);
            cmdBuilder.append("&token").append("=").append(HttpParamsUtils.encodeContent(token));
            URL = Utils.getOSIRBase() + "/img/store" + cmdBuilder.toString();
        } else {
            URL = Utils.getIrBase(1003)
                    + "/picAnalysis/store" + cmdBuilder.toString();
        }
        ((PostMultiPartRequestBuilder) (
            (PostMultiPartRequestBuilder) AIHttpClient.postMultiPart().url(URL))
                .multiParams(mapParams)
                .addLogTAG("uploadImg"))
            .enqueue(callback);
    }

    /**
     * Uploads an image at the path in slot 0, with the optional map from slot 1, to the PPT image
     * endpoint. PptImgConverter parses the result.
     */
    @Override
    public void uploadPptImg(final Request request) throws Exception {
        LogUtils.d("online ir uploadPptImg start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        // Rejects with 300 when isImageFile is false. The exists check below gives the same error
        // code.
        if (!FileUtils.isImageFile(file)) {
            LogUtils.d("file not exist or is not an image, return");
            request.onError(300);
            return;
        }
        LogUtils.d("file = " + file);

        if (!file.exists()) {
            request.onError(300);
            return;
        }
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            // A HashMap is used as the empty default here. The map gets no requestId, unlike the
            // other upload methods.
            paramsMap = new HashMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();

        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);
        String token = AuthUtils.getFileToken(file);

        // The token is appended straight to the serialized query after the map, not put into the
        // map. So it always comes last and cannot clash with a caller "token" key inside the map.
        parasBuilder.append("&token").append("=").append(HttpParamsUtils.encodeContent(token));

        String URL = Utils.getIrBase(1025)
                + "/pptImage" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("uploadPptImg")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new PptImgConverter(), request));
    }

    /**
     * Fetches a resource by id. Slot 0 must hold a map with a non-empty "fileId", and every map
     * entry becomes a query parameter on a POST with no body parameters set here.
     */
    @Override
    public void getAdRes(final Request request) throws Exception {
        LogUtils.d("online ir getAdRes start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.d("network unavailable!, do not getAdRes");
            request.onError(302);
            return;
        }
        Map<String, String> paramsMap = request.getData(0, Map.class);
        // containsKey catches a missing key. The isEmpty check below also rejects a key mapped to
        // null or "", so both cases end with 300.
        if (paramsMap == null || !paramsMap.containsKey("fileId")) {
            request.onError(300);
            return;
        }
        if (TextUtils.isEmpty(paramsMap.get("fileId"))) {
            LogUtils.d("resId should not be null! Return");
            request.onError(300);
            return;
        }

        StringBuilder cmdBuilder = new StringBuilder();
        // Like the upload methods, a caller-supplied requestId is kept and only a missing one is
        // filled in.
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }
        HttpParamsUtils.appendHttpParams(cmdBuilder, paramsMap);
        // Base key 1013. The response is turned into a string by BaseStringConverter built with
        // argument 2, and no timeouts are set, so client defaults apply.
        String URL = Utils.getIrBase(1013)
                + "/picAnalysis/file" + cmdBuilder.toString();
        LogUtils.d("url = " + URL);
        ((PostParamsRequestBuilder) AIHttpClient.post().url(URL).addLogTAG("getAdRes"))
                .enqueue(new ConvertCallback(new BaseStringConverter(2),
                        request));
    }

    /**
     * Sends an image to the overseas search endpoint. The query is built with the overseas
     * parameter helper, plus optional country, box and gaid fields. No file token is added, and
     * ListResultConverter parses the reply.
     */
    @Override
    public void osGoodsRecognition(Request request) throws Exception {
        LogUtils.d("online ir osGoodsRecognition start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        // The overseas variant of the serializer is used. Whatever it writes decides whether the
        // country check below adds anything.
        HttpParamsUtils.appendHttpParamsForOs(parasBuilder, paramsMap);
        String isoCountry = HttpParamsUtils.getCountryISO();
        // Country is added only when the query has no "&country=" yet and the device ISO code is
        // non-empty. This keeps a value from the map or helper from being duplicated.
        if (!parasBuilder.toString().contains("&country=")) {
            if (!TextUtils.isEmpty(isoCountry)){
                parasBuilder.append("&country=");
                parasBuilder.append(isoCountry);
            }
        }


        // When "coord" is present, it is parsed as a rectangle of fractions and scaled to pixels
        // using the image header size. For example, 0.1,0.2,0.5,0.6 on a 1000x800 image gives
        // box=100,160,500,480. The int casts truncate, not round.
        if (paramsMap.containsKey("coord")) {
            RectF rectF = Utils.parse2RectF(paramsMap.get("coord"));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picUri, options);
            String box = ((int) (rectF.left * options.outWidth)) + "," +
                    ((int) (rectF.top * options.outHeight)) + "," +
                    ((int) (rectF.right * options.outWidth)) + "," +
                    ((int) (rectF.bottom * options.outHeight));
            parasBuilder.append("&box=");
            parasBuilder.append(box);
        }
        // auto_roi=true is sent on every call, after any box.
        parasBuilder.append("&auto_roi=");
        parasBuilder.append("true");

        //印度地区不需要传
        if (HttpParamsUtils.isOverseas() && !"IN".equals(isoCountry)) {
            parasBuilder.append("&gaid=");
            parasBuilder.append(HttpParamsUtils.getAdvertisingId());
        }

        String debugUrl = SystemPropertiesUtils.
                getSystemProperty("persist.aisdk.osir.picanalysis.goods.debugUrl", "");
        String base = "";
        if (TextUtils.isEmpty(debugUrl)) {
            base = Utils.getOSIRBase();
        } else {
            if (!debugUrl.startsWith("http") && !debugUrl.startsWith("https")) {
                base = "https://" + debugUrl;
            } else {
                base = debugUrl;
            }
        }
        // The path /img/search is fixed, and only the base varies between the property and
        // getOSIRBase.
        String URL = base + "/img/search" + parasBuilder.toString();
        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG(TAG_GOODS_RECOGNITION)
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new ListResultConverter(), request));
    }

    /**
     * Log tag for the goods-search upload. It is declared after its use, which is legal for a
     * static final field.
     */
    private static final String TAG_GOODS_RECOGNITION = "OSIR-GR";


    /**
     * Uploads an image from slot 0 with the optional map from slot 1 to the iot endpoint under
     * base key 1015.
     */
    @Override
    public void iotAnalysis(final Request request) throws Exception {
        LogUtils.d("online ir iotAnalysis start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new HashMap<String, String>();
        }

        // 未指定 type 时默认取 3
        if(!paramsMap.containsKey("type")){
            paramsMap.put("type", "3");
        }

        // requestId is filled only when absent. The converter below, however, receives
        // request.getRequestId(), not the map's value, so the two can differ when the caller
        // supplied one.
        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);

        // The file token overwrites any caller "token" entry before serialization.
        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        String URL = Utils.getIrBase(1015)
                + "/img/iot" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("iot-analysis")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new IotResultConverter(request.getRequestId()), request));
    }

    /**
     * Sends a card image to /img/bc under base key 1016. ContactsCardConverter is built with the
     * data-parse version read from the final map, after requestId and token were added.
     */
    @Override
    public void contactsCardAnalysis(final Request request) throws Exception {
        LogUtils.d("online ir contactsCardAnalysis start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);

        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }

        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);

        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        String URL = Utils.getIrBase(1016)
                    + "/img/bc" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("contactsCardAnalysis")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new ContactsCardConverter(Utils.getDataParseVer(paramsMap)), request));

    }

    /**
     * Slot 0 is the path, slot 1 a CompressPicInfo, slot 2 the optional map. The CompressPicInfo
     * is not checked and is handed to QuestionCalConverter as is, even when null.
     */
    @Override
    public void questionCal(final Request request) throws Exception {
        LogUtils.d("online ir questionCal start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }

        CompressPicInfo compressPicInfo = (CompressPicInfo)request.getData(1, CompressPicInfo.class);

        Map<String, String> paramsMap = (Map<String, String>) request.getData(2, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);

        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        // Serializes after requestId and token are in the map, so both reach the query.
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        String URL = Utils.getIrBase(1017)
                + "/question/ocrCalc" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("questionCal")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new QuestionCalConverter(compressPicInfo), request));
    }

    /**
     * Same single-upload flow as ocr, posting to /picAnalysis/smartpet under base key 1019.
     * SmartPetConverter parses the reply.
     */
    @Override
    public void smartPet(final Request request) throws Exception {
        LogUtils.d("online ir smartPet start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);

        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }

        // The empty default is created only after the path checks pass.
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);

        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);


        String URL = Utils.getIrBase(1019)
                + "/picAnalysis/smartpet" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("smartPet")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new SmartPetConverter(), request));
    }

    /**
     * Posts the image to /v2/picAnalysis/fileOcr.do under base key 1021. OcrContentConverter is
     * built with the data-parse version from the completed map.
     */
    @Override
    public void fileOcr(Request request) throws Exception {
        LogUtils.d("online ir fileOcr start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);

        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);

        String URL = Utils.getIrBase(1021)
                + "/v2/picAnalysis/fileOcr.do" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("fileOcr")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new OcrContentConverter(Utils.getDataParseVer(paramsMap)), request));

    }

    /**
     * Sends text, not a file. Slot 0 holds the text and slot 1 an optional Object map, and the
     * reply is read as raw bytes by BaseBytesConverter.
     */
    @Override
    public void word2File(Request request) throws Exception {
        LogUtils.d("online ir word2File start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String textContent = (String) request.getData(0, String.class);
        // TextUtils.isEmpty rejects both null and "", each with 300.
        if (TextUtils.isEmpty(textContent)) {
            request.onError(300);
            return;
        }
        Map<String, Object> paramsMap = (Map<String, Object>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, Object>();
        }

        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        // The text is URL-encoded before going into the map as "input_list". The encoded form is
        // what the server receives as a POST parameter.
        textContent = HttpParamsUtils.encodeContent(textContent);
        paramsMap.put("input_list", textContent);
        // The map-only overload adds the common parameters into the map itself. All fields then
        // travel as POST parameters, and the URL has no query.
        HttpParamsUtils.appendHttpParams(paramsMap);

        String URL = Utils.getIrBase(1022) + "/word2File";

        ((PostParamsRequestBuilder) ((PostParamsRequestBuilder) AIHttpClient
                .post()
                .params(paramsMap)
                .url(URL))
                .addLogTAG("text2File")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())).enqueue(new ConvertCallback(new BaseBytesConverter(), request));

    }

    /**
     * Posts caller-built parameters to the word2File endpoint under base key 1023. Unlike most
     * methods, a missing map is an error (300), not replaced by an empty one.
     */
    @Override
    public void transform2File(Request request) throws Exception {
        LogUtils.d("online ir transform2File start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        Map<String, Object> paramsMap = (Map<String, Object>) request.getData(0, Map.class);
        if (paramsMap == null) {
            request.onError(300);
            return;
        }

        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        // Common parameters are merged into the same map that becomes the POST body.
        HttpParamsUtils.appendHttpParams(paramsMap);
        String URL = Utils.getIrBase(1023) + "/word2File";
        ((PostParamsRequestBuilder) ((PostParamsRequestBuilder) AIHttpClient
                .post()
                .params(paramsMap)
                .url(URL))
                .addLogTAG("trans2File")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())).enqueue(new ConvertCallback(new BaseBytesConverter(), request));

    }

    /**
     * Same endpoint and base as transform2File, but the map is sent as multipart parts. The common
     * parameters go in the URL query instead of the map.
     */
    @Override
    public void transform2FileV2(Request request) throws Exception {
        LogUtils.d("online ir transform2FileV2 start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        Map<String, Object> paramsMap = (Map<String, Object>) request.getData(0, Map.class);
        if (paramsMap == null) {
            request.onError(300);
            return;
        }

        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        StringBuilder builder = new StringBuilder();
        // Only common parameters go into the query. requestId stays in the multipart map.
        HttpParamsUtils.appendHttpParams(builder);
        String URL = Utils.getIrBase(1023) + "/word2File" + builder.toString();
        ((PostMultiPartRequestBuilder) AIHttpClient.postMultiPart().multiParams(paramsMap).url(URL)
                .addLogTAG("trans2File")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout()))
                .enqueue(new ConvertCallback(new BaseBytesConverter(), request));
    }

    /**
     * Posts the image to /img/gc under base key 1020. City is appended after the serialized map.
     */
    @Override
    public void garbageRecognition(final Request request) throws Exception {
        LogUtils.d("online ir garbageRecognition start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }
        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            return;
        }
        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        String token = AuthUtils.getFileToken(file);
        paramsMap.put("token", HttpParamsUtils.encodeContent(token));
        HttpParamsUtils.appendHttpParams(parasBuilder, paramsMap);
        // Unlike the methods that use LocateTask, this reads whatever city LocationHolder already
        // holds, without waiting for a new location. The request is sent right away.
        parasBuilder.append("&").append("city").append("=").append(
                        HttpParamsUtils.encodeContent(LocationHolder.getInstance().getCity()));
        String URL = Utils.getIrBase(1020)
                + "/img/gc" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("garbageRecognition")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new GarbageRecognitionConverter(Utils.getDataParseVer(paramsMap)), request));
    }

    /**
     * Overseas text recognition. It follows ocr's checks but serializes with the overseas helper,
     * adds no token, and lets a system property replace the base URL.
     */
    @Override
    public void osOcr(Request request) throws Exception {
        LogUtils.d("online ir osOcr start");
        if (!Utils.isNetworkConnected()) {
            LogUtils.i("network unavailable!, plz check your network!");
            request.onError(302);
            return;
        }

        String picUri = (String) request.getData(0, String.class);
        if (picUri == null) {
            request.onError(300);
            // Same 300 code as ocr, with an error log added for a null path.
            LogUtils.e("filePath is null, params illegal");
            return;
        }

        final File file = new File(picUri);
        if (!file.exists()) {
            request.onError(300);
            LogUtils.e("file is not exists, params illegal");
            return;
        }

        Map<String, String> paramsMap = (Map<String, String>) request.getData(1, Map.class);
        if (paramsMap == null) {
            paramsMap = new ArrayMap<String, String>();
        }

        final StringBuilder parasBuilder = new StringBuilder();
        if (!paramsMap.containsKey("requestId")) {
            paramsMap.put("requestId", request.getRequestId());
        }

        // Here gaid is appended before the map is serialized, so it precedes the other parameters
        // in the query. It is skipped outside overseas builds and when the ISO code is "IN".
        String isoCountry = HttpParamsUtils.getCountryISO();
        if (HttpParamsUtils.isOverseas() && !"IN".equals(isoCountry)) {
            parasBuilder.append("&gaid=");
            parasBuilder.append(HttpParamsUtils.getAdvertisingId());
        }

        HttpParamsUtils.appendHttpParamsForOs(parasBuilder, paramsMap);

        String debugUrl = SystemPropertiesUtils.
                getSystemProperty("persist.aisdk.osir.ocr.debugUrl", "");
        String base = "";
        if (TextUtils.isEmpty(debugUrl)) {
            base = Utils.getOSIRBase();
        } else {
            if (!debugUrl.startsWith("http") && !debugUrl.startsWith("https")) {
                base = "https://" + debugUrl;
            } else {
                base = debugUrl;
            }
        }
        // Same path as ocr on the overseas or debug base. ServerResultConverter parses the reply,
        // as in ocr.
        String URL = base + "/v2/picAnalysis/ocrContent.do" + parasBuilder.toString();

        ((PostFileRequestBuilder) (AIHttpClient
                .postFile()
                .file(file)
                .url(URL)
                .addLogTAG("osOcr")
                .connectTimeout(request.getTimeout())
                .readTimeout(request.getTimeout())))
                .enqueue(new ConvertCallback(new ServerResultConverter(), request));
    }

    /**
     * Does nothing. The client keeps no open resources between calls, and each request's builder
     * and callback are created per call.
     */
    @Override
    public void release() {

    }
}
