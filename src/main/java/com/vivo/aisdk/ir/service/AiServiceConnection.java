/*
 * Connects to a remote service through a binder and forwards string payloads for four named
 * actions. sendRequest checks the action, the required service version, the keeper state and the
 * payload. It then either calls the service through invokeRemote or parks the request in
 * mPendingList until the connection is ready. One-way actions go out with sendEvent, while
 * searchSimilarProducts goes through process with a serial that the callback later maps back to
 * its Request. remoteService is set in onServiceConnected, where the callback is registered, and
 * cleared on disconnect and in onDestroy, which also unregisters the callback.
 */
package com.vivo.aisdk.ir.service;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.service.AbsConnection;
import com.vivo.aisdk.service.BaseCommand;
import com.vivo.aisdk.service.IOperation;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.ir.remote.IIRRequest;
import com.vivo.ir.remote.IIRResponse;

/**
 * 服务连接实现类。
 */
class AiServiceConnection extends AbsConnection<Request> implements IOperation {

    /**
     * Null before connecting, after a disconnect and after onDestroy; sendRequest then takes its
     * queue-or-fail branch.
     */
    private     IIRRequest              remoteService;
    private JsonCompatibilityHelper jsonHelper = new JsonCompatibilityHelper();

    @Override
    public int ipcOperation(Object request, String action) {
        return sendRequest((Request) request, action);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        super.onServiceDisconnected(componentName);
        // Cleared after the base handling so later requests are queued or refused rather than sent
        // to the old proxy.
        remoteService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // A null binder returns before the base class hears of the connection.
        if (service == null) {
            return;
        }

        remoteService = IIRRequest.Stub.asInterface(service);

        try {
            // Registered before super.onServiceConnected, so replies and the onComplete signal
            // have a receiver once the base class acts; a failed registration is only printed.
            remoteService.registerCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        super.onServiceConnected(name, service);
    }

    @Override
    protected void onDestroy() throws Exception {
        // A RemoteException from unregistering is logged, and the reset and
        // super.onDestroy below still run.
        if (remoteService != null) {
            try {
                remoteService.unregisterCallback(callback);
            } catch (RemoteException e) {
                LogUtils.e("unregister error! " + e);
            }
        }

        remoteService = null;
        super.onDestroy();
    }

    @Override
    public String getDefaultPackage() {
        return "com.vivo.aiservice";
    }

    @Override
    public String getDefaultAction() {
        return "vivo.intent.action.AI_PLT_SERVICE";
    }

    @Override
    protected String getName() {
        return "PltConnection";
    }

    @Override
    protected int getReqServiceVersion() {
        // sendRequest compares this with SdkGlobalHolder's service version, so a reported 1999
        // yields -6.
        return 2000;
    }

    /**
     * 发送请求
     */
    public int sendRequest(Request request, String action) {

        // The checks run in this order, so an unknown action returns -1 even when the version (-6)
        // or keeper (-5) check would also fail.
        if (!isValidAction(action)) {
            return -1;
        }

        if (SdkGlobalHolder.getInstance().getServiceVersion() < getReqServiceVersion()) {
            return -6;
        }

        if (!mKeeper.isServeExist()) {
            return -5;
        }

        // Stays -1 when the request is null or its first data element is not a String.
        int result = -1;

        BaseCommand<Request> command =
                new BaseCommand<>(this, request, action);

        if (request != null && hasValidRequestData(action, request)) {
            if (remoteService != null && isServiceReady.get()) {
                // A cancelled request returns 3 without a remote call; this check runs only on the
                // ready path.
                if (request.isCancel()) {
                    return 3;
                }

                result = invokeRemote(request, action);
            } else {
                // When the proxy is missing or not ready, the command is parked and 2 returned if
                // mKeeper.needConnect() allows it, otherwise the call gives -2.
                if (mKeeper.needConnect()) {
                    mPendingList.addPending(request, command);
                    result = 2;
                } else {
                    result = -2;
                }
            }
        }

        return result;
    }


    /**
     * 远程调用
     */
    private int invokeRemote(Request request, String action) {

        int result;
        Object[] args = request.getData();
        String data = null;
        if (args != null && args.length > 0 && args[0] != null &&
                args[0] instanceof String) {
            data = (String) args[0];
        }

        // An empty string passes hasValidRequestData but is refused here with -1.
        if (TextUtils.isEmpty(data)) {
            return -1;
        }

        // One-way actions report 1000 once sendEvent returns, with no serial and no reply through
        // the callback.
        if (isOneWayAction(action)) { //处理单向请求
            try {
                remoteService.sendEvent(data, action);
                result = 1000;
            } catch (Exception e) {
                LogUtils.e("ipc error! " + e);
                return -3;
            }
        } else { //双向请求
            // The serial ties the request to the later onResult, which finds it with
            // decreaseSerial; the return value of process becomes the result, and any exception
            // gives -3.
            int serial = increaseSerial(request);
            LogUtils.d("serial = " + serial);
            try {
                result = remoteService.process(data, action, callback,
                        serial);
            } catch (Exception e) {
                LogUtils.e("ipc error! " + e);
                return -3;
            }
        }
        return result;
    }

    private boolean isValidAction(String action) {

        switch (action) {

            case "searchSimilarProducts":
            case "viewItemDetails":
            case "viewSearchList":
            case "viewSearchListNLPV2":

                return true;
            default:
                return false;
        }
    }

    private boolean isOneWayAction(String action) {

        switch (action) {

            case "viewItemDetails":
            case "viewSearchList":
            case "viewSearchListNLPV2":

                return true;
            default:
                return false;
        }
    }

    private boolean hasValidRequestData(String action, Request request) {

        switch (action) {

            case "searchSimilarProducts":
            case "viewItemDetails":
            case "viewSearchList":
            case "viewSearchListNLPV2":

                Object[] args = request.getData();
                if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                    return true;
                }
                return false;

            default:
                return false;
        }
    }


    private IIRResponse callback = new IIRResponse.Stub() {
        @Override
        public void onResult(String result, int serial) throws RemoteException {
            // A serial with no matching request is logged and otherwise ignored.
            Request request = decreaseSerial(serial);
            LogUtils.d("onJsonResult " + result + ", serial = " + serial +
                    ", listener = " + request);
            if (request != null) {//common request
                Object data = null;
                try {
                    LogUtils.d("onJsonResult doDecode");
                    data = jsonHelper.doDecode(result);
                } catch (Exception e) {
                    LogUtils.e("onJsonResult decode error " + e);
                    e.printStackTrace();
                }

                // A decode exception leaves data null, so a found request gets onError(400) for
                // both a failed and an empty decode, and onSuccess otherwise.
                if (data == null) {
                    LogUtils.i("offline response result is null");
                    request.onError(400);
                } else {
                    request.onSuccess(data);
                }

            }
            LogUtils.d("connection onJsonResult");
        }

        @Override
        public void onComplete() throws RemoteException {
            // sendRequest calls the service directly only while isServiceReady is set; this remote
            // signal is passed on to serviceReady().
            serviceReady();
        }
    };


}
