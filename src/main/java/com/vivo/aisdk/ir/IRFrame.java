/*
 * Turns each image-recognition or document call into an ApiRequest, hands it to one shared
 * RequestProcessor, and returns a ClientRequest that wraps that same request. Each entry point
 * picks a builder (IrRequestBuilder, OcrRequestBuilder, PicAnalysisRequestBuilder,
 * LocalModelRequestBuilder or OnlineCommonRequestBuilder) and gives it the input as a Bitmap, file
 * path, byte array or text, plus the caller's callback, optional response Handler, timeout, params
 * and a fixed numeric apiType. Every method taking a Map<String, String> params, and
 * transform2FileV2, then replaces the request id with a non-empty value stored under "requestId".
 * Short overloads fill in a null Handler and a default mode or rotation, and V2 variants pass
 * params through Utils.buildParmasWithDataVer before reusing the older overload. Requests whose
 * result nobody reads carry a shared no-op callback, and isDocument may also queue a
 * config-refresh request.
 */
package com.vivo.aisdk.ir;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.ApiRequest;
import com.vivo.aisdk.base.request.ClientRequest;
import com.vivo.aisdk.config.ConfigManager;
import com.vivo.aisdk.ir.offline.request.OcrRequestBuilder;
import com.vivo.aisdk.ir.offline.request.LocalModelRequestBuilder;
import com.vivo.aisdk.ir.offline.request.IrRequestBuilder;
import com.vivo.aisdk.ir.offline.request.PicAnalysisRequestBuilder;
import com.vivo.aisdk.ir.service.OfflineIrManager;
import com.vivo.aisdk.request.OnlineCommonRequestBuilder;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import java.util.HashMap;
import java.util.Map;

public class IRFrame implements IFrame {
    /**
     * The single processor every request in this instance goes through; clearTasks empties it, so
     * two IRFrame instances would keep separate queues.
     */
    private RequestProcessor mIRProcessor = new RequestProcessor();
    /**
     * Static no-op callback shared by all instances, given to requests whose results are
     * discarded: viewItemDetails, viewSearchList, loadMdl, clearMdl and the periodic config
     * refresh in maybeUpdateConfig.
     */
    private static AISdkApiCallback sFakeCallback = new AISdkApiCallback() {
        @Override
        public void onAiResult(int errorcode, int apiType, Object... obj) {}
    };

    /**
     * Package-private, so only code in the same package can create an IRFrame; the field
     * initialisers above run as part of this constructor.
     */
    IRFrame() {
    }

    /**
     * Rejects a null bitmap before any builder runs by calling the callback at once on the
     * caller's thread with 300 and apiType 1026, then returns null instead of a ClientRequest. The
     * callback must therefore be non-null on this path, or the call throws NullPointerException.
     */
    public ClientRequest picAnalysisV2(Bitmap bitmap, AISdkApiCallback callback, long timeout, Map<String, String> params) {
        if (bitmap == null) {
            callback.onAiResult(300, 1026);
            return null;
        }
        // Reads an optional caller-chosen id; a null params map or a missing key leaves it null,
        // which the check after build treats as "keep the id the built request already has".
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .apiType(1026)
                .timeout(timeout)
                .params(params)
                .build();
        // TextUtils.isEmpty treats null and "" alike, so params {"requestId": ""} keeps the
        // request's own id, while {"requestId": "r1"} makes the request id "r1" before it is
        // queued.
        if (request != null
                && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        // Queueing happens before wrapping, so the returned ClientRequest refers to a request that
        // is already in the processor.
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Same flow as the Bitmap variant, but the early rejection fires on a null or empty path
     * (TextUtils.isEmpty), again reporting 300 with apiType 1026 synchronously and returning null.
     */
    public ClientRequest picAnalysisV2(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        if (TextUtils.isEmpty(path)) {
            callback.onAiResult(300, 1026);
            return null;
        }
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .apiType(1026)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null
                && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Uses mode 4 and no response Handler; this resolves to the picture-analysis branch of the
     * full overload.
     */
    public ClientRequest picAnalysis(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return picAnalysis(path, callback, 4, null, timeout, params);
    }
    /**
     * Keeps the caller's mode but passes a null Handler; an unaccepted mode is still replaced by 4
     * in the full overload.
     */
    public ClientRequest picAnalysis(String path, final AISdkApiCallback callback, int mode, long timeout, Map<String, String> params) {
        return picAnalysis(path, callback, mode, null, timeout, params);
    }

    /**
     * Routes by mode to one of two builders and gives each branch its own apiType, so the same
     * path can produce an OCR request or a picture-analysis request.
     */
    public ClientRequest picAnalysis(String path, final AISdkApiCallback callback, int mode, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = null;
        // Any mode that Utils.checkRequestModeValid rejects is turned into 4 before the switch, so
        // a bad mode never reaches a builder and falls back to picture analysis.
        if (!Utils.checkRequestModeValid(mode)) {
            mode = 4;
        }
        // Mode 2 builds an OCR request tagged apiType 1002; modes 1 and 4 build a picture-analysis
        // request tagged apiType 1012, with the mode also stored on the request. Example: mode 2
        // with path "/a.jpg" gives an OcrRequestBuilder request of type 1002.
        switch (mode) {
            case 2:
                request = new OcrRequestBuilder()
                        .setImagePath(path)
                        .callback(callback)
                        .setMode(mode)
                        .responseHandler(responseHandler)
                        .apiType(1002)
                        .timeout(timeout)
                        .params(params)
                        .build();
                break;
            case 1:
            case 4:
                request = new PicAnalysisRequestBuilder()
                        .setImagePath(path)
                        .callback(callback)
                        .responseHandler(responseHandler)
                        .apiType(1012)
                        .timeout(timeout)
                        .setMode(mode)
                        .params(params)
                        .build();
                break;
            default:
                break;
        }
        // The requestId override is applied after the switch so it works the same for either
        // branch.
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart of the short path overload: mode 4 and no Handler.
     */
    public ClientRequest picAnalysis(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return picAnalysis(bitmap, callback, 4, null, timeout, params);
    }

    /**
     * Bitmap counterpart that keeps the caller's mode and passes a null Handler.
     */
    public ClientRequest picAnalysis(Bitmap bitmap, final AISdkApiCallback callback, int mode, long timeout, Map<String, String> params) {
        return picAnalysis(bitmap, callback, mode, null, timeout, params);
    }

    /**
     * Mirrors the path-based full overload step for step, with setBitmap in place of setImagePath;
     * unlike picAnalysisV2 there is no upfront null check, so the bitmap goes to the builder as
     * given.
     */
    public ClientRequest picAnalysis(Bitmap bitmap, final AISdkApiCallback callback, int mode, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = null;
        if (!Utils.checkRequestModeValid(mode)) {
            mode = 4;
        }
        switch (mode) {
            case 2:
                request = new OcrRequestBuilder()
                        .setBitmap(bitmap)
                        .callback(callback)
                        .setMode(mode)
                        .responseHandler(responseHandler)
                        .apiType(1002)
                        .timeout(timeout)
                        .params(params)
                        .build();
                break;
            case 1:
            case 4:
                request = new PicAnalysisRequestBuilder()
                        .setBitmap(bitmap)
                        .callback(callback)
                        .responseHandler(responseHandler)
                        .apiType(1012)
                        .timeout(timeout)
                        .setMode(mode)
                        .params(params)
                        .build();
                break;
            default:
                break;
        }
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Defaults to mode 1 with no response Handler.
     */
    public ClientRequest ocr(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocr(path, callback, 1, null, timeout, params);
    }

    /**
     * OCR by file path: both accepted modes use OcrRequestBuilder with apiType 1001, and only the
     * stored mode differs between them.
     */
    public ClientRequest ocr(String path, final AISdkApiCallback callback, int mode, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = null;
        // Only 1 and 2 are accepted here, independent of Utils.checkRequestModeValid; for example
        // mode 4, which picAnalysis accepts, is turned into 1.
        if (mode != 2
                && mode != 1) {
            mode = 1;
        }
        // After the normalisation above, mode is always 1 or 2, so this switch always builds a
        // request.
        switch (mode) {
            case 1:
            case 2:
                request = new OcrRequestBuilder()
                        .setImagePath(path)
                        .callback(callback)
                        .setMode(mode)
                        .responseHandler(responseHandler)
                        .apiType(1001)
                        .timeout(timeout)
                        .params(params)
                        .build();
                break;
        }
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart of the short OCR overload: mode 1 and no Handler.
     */
    public ClientRequest ocr(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocr(bitmap, callback, 1, null, timeout, params);
    }

    /**
     * Same normalisation and apiType 1001 as the path version, with the image given as a Bitmap.
     */
    public ClientRequest ocr(Bitmap bitmap, final AISdkApiCallback callback, int mode, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = null;
        if (mode != 2
                && mode != 1) {
            mode = 1;
        }
        switch (mode) {
            case 1:
            case 2:
                request = new OcrRequestBuilder()
                        .setBitmap(bitmap)
                        .callback(callback)
                        .setMode(mode)
                        .responseHandler(responseHandler)
                        .apiType(1001)
                        .timeout(timeout)
                        .params(params)
                        .build();
                break;
        }
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Forwards to the full path overload with a null response Handler.
     */
    @Deprecated
    public ClientRequest ocrRecommend(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocrRecommend(path, callback, null, timeout, params);
    }

    /**
     * Builds an IrRequestBuilder request with apiType 1005; no mode is involved, and the params
     * map is passed on as given.
     */
    @Deprecated
    public ClientRequest ocrRecommend(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1005)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Forwards to the full Bitmap overload with a null response Handler.
     */
    @Deprecated
    public ClientRequest ocrRecommend(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocrRecommend(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap counterpart of the path version, also apiType 1005 through IrRequestBuilder.
     */
    @Deprecated
    public ClientRequest ocrRecommend(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1005)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Passes params through Utils.buildParmasWithDataVer and reuses the deprecated Bitmap
     * overload, so request building, apiType 1005 and the requestId handling are shared with it.
     */
    public ClientRequest ocrRecommendV2(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        return ocrRecommend(bitmap, callback, responseHandler, timeout, Utils.buildParmasWithDataVer(params));
    }

    /**
     * Path counterpart of the V2 Bitmap method: params are transformed by
     * Utils.buildParmasWithDataVer, then the deprecated path overload does the rest.
     */
    public ClientRequest ocrRecommendV2(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
      return ocrRecommend(path, callback, responseHandler, timeout, Utils.buildParmasWithDataVer(params));
    }


    /**
     * Always sends an "apiVer" entry with the request: the caller's own value when present,
     * otherwise "2000". Example: params {"requestId": "r1"} becomes {"requestId": "r1", "apiVer":
     * "2000"} and the request id is set to "r1".
     */
    @Deprecated
    public ClientRequest ocrRecommendByVNlp2(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        // Default used only when params is null or has no "apiVer" key.
        String apiVer = "2000";
        String requestId = null;
        if (params != null ) {
            if (params.containsKey("apiVer")) {
                apiVer = params.get("apiVer");
            }
            if (params.containsKey("requestId")) {
                requestId = params.get("requestId");
            }
        }
        else {
            // A fresh map is made only when the caller passed null, so the put below always has a
            // map to write into.
            params = new HashMap<>();
        }
        // When the caller supplied a map, this writes into that same map, so after the call it
        // contains the "apiVer" entry.
        params.put("apiVer", apiVer);
        // No Handler parameter exists on this method, so null is passed explicitly; the request is
        // tagged apiType 1014.
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(null)
                .apiType(1014)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart with the same "apiVer" defaulting, the same write into the caller's map
     * and the same apiType 1014.
     */
    @Deprecated
    public ClientRequest ocrRecommendByVNlp2(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        String apiVer = "2000";
        String requestId = null;
        if (params != null ) {
            if (params.containsKey("apiVer")) {
                apiVer = params.get("apiVer");
            }
            if (params.containsKey("requestId")) {
                requestId = params.get("requestId");
            }
        }
        else {
            params = new HashMap<>();
        }
        params.put("apiVer", apiVer);
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(null)
                .apiType(1014)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Transforms params with Utils.buildParmasWithDataVer first; the "apiVer" default is then
     * applied to the transformed map by the deprecated overload.
     */
    public ClientRequest ocrRecommendByVNlp2V2(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocrRecommendByVNlp2(bitmap, callback, timeout, Utils.buildParmasWithDataVer(params));
    }

    /**
     * Path counterpart of the V2 Bitmap method, delegating to the deprecated path overload after
     * the same params transformation.
     */
    public ClientRequest ocrRecommendByVNlp2V2(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return ocrRecommendByVNlp2(path, callback, timeout, Utils.buildParmasWithDataVer(params));
    }



    /**
     * Forwards with a null response Handler; this family takes no params map, so no requestId
     * override is possible.
     */
    public ClientRequest mdl(String path, final AISdkApiCallback callback, long timeout) {
        return mdl(path, callback, null, timeout);
    }

    /**
     * Local-model request by file path, tagged apiType 1003, with no params attached.
     */
    public ClientRequest mdl(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout) {
        ApiRequest request = new LocalModelRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1003)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Defaults rotation to 0 and passes a null Handler.
     */
    public ClientRequest mdl(Bitmap bitmap, final AISdkApiCallback callback, long timeout) {
        return mdl(bitmap, callback, null, timeout, 0);
    }

    /**
     * Keeps the caller's rotation and passes a null Handler.
     */
    public ClientRequest mdl(Bitmap bitmap, final AISdkApiCallback callback, long timeout, int rotation) {
        return mdl(bitmap, callback, null, timeout, rotation);
    }


    /**
     * Raw-bytes variant forwarding with a null Handler.
     */
    public ClientRequest mdl(byte[] data, int width, int height, final AISdkApiCallback callback, long timeout) {
        return mdl(data, width, height, callback, null, timeout);
    }

    /**
     * Bitmap local-model request; the rotation is stored on the request through setRotation, and
     * the apiType is 1003 as in the path version.
     */
    public ClientRequest mdl(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, int rotation) {
        ApiRequest request = new LocalModelRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1003)
                .timeout(timeout)
                .setRotation(rotation)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Sends a byte array together with its width and height and marks it compressed through
     * setCompressed(true); the apiType is the same 1003 used by the path and Bitmap variants.
     */
    public ClientRequest mdl(byte[] data, int width, int height, final AISdkApiCallback callback, Handler responseHandler, long timeout) {
        ApiRequest request = new LocalModelRequestBuilder()
                .setData(data)
                .setSize(width, height)
                .setCompressed(true)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1003)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Forwards with a null response Handler.
     */
    public ClientRequest questionAnalysis(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return questionAnalysis(path, callback, null, timeout, params);
    }

    /**
     * Uses the OCR builder with a fixed mode 1 and apiType 1004; unlike ocr, no mode argument is
     * accepted.
     */
    public ClientRequest questionAnalysis(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new OcrRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .setMode(1)
                .apiType(1004)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart forwarding with a null Handler.
     */
    public ClientRequest questionAnalysis(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return questionAnalysis(bitmap, callback, null, timeout, params);
    }

    /**
     * Same fixed mode 1 and apiType 1004 as the path version, with a Bitmap input.
     */
    public ClientRequest questionAnalysis(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new OcrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .setMode(1)
                .apiType(1004)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Forwards with a null response Handler.
     */
    public ClientRequest osPicAnalysis(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return osPicAnalysis(path, callback, null, timeout, params);
    }

    /**
     * IrRequestBuilder request by path with apiType 1901.
     */
    public ClientRequest osPicAnalysis(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1901)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart forwarding with a null Handler.
     */
    public ClientRequest osPicAnalysis(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return osPicAnalysis(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap version of apiType 1901, with the same requestId override.
     */
    public ClientRequest osPicAnalysis(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1901)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Forwards with a null response Handler.
     */
    public ClientRequest iotAnalysis(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return iotAnalysis(path, callback, null, timeout, params);
    }

    /**
     * Path-based request with apiType 1015 through IrRequestBuilder.
     */
    public ClientRequest iotAnalysis(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1015)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart forwarding with a null Handler.
     */
    public ClientRequest iotAnalysis(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return iotAnalysis(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap version of apiType 1015.
     */
    public ClientRequest iotAnalysis(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1015)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Forwards with a null response Handler.
     */
    @Deprecated
    public ClientRequest contactsCardAnalysis(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return contactsCardAnalysis(path, callback, null, timeout, params);
    }

    /**
     * Path-based request with apiType 1016; the builder calls appear in a different order than
     * elsewhere, but the same fields are set.
     */
    @Deprecated
    public ClientRequest contactsCardAnalysis(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .apiType(1016)
                .timeout(timeout)
                .callback(callback)
                .responseHandler(responseHandler)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart forwarding with a null Handler.
     */
    @Deprecated
    public ClientRequest contactsCardAnalysis(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return contactsCardAnalysis(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap version of apiType 1016.
     */
    @Deprecated
    public ClientRequest contactsCardAnalysis(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .apiType(1016)
                .timeout(timeout)
                .callback(callback)
                .responseHandler(responseHandler)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Transforms params with Utils.buildParmasWithDataVer and reuses the deprecated path overload.
     */
    public ClientRequest contactsCardAnalysisV2(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        return contactsCardAnalysis(path, callback , responseHandler, timeout, Utils.buildParmasWithDataVer(params));
    }

    /**
     * Bitmap counterpart of the V2 method, delegating after the same params transformation.
     */
    public ClientRequest contactsCardAnalysisV2(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        return contactsCardAnalysis(bitmap, callback , responseHandler, timeout, Utils.buildParmasWithDataVer(params));
    }



    /**
     * Forwards with a null response Handler.
     */
    public ClientRequest questionCal(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return questionCal(path, callback, null, timeout, params);
    }

    /**
     * Path-based request with apiType 1017 through IrRequestBuilder.
     */
    public ClientRequest questionCal(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1017)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart forwarding with a null Handler.
     */
    public ClientRequest questionCal(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return questionCal(bitmap, callback, null, timeout, params);
    }

    /**
     * Bitmap version of apiType 1017.
     */
    public ClientRequest questionCal(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1017)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Result-less local-model request: the path goes in through setYuv, the shared no-op callback
     * receives any result, no timeout is set, and the caller gets only the ClientRequest handle.
     * Tagged apiType 1006.
     */
    public ClientRequest viewItemDetails(String path) {
        ApiRequest request = new LocalModelRequestBuilder()
                .setYuv(path)
                .callback(sFakeCallback)
                .apiType(1006)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Same pattern as viewItemDetails but tagged apiType 1007.
     */
    public ClientRequest viewSearchList(String path) {
        ApiRequest request = new LocalModelRequestBuilder()
                .setYuv(path)
                .callback(sFakeCallback)
                .apiType(1007)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Takes no input: an empty path and the no-op callback are sent with apiType 1008.
     */
    public ClientRequest loadMdl() {
        ApiRequest request = new LocalModelRequestBuilder()
                .setYuv("")
                .callback(sFakeCallback)
                .apiType(1008)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Takes no input: an empty path and the no-op callback are sent with apiType 1009.
     */
    public ClientRequest clearMdl() {
        ApiRequest request = new LocalModelRequestBuilder()
                .setYuv("")
                .callback(sFakeCallback)
                .apiType(1009)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Implements the IFrame contract by delegating to this instance's processor, so it affects
     * only requests queued through this IRFrame.
     */
    @Override
    public void clearTasks() {
        mIRProcessor.clear();
    }

    /**
     * Note the parameter order here: timeout comes before the Handler, unlike most other
     * overloads. Forwards with a null Handler.
     */
    public ClientRequest imageClassify(Bitmap bitmap, final AISdkApiCallback callback, long timeout) {
        return imageClassify(bitmap, callback, timeout, null);
    }

    /**
     * Local-model request with apiType 1010 and no params map.
     */
    public ClientRequest imageClassify(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Handler responseHandler) {
        ApiRequest request = new LocalModelRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1010)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Path counterpart forwarding with a null Handler.
     */
    public ClientRequest imageClassify(String path, final AISdkApiCallback callback, long timeout) {
        return imageClassify(path, callback, timeout, null);
    }

    /**
     * Path version of apiType 1010.
     */
    public ClientRequest imageClassify(String path, final AISdkApiCallback callback, long timeout, Handler responseHandler) {
        ApiRequest request = new LocalModelRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1010)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Runs the config-age check both before and after queueing the document request, which is
     * tagged apiType 1011 and has no Handler or params.
     */
    public ClientRequest isDocument(Bitmap bitmap, final AISdkApiCallback callback, long timeout) {
        maybeUpdateConfig();
        ApiRequest request = new LocalModelRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .apiType(1011)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        maybeUpdateConfig();
        return new ClientRequest(request);
    }

    /**
     * Path version of apiType 1011; the config-age check runs only after queueing.
     */
    public ClientRequest isDocument(String path, final AISdkApiCallback callback, long timeout) {
        ApiRequest request = new LocalModelRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .apiType(1011)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        maybeUpdateConfig();
        return new ClientRequest(request);
    }

    /**
     * Requires a params map containing "resType"; without it, no request is built and null is
     * returned.
     */
    @Deprecated
    public ClientRequest getRes(final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params == null || !params.containsKey("resType")) {
            if (callback != null) {
                // Unlike the synchronous rejections elsewhere, the 300 result for apiType 1018 is
                // posted to the main handler, so it arrives after getRes has already returned
                // null. A null callback is simply skipped.
                SdkGlobalHolder.getInstance().getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onAiResult(300, 1018);
                    }
                });
            }
            return null;
        }
        // Reached only with non-null params, so no null check is needed before reading the id.
        if (params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        // Uses OnlineCommonRequestBuilder with no image input; everything the request needs comes
        // from params.
        ApiRequest request = new OnlineCommonRequestBuilder()
                .apiType(1018)
                .timeout(timeout)
                .callback(callback)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * The "resType" check in getRes applies to the map returned by Utils.buildParmasWithDataVer,
     * not to the caller's original map.
     */
    public ClientRequest getResV2(final AISdkApiCallback callback, long timeout, Map<String, String> params){
        return getRes(callback, timeout, Utils.buildParmasWithDataVer(params));
    }


    /**
     * The path argument is not sent as an image: the request gets an empty image path and the path
     * travels as the "fileId" param, tagged apiType 1013.
     */
    @Deprecated
    public ClientRequest getAdRes(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null) {
            if (params.containsKey("requestId")) {
                requestId = params.get("requestId");
            }
        } else {
            // Created only when params is null, so the "fileId" put below always has a map.
            params = new HashMap<>();
        }
        // Writes into the caller's own map when one was passed, overwriting any existing "fileId"
        // entry.
        params.put("fileId", path);
        LogUtils.d("getAdRes");
        ApiRequest request = new IrRequestBuilder()
                .setImagePath("")
                .apiType(1013)
                .timeout(timeout)
                .callback(callback)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Queues a config-refresh request when the stored IR config sync time is old; this method only
     * reads that time and never writes it.
     */
    private void maybeUpdateConfig() {
        long updateConfigTime = ConfigManager.getInstance().getIrConfigSyncTime();
        LogUtils.d("updateConfigTime = " + updateConfigTime);
        // A sync time of 0 is treated as "never synced", and no refresh is sent in that case.
        if (updateConfigTime == 0) {
            LogUtils.d("get config time is 0, not init yet!");
        } else if (System.currentTimeMillis() - updateConfigTime >= 72 * 60 * 60 * 1000) {
            // The elapsed-time test compares against 72 * 60 * 60 * 1000 = 259,200,000 ms, which
            // fits in an int. Example: a sync 80 hours ago gives 288,000,000 ms and triggers a
            // refresh; one 10 hours ago gives 36,000,000 ms and does not.
            LogUtils.d("update config");
            // The refresh request uses apiType 99, an empty image path, a fixed timeout of 10 *
            // 1000 (10000) and the no-op callback, so nothing reports back to the caller.
            ApiRequest request = new IrRequestBuilder()
                    .setImagePath("")
                    .apiType(99)
                    .timeout(10 * 1000)
                    .callback(sFakeCallback)
                    .build();
            mIRProcessor.process(request);
        }
    }

    /**
     * Forwards with a null response Handler.
     */
    public ClientRequest smartPetFood(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return smartPetFood(path,callback,null,timeout,params);
    }

    /**
     * Path-based request with apiType 1019 through IrRequestBuilder.
     */
    public ClientRequest smartPetFood(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1019)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart forwarding with a null Handler.
     */
    public ClientRequest smartPetFood(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return smartPetFood(bitmap,callback,null,timeout,params);
    }

    /**
     * Bitmap version of apiType 1019.
     */
    public ClientRequest smartPetFood(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1019)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Forwards with a null response Handler.
     */
    @Deprecated
    public ClientRequest garbageRecognition(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return garbageRecognition(path,callback,null,timeout,params);
    }

    /**
     * Path-based request with apiType 1020.
     */
    @Deprecated
    public ClientRequest garbageRecognition(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1020)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart forwarding with a null Handler.
     */
    @Deprecated
    public ClientRequest garbageRecognition(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return garbageRecognition(bitmap,callback,null,timeout,params);
    }

    /**
     * Bitmap version of apiType 1020.
     */
    @Deprecated
    public ClientRequest garbageRecognition(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1020)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Forwards with a null response Handler.
     */
    @Deprecated
    public ClientRequest fileOcr(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return fileOcr(path,callback,null,timeout,params);
    }

    /**
     * Path-based request with apiType 1021.
     */
    @Deprecated
    public ClientRequest fileOcr(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath(path)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1021)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap counterpart forwarding with a null Handler.
     */
    @Deprecated
    public ClientRequest fileOcr(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return fileOcr(bitmap,callback,null,timeout,params);
    }

    /**
     * Bitmap version of apiType 1021.
     */
    @Deprecated
    public ClientRequest fileOcr(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1021)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Transforms params with Utils.buildParmasWithDataVer and reuses the deprecated path overload
     * of apiType 1020.
     */
    public ClientRequest garbageRecognitionV2(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        return garbageRecognition(path,callback,responseHandler, timeout,
                Utils.buildParmasWithDataVer(params));
    }

    /**
     * Bitmap counterpart of the V2 method for apiType 1020.
     */
    public ClientRequest garbageRecognitionV2(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        return garbageRecognition(bitmap,callback,responseHandler, timeout,
                Utils.buildParmasWithDataVer(params));
    }

    /**
     * Transforms params and reuses the deprecated path overload of apiType 1021.
     */
    public ClientRequest fileOcrV2(String path, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        return fileOcr(path,callback,responseHandler,timeout,Utils.buildParmasWithDataVer(params));
    }

    /**
     * Bitmap counterpart of the V2 method for apiType 1021.
     */
    public ClientRequest fileOcrV2(Bitmap bitmap, final AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String, String> params) {
        return fileOcr(bitmap,callback,responseHandler,timeout,Utils.buildParmasWithDataVer(params));
    }

    /**
     * Forwards with a null response Handler.
     */
    @Deprecated
    public ClientRequest text2DocxFile(String text, final AISdkApiCallback callback, long timeout, Map<String, String> params){
        return text2DocxFile(text, callback, null, timeout, params);
    }

    /**
     * The text is the payload: it goes in through setExtra, while the image path is left empty.
     * The request is tagged apiType 1022.
     */
    @Deprecated
    public ClientRequest text2DocxFile(String text, final AISdkApiCallback callback, Handler responseHandler,long timeout, Map<String, String> params){
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setImagePath("")
                .setExtra(text)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1022)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }


    /**
     * Forwards with a null response Handler.
     */
    public ClientRequest transform2File(@NonNull Map<String, String> params, @NonNull AISdkApiCallback callback, long timeout){
        return transform2File(params,callback,null,timeout);
    }

    public ClientRequest  transform2File(@NonNull Map<String, String> params, AISdkApiCallback callback, Handler responseHandler, long timeout){
        // A null params map is reported synchronously as 300 with apiType 1023 and returns null;
        // the callback is invoked directly, so it must be non-null on this path.
        if (params == null){
            callback.onAiResult(300,1023);
            return null;
        }
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        // No image input: the request is built from an empty image path plus params, tagged
        // apiType 1023.
        ApiRequest request = new IrRequestBuilder()
                .setImagePath("")
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1023)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Takes Object-valued multiParams instead of String params; a null map is reported
     * synchronously as 300 with apiType 1024 and returns null.
     */
    public ClientRequest  transform2FileV2(@NonNull Map<String, Object> multiParams, AISdkApiCallback callback, Handler responseHandler, long timeout){
        if (multiParams == null){
            callback.onAiResult(300,1024);
            return null;
        }
        String requestId = null;
        // The "requestId" value must be a String or null; any other type makes this cast throw
        // ClassCastException before a request is built.
        if (multiParams != null && multiParams.containsKey("requestId")) {
            requestId = (String)multiParams.get("requestId");
        }
        // The map goes to the builder through multiParams rather than params, with an empty image
        // path and apiType 1024.
        ApiRequest request = new IrRequestBuilder()
                .setImagePath("")
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1024)
                .timeout(timeout)
                .multiParams(multiParams)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Bitmap-only request with apiType 1025; there is no short overload, so the caller passes the
     * Handler (or null) directly.
     */
    public ClientRequest uploadPptImg(Bitmap bitmap, AISdkApiCallback callback, Handler responseHandler, long timeout, Map<String,String> params){
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = new IrRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .responseHandler(responseHandler)
                .apiType(1025)
                .timeout(timeout)
                .params(params)
                .build();
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * The only public path entry point for apiType 1902: it always uses mode 1 and no Handler.
     */
    public ClientRequest osOcr(String path, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return osOcr(path, callback, 1, null, timeout, params);
    }

    /**
     * Private, so it is reached only from the public overload above, which always passes mode 1;
     * the normalisation below keeps it to 1 or 2 in any case.
     */
    private ClientRequest osOcr(String path, final AISdkApiCallback callback, int mode, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = null;
        // Same rule as ocr: anything other than 1 or 2 becomes 1, so the switch always builds a
        // request.
        if (mode != 2
                && mode != 1) {
            mode = 1;
        }
        switch (mode) {
            case 1:
            case 2:
                request = new OcrRequestBuilder()
                        .setImagePath(path)
                        .callback(callback)
                        .setMode(mode)
                        .responseHandler(responseHandler)
                        .apiType(1902)
                        .timeout(timeout)
                        .params(params)
                        .build();
                break;
        }
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Public Bitmap entry point for apiType 1902, fixed to mode 1 with no Handler.
     */
    public ClientRequest osOcr(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, String> params) {
        return osOcr(bitmap, callback, 1, null, timeout, params);
    }

    /**
     * Private Bitmap counterpart reached only through the public overload; it uses the same OCR
     * builder and apiType 1902.
     */
    private ClientRequest osOcr(Bitmap bitmap, final AISdkApiCallback callback, int mode, Handler responseHandler, long timeout, Map<String, String> params) {
        String requestId = null;
        if (params != null && params.containsKey("requestId")) {
            requestId = params.get("requestId");
        }
        ApiRequest request = null;
        if (mode != 2
                && mode != 1) {
            mode = 1;
        }
        switch (mode) {
            case 1:
            case 2:
                request = new OcrRequestBuilder()
                        .setBitmap(bitmap)
                        .callback(callback)
                        .setMode(mode)
                        .responseHandler(responseHandler)
                        .apiType(1902)
                        .timeout(timeout)
                        .params(params)
                        .build();
                break;
        }
        if (request != null && !TextUtils.isEmpty(requestId)) {
            request.setRequestId(requestId);
        }
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * A null bitmap is reported synchronously as 300 with apiType 1027 and returns null;
     * multiParams may be null and is passed to the builder as given. There is no requestId
     * override here.
     */
    public ClientRequest docDetect(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, Object> multiParams) {
        if (bitmap == null) {
            callback.onAiResult(300, 1027);
            return null;
        }
        ApiRequest request = new LocalModelRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .multiParams(multiParams)
                .apiType(1027)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Both the bitmap and multiParams are required; a null in either is reported synchronously as
     * 300 with apiType 1028 and returns null.
     */
    public ClientRequest docRectify(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, Object> multiParams) {
        if (bitmap == null || multiParams == null) {
            callback.onAiResult(300, 1028);
            return null;
        }
        ApiRequest request = new LocalModelRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .multiParams(multiParams)
                .apiType(1028)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }

    /**
     * Like docDetect, only the bitmap is required; a null bitmap is reported as 300 with apiType
     * 1029.
     */
    public ClientRequest docDetectAndRectify(Bitmap bitmap, final AISdkApiCallback callback, long timeout, Map<String, Object> multiParams) {
        if (bitmap == null) {
            callback.onAiResult(300, 1029);
            return null;
        }
        ApiRequest request = new LocalModelRequestBuilder()
                .setBitmap(bitmap)
                .callback(callback)
                .multiParams(multiParams)
                .apiType(1029)
                .timeout(timeout)
                .build();
        mIRProcessor.process(request);
        return new ClientRequest(request);
    }


    /**
     * Static and independent of any IRFrame instance; it only asks the OfflineIrManager singleton
     * to start binding.
     */
    public static void bindService(){
        OfflineIrManager.getInstance().startBindService();
    }

    /**
     * Static counterpart that asks the same OfflineIrManager singleton to stop binding.
     */
    public static void unbindService(){
        OfflineIrManager.getInstance().stopBindService();
    }
}
