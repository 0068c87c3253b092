/*
 * Routes offline vision requests to a remote IVisionService over Binder. These are document
 * detection and rectification of a Bitmap, file- or text-based OCR, picture analysis, question,
 * classification and mdl requests, and the loadMdl and clearMdl control events. dispatch validates
 * each request and either sends it at once, when a bound and ready service exists, or queues a
 * BaseCommand while a connection is made. dispatchToService then picks one of three send paths.
 * Text and file requests carry a serial from increaseSerial and are answered through onResult as
 * JSON. Document requests register the id found in their built VisionInfo and are answered through
 * onVisionResult with a JSON header plus an optional Bitmap.
 */
package com.vivo.aisdk.ir.service;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.ir.vision.VisionDataParser;
import com.vivo.aisdk.service.AbsConnection;
import com.vivo.aisdk.service.BaseCommand;
import com.vivo.aisdk.service.IOperation;
import com.vivo.aisdk.support.HttpParamsUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aiservice.cv.IVisionCallback;
import com.vivo.aiservice.cv.IVisionService;
import com.vivo.aiservice.cv.VisionInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class IrVisionConnection extends AbsConnection<Request> implements IOperation {
    /**
     * Remote proxy, non-null only between onServiceConnected and a disconnect or onDestroy;
     * dispatch sends only while it is non-null and isServiceReady is set.
     */
    private IVisionService service;
    private JsonCompatibilityHelper jsonHelper = new JsonCompatibilityHelper();

    /**
     * One callback object, registered on connect and passed with every request, carrying JSON
     * replies, the readiness signal, and VisionInfo replies for document operations.
     */
    private IVisionCallback callback = new IVisionCallback.Stub() {
        // Answers text and file requests: finds the Request for msgId, ignores the reply if that
        // request was cancelled, and decodes the JSON text. A decode that throws or returns null
        // becomes onError(400); anything else goes to onSuccess.
        @Override
        public void onResult(String result, int msgId) throws RemoteException {
            Request listener = decreaseSerial(msgId);
            LogUtils.d("onJsonResult " + result + ", serial = " + msgId + ", listener = " + listener);
            if (listener != null) {
                if (listener.isCancel()) {
                    return;
                }

                Object response = null;
                try {
                    LogUtils.d("onJsonResult doDecode");
                    response = jsonHelper.doDecode(result);
                } catch (Exception e) {
                    LogUtils.e("onJsonResult decode error " + e);
                    e.printStackTrace();
                }

                if (response == null) {
                    LogUtils.i("offline response result is null");
                    listener.onError(400);
                } else {
                    listener.onSuccess(response);
                }
            }

            LogUtils.d("connection onJsonResult");
        }

        // dispatch sends directly only when isServiceReady is set; this hook hands the service's
        // completion signal to serviceReady in the base class.
        @Override
        public void onComplete() throws RemoteException {
            serviceReady();
        }

        // Answers document requests. The VisionInfo text is JSON with an id that resolves the
        // Request, a code where 0 means success, and a type that selects how the answer is read.
        @Override
        public void onVisionResult(VisionInfo result, String errMsg) throws RemoteException {
            // A null VisionInfo carries no id, so no listener can be found and the reply is only
            // logged.
            if (result == null) {
                LogUtils.i("offline response result is null");
            } else {
                LogUtils.d("onVisionResult result.info: " + result.getText());
                try {
                    JSONObject respJson = new JSONObject(result.getText());
                    // optInt and optString give 0 and an empty string for missing keys, so a reply
                    // without a code counts as success and one without a type takes the bitmap
                    // branch.
                    int id = respJson.optInt("id");
                    int errnoCode = respJson.optInt("code");
                    String type = respJson.optString("type");
                    Request listener = decreaseSerial(id);
                    if (listener == null) {
                        LogUtils.i("onVisionResult no listener for id = " + id);
                        return;
                    }
                    // For docDetect the answer is the data string: code 0 with non-empty data
                    // gives onSuccess(String), empty data gives 404, and a non-zero code gives
                    // 400.
                    if ("docDetect".equals(type)) {
                        if (errnoCode == 0) {
                            String resultData = respJson.optString("data");
                            if (TextUtils.isEmpty(resultData)) {
                                listener.onError(404);
                            } else {
                                listener.onSuccess(resultData);
                            }
                        } else {
                            LogUtils.i("offline response result errorCode: " + errnoCode);
                            listener.onError(400);
                        }
                    } else {
                        // For every other type the bitmap is checked before the code, so a missing
                        // bitmap gives 404 even when the code is non-zero. Otherwise code 0 gives
                        // onSuccess(Bitmap) and any other code gives 400.
                        Bitmap resultBitmap = result.getBitmap();
                        if (resultBitmap == null) {
                            LogUtils.i("offline response result bitmap null ");
                            listener.onError(404);
                            return;
                        }
                        if (errnoCode == 0) {
                            listener.onSuccess(resultBitmap);
                        } else {
                            LogUtils.i("offline response result errorCode: " + errnoCode);
                            listener.onError(400);
                        }
                    }
                } catch (JSONException e) {
                    // Text that is not valid JSON is only logged, and no listener is notified.
                    LogUtils.d("onVisionResult JSONException: " + e);
                }
            }
        }
    };

    /**
     * IOperation entry point; the cast means a non-Request argument throws ClassCastException here
     * instead of producing a status code.
     */
    @Override
    public int ipcOperation(Object r, String operation) {
        return dispatch((Request) r, operation);
    }


    /**
     * Clearing service after the base class handles the disconnect makes later dispatch calls
     * queue or fail instead of sending.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        super.onServiceDisconnected(componentName);
        service = null;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A null binder leaves service null and skips the base class handling, so dispatch still
        // sees no service.
        if (iBinder == null) {
            return;
        }

        service = IVisionService.Stub.asInterface(iBinder);
        // The callback is registered before super.onServiceConnected so it is in place when the
        // base class reacts; a failure is only printed and the connection still proceeds.
        try {
            service.registerCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.onServiceConnected(componentName, iBinder);
    }

    /**
     * Unregisters the callback while the proxy still exists, then drops it; a RemoteException is
     * logged and teardown continues.
     */
    @Override
    protected void onDestroy() throws Exception {
        if (service != null) {
            try {
                service.unregisterCallback(callback);
            } catch (RemoteException e) {
                LogUtils.e("unregister error! " + e);
            }
        }
        service = null;
        super.onDestroy();
    }

    /**
     * Minimum service version that dispatch demands: 1000 when overseas, otherwise 2000, so a
     * reported version of 1500 gets -6 only outside the overseas case.
     */
    @Override
    protected int getReqServiceVersion() {
        return HttpParamsUtils.isOverseas() ? 1000 : 2000;
    }

    /**
     * Status codes, checked in this order: -1 for an unsupported operation, -6 for a low service
     * version, -5 when mKeeper reports no service, -1 for a null listener or bad payload, 3 for a
     * cancelled request, 2 when queued, -2 when no connection will be made, otherwise the result
     * of dispatchToService.
     */
    public int dispatch(Request listener, String optType) {
        int errorCode = -1;

        if (!isSupportedOperation(optType)) {
            return errorCode;
        }

        if (SdkGlobalHolder.getInstance().getServiceVersion() < getReqServiceVersion()) {
            return -6;
        }

        if (!mKeeper.isServeExist()) {
            return -5;
        }

        // Built before validation so the pending branch has a command to queue; no other path uses
        // it.
        BaseCommand<Request> op = new BaseCommand<>(this, listener, optType);

        if (listener == null || !hasValidParams(optType, listener)) {
            return errorCode;
        }

        // A bound but not yet ready service still takes the pending branch, because sending needs
        // both the proxy and the ready flag.
        if (service != null && isServiceReady.get()) {
            if (listener.isCancel()) {
                return 3;
            }

            errorCode = dispatchToService(listener, optType);
        } else {
            // mKeeper decides whether a connection attempt should be made; if so the request waits
            // in mPendingList and the caller gets 2.
            if (mKeeper.needConnect()) {
                mPendingList.addPending(listener, op);
                errorCode = 2;
            } else {
                return -2;
            }
        }

        return errorCode;
    }


    /**
     * Three paths. Document operations go to sendVisionRequest; loadMdl and clearMdl go out
     * through sendEvent with the String in data[0] or null and return 1000 without a serial;
     * everything else goes to sendToService. An exception on any path is logged and becomes -3.
     */
    private int dispatchToService(Request listener, String operation) {
        int errorCode;
        if (isDocOperation(operation)) {
            try {
                errorCode = sendVisionRequest(listener, operation);
            } catch (Exception e) {
                LogUtils.e("visionIpc error! " + e);
                errorCode = -3;
            }
        } else if (isMdlControlOp(operation)) {
            try {
                Object[] data = listener.getData();
                String xml = null;
                if (data != null && data.length > 0 && data[0] != null && data[0] instanceof String) {
                    xml = (String) data[0];
                }
                service.sendEvent(xml, operation);
                errorCode = 1000;
            } catch (Exception e) {
                LogUtils.e("ipc error! " + e);
                errorCode = -3;
            }
        } else {
            try {
                errorCode = sendToService(listener, operation);
            } catch (Exception e) {
                LogUtils.e("ipc error! " + e);
                errorCode = -3;
            }
        }
        return errorCode;
    }

    /**
     * Selects the Bitmap-based sendVisionRequest path; IrConnection accepts none of these three
     * names.
     */
    private boolean isDocOperation(String optType) {
        boolean result;
        switch (optType) {
            case "docDetect":
            case "docRectify":
            case "docDetectAndRectify":
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    //doc detect & rectify
    private int sendVisionRequest(Request listener, String operation) throws RemoteException {
        // data[0] must be a Bitmap, otherwise -1, so a String or file descriptor that passed
        // hasValidParams is rejected here. If data[1] is a Map it is passed to VisionDataParser as
        // extra arguments, otherwise null is passed. A null VisionInfo also gives -1.
        LogUtils.d("visionIpc optType:" + operation);
        Bitmap bitmap = null;
        Object[] data = listener.getData();
        if (data != null && data.length > 0 && data[0] != null && data[0] instanceof Bitmap) {
            bitmap = (Bitmap) data[0];
        }

        if (bitmap == null) {
            return -1;
        }

        Map args = null;
        if (data != null && data.length > 1 && data[1] != null && data[1] instanceof Map) {
            args = (Map) data[1];
        }
        VisionInfo visionInfo = VisionDataParser.buildVisionInfo(bitmap, operation, args);
        if (visionInfo == null) {
            return -1;
        }

        // The id is read back from the built VisionInfo text and registered with the listener, so
        // onVisionResult can resolve the reply by the same id. A missing id registers 0, and text
        // that is not JSON still lets the request be sent with nothing registered.
        try {
            JSONObject infoJson = new JSONObject(visionInfo.getText());
            int id = infoJson.optInt("id");
            increaseSerial(listener, id);
            LogUtils.d("request id = " + id);
        } catch (JSONException e) {
            LogUtils.d("get request id error " + e);
        }

        // Any result of recognize is ignored; 1000 only means the request was handed to the
        // service, with the answer expected through the callback.
        service.recognize(visionInfo, null, callback);
        return 1000;
    }

    /**
     * A ParcelFileDescriptor in data[0] goes to processFile, with data[1] and data[2] unboxed as
     * width and height when there are at least three entries, else 0 and 0. A String is wrapped by
     * VisionDataParser.buildData into a VisionInfo and sent with process. With neither, -1 is
     * returned before any serial is taken.
     */
    private int sendToService(Request listener, String operation) throws RemoteException {
        int errorCode = 0;

        Object[] data = listener.getData();
        ParcelFileDescriptor fd = null;
        String xml = null;
        if (data != null && data.length > 0 && data[0] != null) {
            if (data[0] instanceof ParcelFileDescriptor) {
                fd = (ParcelFileDescriptor) data[0];
            }
            if (data[0] instanceof String) {
                xml = (String) data[0];
            }
        }

        if (fd != null || xml != null) {
            // The serial is taken only after a payload is confirmed and is sent along, so the
            // msgId in onResult can be resolved back to this listener.
            int serial = increaseSerial(listener);
            LogUtils.d("serial = " + serial);


            // Each non-document data operation accepted by hasValidParams has a case here, and all
            // four blocks behave alike; an unmatched name would leave the status at 0.
            switch (operation) {
                case "picAnalysis": {
                    if (fd != null) {
                        int originWidth = 0;
                        int originHeight = 0;
                        if (data.length > 2) {
                            originWidth = (int) data[1];
                            originHeight = (int) data[2];
                        }
                        errorCode = service.processFile(fd, originWidth, originHeight, operation, callback, serial);
                    } else {
                        VisionInfo visionInfo = new VisionInfo(VisionDataParser.buildData(xml));
                        errorCode = service.process(visionInfo, operation, callback, serial);
                    }
                    break;
                }
                case "ocr":
                case "question": {
                    if (fd != null) {
                        int originWidth = 0;
                        int originHeight = 0;
                        if (data.length > 2) {
                            originWidth = (int) data[1];
                            originHeight = (int) data[2];
                        }
                        errorCode = service.processFile(fd, originWidth, originHeight, operation, callback, serial);
                    } else {
                        VisionInfo visionInfo = new VisionInfo(VisionDataParser.buildData(xml));
                        errorCode = service.process(visionInfo, operation, callback, serial);
                    }
                    break;
                }
                case "imageClassify": {
                    if (fd != null) {
                        int originWidth = 0;
                        int originHeight = 0;
                        if (data.length > 2) {
                            originWidth = (int) data[1];
                            originHeight = (int) data[2];
                        }
                        errorCode = service.processFile(fd, originWidth, originHeight, operation, callback, serial);
                    } else {
                        VisionInfo visionInfo = new VisionInfo(VisionDataParser.buildData(xml));
                        errorCode = service.process(visionInfo, operation, callback, serial);
                    }
                    break;
                }
                case "mdl": {
                    if (fd != null) {
                        int originWidth = 0;
                        int originHeight = 0;
                        if (data.length > 2) {
                            originWidth = (int) data[1];
                            originHeight = (int) data[2];
                        }
                        errorCode = service.processFile(fd, originWidth, originHeight, operation, callback, serial);
                    } else {
                        VisionInfo visionInfo = new VisionInfo(VisionDataParser.buildData(xml));
                        errorCode = service.process(visionInfo, operation, callback, serial);
                    }
                    break;
                }
            }
        } else {
            errorCode = -1;
        }
        return errorCode;
    }


    /**
     * Every data operation, document ones included, accepts a Bitmap, a ParcelFileDescriptor or a
     * non-empty String in data[0]; the send path narrows the type later. For example, docRectify
     * with a non-empty String passes here and then returns -1 from sendVisionRequest.
     */
    private boolean hasValidParams(String optType, Request listener) {
        boolean errorCode = false;
        switch (optType) {
            case "loadMdl":
            case "clearMdl": {
                errorCode = true;
                break;
            }
            case "docDetect":
            case "docRectify":
            case "docDetectAndRectify":
            case "picAnalysis":
            case "ocr":
            case "question":
            case "imageClassify":
            case "mdl": {
                Object[] data = listener.getData();
                if (data != null && data.length > 0 && data[0] != null) {
                    if (data[0] instanceof Bitmap) {
                        errorCode = true;
                    } else if (data[0] instanceof ParcelFileDescriptor) {
                        errorCode = true;
                    } else if (data[0] instanceof String) {
                        errorCode = !TextUtils.isEmpty((String) data[0]);
                    }
                }
                break;
            }
            default:
                break;
        }
        return errorCode;
    }

    /**
     * Ten accepted names; anything else makes dispatch return -1 before the version check.
     */
    private boolean isSupportedOperation(String optType) {
        boolean result;
        switch (optType) {
            case "docDetect":
            case "docRectify":
            case "docDetectAndRectify":
            case "picAnalysis":
            case "ocr":
            case "question":
            case "mdl":
            case "loadMdl":
            case "clearMdl":
            case "imageClassify": {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    private boolean isMdlControlOp(String optType) {
        boolean result;
        switch (optType) {
            case "loadMdl":
            case "clearMdl": {
                result = true;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Binds to the CV service action, not the IR one; OfflineIrManager passes the same string as
     * ACTION_CV_SERVICE to init.
     */
    @Override
    public String getDefaultAction() {
        return "vivo.intent.action.AI_CV_SERVICE";
    }

    @Override
    public String getDefaultPackage() {
        return "com.vivo.aiservice";
    }

    @Override
    protected String getName() {
        return "IRConnectionV2";
    }
}
