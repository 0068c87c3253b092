/*
 * Binds to the newer offline NLP service and serves requests in three ways: asynchronous text or
 * Bundle calls answered through a binder callback, a blocking Bundle query, and a blocking
 * list-returning segmentation call. Asynchronous requests follow the same path as in
 * NlpConnection. The difference is that dispatch picks the Bundle route by the request's API type,
 * and the callback's onJsonResult or onResult settles the request found by its serial. The
 * blocking methods parseTextSync and parseTextFast wait on lock, with growing time-outs from
 * retryDelays, until onServiceReady wakes them or about five seconds pass. onServiceConnected
 * registers the shared callback and onDestroy unregisters it.
 */
package com.vivo.aisdk.nlp.offline;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiservice.nlp.NlpRequest;
import com.vivo.aiservice.nlp.NlpResponse;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.model.ApiResult;
import com.vivo.aisdk.nlp.bean.v2.NlpBeanUtils;
import com.vivo.aisdk.nlp.bean.v2.SegmentResult;
import com.vivo.aisdk.service.AbsConnection;
import com.vivo.aisdk.service.BaseCommand;
import com.vivo.aisdk.service.IOperation;
import com.vivo.aisdk.support.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONException;

class NlpConnectionV2 extends AbsConnection<Request> implements IOperation {
    private JsonCompatibilityHelper jsonHelper = new JsonCompatibilityHelper();
    private NlpRequest nlpService;
    /**
     * This monitor is shared by the blocking callers, which wait on it, and by onServiceReady,
     * which wakes them.
     */
    private final Object lock = new Object();
    // successive wait intervals while waiting for the service to become ready
    long[] retryDelays = new long[]{200, 500, 1000, 1500, 2000, 2500};

    /**
     * Shared by every asynchronous request and registered with the service on connect. It settles
     * requests both from JSON strings and from result Bundles.
     */
    private NlpResponse responseCallback = new NlpResponse.NlpResponseStub() {

        @Override
        public void onJsonResult(String output, int serial) throws RemoteException {
            // Handled as in the legacy callback: the request for the serial is looked up, and a
            // decode failure or a null decode becomes onError(400).
            Request response = decreaseSerial(serial);
            if (response != null) {
                Object object = null;
                try {
                    object = jsonHelper.doDecode(output);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                if (object == null) {
                    LogUtils.i("offline response result is null");
                    response.onError(400);
                } else {
                    response.onSuccess(object);
                }
            }
            LogUtils.d("connection onJsonResult");
        }

        @Override
        public void onServiceReady() throws RemoteException {
            serviceReady();

            // notifyAll has to be called while holding lock. It wakes every thread blocked in
            // parseTextSync or parseTextFast at once, instead of letting them sleep out their
            // current interval.
            synchronized (lock) {
                try {
                    lock.notifyAll();
                } catch (Exception e) {
                    LogUtils.e("notify error ! " + e);
                }
            }
        }

        @Override
        public void onResult(Bundle outputBundle, int serial) throws RemoteException {
            // Settles the request for the serial from a result Bundle. A null Bundle gives
            // onError(404), a code of 0 gives the Bundle converted to a JSON string, and any other
            // code gives onError(400).
            Request nlpRequest = decreaseSerial(serial);
            if (nlpRequest != null) {
                if (outputBundle == null) {
                    LogUtils.i("offline response result is null");
                    nlpRequest.onError(404);
                } else {
                    // Bundle.getInt returns 0 for a missing key, so a Bundle without a code entry
                    // counts as success.
                    int code = outputBundle.getInt("code");
                    String msg = outputBundle.getString("msg");
                    if (code == 0) {
                        String jsonString = NlpBeanUtils.bundleToJsonString(outputBundle);
                        LogUtils.d("onResult, resultJson: " + jsonString);
                        nlpRequest.onSuccess(jsonString);
                    } else {
                        LogUtils.i("onResult,code:" + code + ",msg:" + msg);
                        nlpRequest.onError(400);
                    }
                }
            }
            LogUtils.d("connection onResult");
        }
    };

    @Override
    public int ipcOperation(Object data, String action) {
        return dispatch((Request) data, action);
    }

    /**
     * Makes the same checks and returns the same status codes as NlpConnection.dispatch, except
     * that once the service is ready the API type chooses between the Bundle and the text route.
     * For example, a request with apiType 2012 goes to sendBundleRequest. It fails there with -1
     * if its second data item is not a Bundle, even though a String first item let it pass
     * hasValidInput.
     */
    public int dispatch(Request request, String action) {
        if (!isSupportedAction(action)) {
            return -1;
        }

        if (!mKeeper.isServeExist()) {
            return -5;
        }

        BaseCommand command = new BaseCommand(this, request, action);
        if (request == null || !hasValidInput(action, request)) {
            return -1;
        }

        // Sending needs both a bound proxy and the ready flag. Otherwise the command is queued
        // with the request when a connection is wanted.
        if (nlpService == null || !isServiceReady.get()) {
            if (mKeeper.needConnect()) {
                mPendingList.addPending(request, command);
                return 2;
            } else {
                return -2;
            }
        }

        // 某些Api已经取消
        if (request.isCancel()) {
            return 3;
        }

        if (isBundleApiType(request.getApiType())) {
            return sendBundleRequest(request, action);
        }

        return sendTextRequest(request, action);
    }


    /**
     * As in the legacy connection, an empty string is refused with -1 before a serial is taken.
     * Otherwise the service's return value, or -3 on an exception, is passed back.
     */
    private int sendTextRequest(Request request, String option) {
        Object[] requestData = request.getData();
        String text = null;

        if (requestData != null && requestData.length > 0 && requestData[0] != null
                && requestData[0] instanceof String) {
            text = (String) requestData[0];
        }

        if (TextUtils.isEmpty(text)) {
            return -1;
        }

        int serial = increaseSerial(request);
        try {
            return nlpService.request(text, option, responseCallback, serial);
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
    }


    /**
     * Sends the second data item as a Bundle after NlpBeanUtils.prepareBundle has adjusted it for
     * the option. execute returns nothing, so a call that does not throw reports 1, and the
     * outcome comes later through the callback with this serial.
     */
    public int sendBundleRequest(Request request, String option) {
        Object[] requestData = request.getData();
        Bundle bundleParams = null;

        if (requestData != null && requestData.length > 1 && requestData[1] != null
                && requestData[1] instanceof Bundle) {
            bundleParams = (Bundle) requestData[1];
            NlpBeanUtils.prepareBundle(bundleParams, option);
        }

        if (bundleParams == null) {
            LogUtils.d("parseTextASync, bundle is null");
            return -1;
        }

        LogUtils.d("parseTextASync, bundleParams: " + bundleParams.toString());

        // The serial is taken only once a Bundle is in hand, so a -1 return registers nothing.
        int serial = increaseSerial(request);
        try {
            nlpService.execute(bundleParams, responseCallback, serial);
            return 1;
        } catch (Exception e) {
            LogUtils.e("parseTextAsync, exception: " + e.toString());
            return -3;
        }
    }

    /**
     * Blocking Bundle query, run on the caller's thread, that can hold it for several seconds. It
     * returns 400 when the service app is absent, 300 for a null or empty Bundle, and 402 if the
     * service is not ready in time. It returns 404 when the query throws or returns null, and
     * otherwise an ApiResult built from the returned Bundle.
     */
    public ApiResult parseTextSync(Bundle inputBundle) {
        if (!mKeeper.isServeExist()) {
            return new ApiResult(400, "Server app not exist");
        }
        ApiResult apiResult;
        // A Bundle with no keys is treated like null and refused with 300 before any waiting.
        boolean checkServer = inputBundle != null && (!inputBundle.keySet().isEmpty());
        if (!checkServer) {
            return new ApiResult(300, "Bundle params is null!");
        } else {
            long startTime = System.currentTimeMillis();
            // The wait is skipped when the service is already ready. Otherwise lock is held from
            // the ready check to the wait, and onServiceReady needs lock to notify, so its
            // notifyAll cannot fall between the check and the wait.
            if (responseCallback == null || !isServiceReady.get()) {
                LogUtils.d("parseTextSync, wait service ready");
                synchronized (lock) {
                    int retryCount = 0;
                    while (!isServiceReady.get()) {
                        // The wait stops after about five seconds or after all six intervals. If
                        // every wait runs its full length, waits of 200, 500, 1000, 1500 and 2000
                        // ms bring the elapsed time to 5200 ms, so the check before the sixth wait
                        // returns the 402 timeout. The 2500 ms slot is reached only if earlier
                        // waits end early.
                        if ((System.currentTimeMillis() - startTime) > 5000L || retryCount > retryDelays.length - 1) {
                            apiResult = new ApiResult(402, "timeout!");
                            return apiResult;
                        }
                        try {
                            // An interrupt is logged and its flag restored, so each wait left
                            // throws at once and the tries run out quickly, giving the timeout
                            // result.
                            lock.wait(retryDelays[retryCount]);
                        } catch (InterruptedException e) {
                            LogUtils.e("parseTextSync, InterruptedException:" + e.toString());
                            Thread.currentThread().interrupt();
                        }
                        // The count rises on every wake-up, including a notify, so each pass moves
                        // to the next, longer interval.
                        retryCount++;
                    }
                }
            }
        }

        LogUtils.d("parseTextSync, isServiceReady true");
        Bundle outputBundle = null;

        try {
            // A thrown exception is only logged and falls into the 404 result below.
            outputBundle = nlpService.query(inputBundle);
        } catch (Exception e) {
            LogUtils.d("parseTextSync, service result error: " + e.toString());
        }

        if (outputBundle == null) {
            apiResult = new ApiResult(404, "service result null!");
        } else {
            apiResult = new ApiResult(outputBundle);
        }
        return apiResult;
    }


    /**
     * Blocking segmentation call that returns a SegmentResult. It gives 400 when the service app
     * is absent, 300 for null or empty input, 402 after the same bounded wait as parseTextSync,
     * and otherwise 200 or 400 depending on the service's code.
     */
    public SegmentResult parseTextFast(String input, String dictName, String options, String extraInfo) {
        if (!mKeeper.isServeExist()) {
            return new SegmentResult(400, "Server app not exist", null);
        }

        if (TextUtils.isEmpty(input)) {
            return new SegmentResult(300, "input data is null!", null);
        }

        long startTime = System.currentTimeMillis();

        // The wait is bounded as in parseTextSync: at most six waits on lock and about five
        // seconds in all before 402.
        if (responseCallback == null || !isServiceReady.get()) {
            LogUtils.d("parseTextFast, wait service ready");
            synchronized (lock) {
                int retryCount = 0;
                while (!isServiceReady.get()) {
                    if ((System.currentTimeMillis() - startTime) > 5000L || retryCount > retryDelays.length - 1) {
                        return new SegmentResult(402, "timeout!", null);
                    }
                    try {
                        lock.wait(retryDelays[retryCount]);
                    } catch (InterruptedException e) {
                        LogUtils.e("parseTextFast, InterruptedException:" + e.toString());
                        Thread.currentThread().interrupt();
                    }
                    retryCount++;
                }
            }
        }

        LogUtils.d("parseTextFast, isServiceReady true");

        int code = -1;
        // The SDK app id and the calling app's package are sent along. With no global context, the
        // package is an empty string.
        String pkgName = SdkGlobalHolder.getInstance().getAppId();
        String callerPkg = (FbeCompat.getGlobalContext() == null) ? "" : FbeCompat.getGlobalContext().getPackageName();
        ArrayList<String> encoded = new ArrayList<String>();
        SegmentResult segmentResult = new SegmentResult();

        try {
            // If requestList throws, code keeps its starting value of -1.
            code = nlpService.requestList(input, pkgName, callerPkg, dictName, options, extraInfo, encoded);
        } catch (Exception e) {
            LogUtils.d("parseTextFast, service result error: " + e.toString());
        }

        // Only a service code of 0 counts as success. For example, a return of 7 becomes code 400
        // with the message "service error 7", and an exception gives "service error -1". The list
        // is attached as data in every case.
        segmentResult.setCode(code == 0 ? 200 : 400);
        segmentResult.setMessage(code == 0 ? "success" : "service error " + code);
        segmentResult.setData(encoded);

        return segmentResult;
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        // Dropping the proxy makes dispatch queue or refuse requests until a new connection
        // arrives.
        nlpService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        LogUtils.d("NLPConnectionV2, onServiceConnected ");

        if (service == null) {
            return;
        }

        // The proxy is stored and the callback registered before super.onServiceConnected runs. A
        // failed registration is only printed.
        nlpService = NlpRequest.NlpRequestStub.asInterface(service);

        try {
            nlpService.registerCallback(responseCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        super.onServiceConnected(name, service);
    }

    @Override
    protected void onDestroy() throws Exception {
        // The field is copied to a local so the null check and unregisterCallback use the same
        // reference.
        NlpRequest nlpHandle = nlpService;

        if (nlpHandle != null) {
            try {
                nlpHandle.unregisterCallback(responseCallback);
            } catch (RemoteException e) {
                LogUtils.e("onDestroy, unregisterCallback error: " + e.toString());
            }
        }

        nlpService = null;

        super.onDestroy();
    }

    /**
     * Accepts the legacy options plus parseSms and parseSmsScene.
     */
    private boolean isSupportedAction(String option) {
        switch (option) {
            case "textAnalysis":
            case "sgement":
            case "parseEmail":
            case "notificationClassify":
            case "parseSearch":
            case "analysisContants":
            case "parseSms":
            case "parseSmsScene":
                return true;
            default:
                return false;
        }
    }

    /**
     * Accepts either a Bundle as the second data item or a String as the first. Which one is
     * actually sent is decided later in dispatch by the API type, not by which item is present.
     */
    private boolean hasValidInput(String option, Request req) {
        switch (option) {
            case "textAnalysis":
            case "sgement":
            case "parseEmail":
            case "notificationClassify":
            case "parseSearch":
            case "analysisContants":
            case "parseSms":
            case "parseSmsScene":
                Object[] objects = req.getData();
                if (objects != null && objects.length > 1 && objects[1] != null && objects[1] instanceof Bundle) {
                    return true;
                }
                return objects != null && objects.length > 0 && objects[0] != null && objects[0] instanceof String;
            default:
                return false;
        }
    }

    // api types that are sent to the service as a Bundle
    private boolean isBundleApiType(int apiType) {
        switch (apiType) {
            case 2011:
            case 2012:
            case 2013:
            case 2014:
                return true;
            default:
                return false;
        }
    }


    @Override
    public String getDefaultAction() {
        return OfflineNlp.ACTION_V2;
    }

    @Override
    public String getDefaultPackage() {
        return OfflineNlp.PACKAGE_NAME;
    }

    @Override
    protected String getName() {
        return "NLPConnectionV2";
    }
}
