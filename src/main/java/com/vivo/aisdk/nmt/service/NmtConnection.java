/*
 * Binds to the remote translation service over AIDL and forwards SDK requests to it, either as
 * one-way calls or as callback calls whose replies arrive on responseCallback. sendRequest checks
 * the operation, the service version and the request data, queues the request while the service is
 * not connected or ready, and otherwise passes it to dispatchIpc. A callback call is tied to its
 * Request by a serial registered in dispatchIpc and looked up again in onJsonResult. nmtRequest is
 * set on connection and cleared on disconnect and destroy.
 */
package com.vivo.aisdk.nmt.service;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.aiengine.remote.nmt.INmtRequest;
import com.vivo.aiengine.remote.nmt.INmtResponse;
import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.service.AbsConnection;
import com.vivo.aisdk.service.BaseCommand;
import com.vivo.aisdk.service.IOperation;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONObject;

class NmtConnection extends AbsConnection<Request> implements IOperation {

    private static final String TAG = "NmtConnection";
    private INmtRequest nmtRequest;
    private JsonCompatibilityHelper jsonHelper = new JsonCompatibilityHelper();

    private INmtResponse responseCallback = new INmtResponse.Stub() {

        @Override
        public void onJsonResult(String result, int serial) throws RemoteException {
            // Finds the Request that dispatchIpc registered under this serial; when null comes
            // back, the reply is only logged.
            Request request = decreaseSerial(serial);
            LogUtils.d("onJsonResult " + result + ", serial = " + serial + ", listener = " + request);
            if (request != null) {
                Object decoded = null;
                try {
                    LogUtils.d("onJsonResult doDecode");
                    // A null decode ends in onError(400), and a non-zero errorCode is passed to
                    // onError, so onSuccess sees only replies whose errorCode is 0 or absent.
                    decoded = jsonHelper.doDecode(result);
                    if (decoded == null) {
                        request.onError(400);
                        return;
                    }

                    JSONObject json = new JSONObject((String) decoded);
                    int code = json.optInt("errorCode");
                    if (code != 0) {
                        request.onError(code);
                        return;
                    }
                } catch (Exception e) {
                    // If decoding succeeded but parsing threw, decoded is still non-null, and the
                    // request gets onSuccess with the decoded value below.
                    LogUtils.e("onJsonResult decode error " + e);
                    e.printStackTrace();
                }

                LogUtils.d("connection onJsonResult " + decoded);
                if (decoded == null) {
                    LogUtils.i("offline response result is null");
                    request.onError(400);
                } else {
                    LogUtils.d("onSuccess " + decoded);
                    // onSuccess gets the decoded string, not the parsed JSONObject.
                    request.onSuccess(decoded);
                }
            }
        }

        @Override
        public void onServiceReady() throws RemoteException {
            serviceReady();
        }
    };

    @Override
    public int ipcOperation(Object request, String op) {
        return sendRequest((Request) request, op);
    }

    @Override
    protected String getName() {
        return TAG;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        nmtRequest = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service == null) {
            return;
        }

        // The proxy is set and the callback attached before super runs, so replies can reach
        // responseCallback once requests flow. A failed attach is only logged.
        nmtRequest = INmtRequest.Stub.asInterface(service);

        try {
            nmtRequest.attach(responseCallback);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        super.onServiceConnected(name, service);
    }

    @Override
    protected void onDestroy() throws Exception {
        if (nmtRequest != null) {
            try {
                // Detaching first stops the service from calling back into this instance; a
                // failure is logged and teardown continues.
                nmtRequest.detach(responseCallback);
            } catch (RemoteException e) {
                LogUtils.e("detach error! " + e);
            }
        }

        nmtRequest = null;

        super.onDestroy();
    }

    @Override
    protected int getReqServiceVersion() {
        return 2001;
    }

    @Override
    public String getDefaultAction() {
        return OfflineNmt.ACTION_NAME;

    }

    @Override
    public String getDefaultPackage() {
        return OfflineNmt.PACKAGE_NAME;
    }

    /**
     * Returns -1 for an unsupported operation, a null request or bad data. Returns -6 when the
     * service version is below getReqServiceVersion, 2 when the request is queued as pending, -2
     * when not connected and mKeeper.needConnect() is false, and 3 when the request is cancelled.
     * Otherwise it returns dispatchIpc's result. The version check comes before validation, so an
     * old service yields -6 even for bad data.
     */
    public int sendRequest(Request request, String operation) {
        if (!isSupportedOperation(operation)) {
            return -1;
        }

        int currentVersion = SdkGlobalHolder.getInstance().getServiceVersion();
        if (currentVersion < getReqServiceVersion()) {
            return -6;
        }

        BaseCommand command = new BaseCommand(this, request, operation);
        if (request == null) {
            return -1;
        }

        if (!isValidRequest(operation, request)) {
            return -1;
        }

        if (nmtRequest == null || !isServiceReady.get()) {
            if (mKeeper.needConnect()) {
                mPendingList.addPending(request, command);
                return 2;
            }
            return -2;
        }

        if (request.isCancel()) return 3;

        return dispatchIpc(request, operation);
    }

    private int dispatchIpc(Request listener, String operation) {
        // One-way operations send an optional request id, taken as the string form of an Integer
        // in data[0], and return 1000 without a serial. releaseModel may have no data, which gives
        // a null id. Any exception maps to -3.
        if (isOneWayOperation(operation)) {
            String requestId = null;
            try {
                Object[] data = listener.getData();
                if (data != null && data.length > 0 && data[0] != null && data[0] instanceof Integer) {
                    requestId = String.valueOf(data[0]);
                }

                nmtRequest.oneWayRequest(requestId, operation);
                return 1000;
            } catch (Exception e) {
                LogUtils.e(TAG, "ipc error! " + e);
                return -3;
            }
        } else {
            try {
                // The serial is registered before the remote call so onJsonResult can find this
                // request. Only translate sends real text and a direction, from data[0] and
                // data[1]; queryAvailableLanguage sends a placeholder text and direction 0.
                int serial = increaseSerial(listener);
                LogUtils.d(TAG, "serial = " + serial);
                String target;
                int direcation;
                Object[] data;

                if ("translate".equals(operation)
                        && (data = listener.getData()) != null && data.length > 1) {
                    target = (String) data[0];
                    direcation = (Integer) data[1];
                } else {
                    target = "Unknown ERROR";
                    direcation = 0;
                }

                return nmtRequest.callbackRequest(target, direcation, operation, responseCallback, serial);
            } catch (Exception e) {
                LogUtils.e(TAG, "ipc error! " + e);
                return -3;
            }
        }
    }

    /**
     * translate needs a String then an Integer, and switchTranslateType needs an Integer first.
     * queryAvailableLanguage and releaseModel accept any data, and other operations are invalid.
     */
    private boolean isValidRequest(String operation, Request request) {
        Object[] data = request.getData();
        boolean valid = true;
        switch (operation) {
            case "translate":
                if (data == null ||
                        data.length <= 1 ||
                        data[0] == null ||
                        data[1] == null ||
                        !(data[0] instanceof String) ||
                        !(data[1] instanceof Integer)) {
                    valid = false;
                }
                break;
            case "queryAvailableLanguage":
            case "releaseModel":
                break;
            case "switchTranslateType":
                if (data == null ||
                        data.length <= 0 ||
                        data[0] == null ||
                        !(data[0] instanceof Integer)) {
                    valid = false;
                }
                break;
            default:
                valid = false;
                break;
        }

        return valid;
    }

    private boolean isSupportedOperation(String operation) {
        boolean valid = true;
        switch (operation) {
            case "translate":
            case "queryAvailableLanguage":
            case "switchTranslateType":
            case "releaseModel":
                break;
            default:
                valid = false;
                break;
        }

        return valid;
    }

    // operations sent without waiting for a response callback
    private boolean isOneWayOperation(String operation) {
        boolean valid = true;
        switch (operation) {
            case "switchTranslateType":
            case "releaseModel":
                break;
            default:
                valid = false;
                break;
        }

        return valid;
    }
}
