/*
 * Routes offline image requests to a remote IIRRequest service over Binder and turns its
 * asynchronous JSON replies back into Request callbacks. The requests are OCR, picture analysis,
 * question, image classification, mdl, and the loadMdl and clearMdl control events. Callers enter
 * through dispatch or ipcOperation, which validate the operation and payload. dispatch then either
 * sends at once, when a bound and ready service exists, or queues a BaseCommand in the inherited
 * pending list while a connection is made. Each data request gets a serial from increaseSerial,
 * and the shared callback resolves the msgId it receives with decreaseSerial. The service field is
 * set in onServiceConnected and cleared on disconnect and in onDestroy.
 */
package com.vivo.aisdk.ir.service;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.service.AbsConnection;
import com.vivo.aisdk.service.BaseCommand;
import com.vivo.aisdk.service.IOperation;
import com.vivo.aisdk.support.HttpParamsUtils;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.ir.remote.IIRRequest;
import com.vivo.ir.remote.IIRResponse;

class IrConnection extends AbsConnection<Request> implements IOperation {
    /**
     * Remote proxy, non-null only between onServiceConnected and a disconnect or onDestroy;
     * dispatch sends only while it is non-null and isServiceReady is set.
     */
    private IIRRequest service;
    private JsonCompatibilityHelper jsonHelper = new JsonCompatibilityHelper();

    /**
     * One callback object, registered with the service on connect and passed with every process
     * call; onResult carries data replies and onComplete carries the readiness signal.
     */
    private IIRResponse callback = new IIRResponse.Stub() {
        // Finds the Request for msgId and drops the reply silently if that request was cancelled,
        // otherwise decodes the JSON text; a msgId with no Request is only logged.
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
     * Clearing service after the base class handles the disconnect makes later dispatch calls take
     * the queue-or-fail branch.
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

        service = IIRRequest.Stub.asInterface(iBinder);
        // The callback is registered before super.onServiceConnected so it is in place before the
        // base class reacts to the connection; a registration failure is only printed and the
        // connection still proceeds.
        try {
            service.registerCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.onServiceConnected(componentName, iBinder);
    }

    /**
     * Unregisters the callback while the proxy still exists, then drops it; a RemoteException is
     * logged and does not stop the rest of teardown.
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
     * Minimum service version that dispatch demands: 1000 when HttpParamsUtils.isOverseas() is
     * true, otherwise 2000. For example, a reported version of 1500 passes overseas but yields -6
     * elsewhere.
     */
    @Override
    protected int getReqServiceVersion() {
        return HttpParamsUtils.isOverseas() ? 1000 : 2000;
    }

    /**
     * Returns a status instead of throwing, checked in this order: -1 for an unsupported
     * operation, -6 if the service version is too low, -5 if mKeeper reports no service, -1 for a
     * null listener or bad payload, 3 if the request was cancelled, 2 when queued pending a
     * connection, -2 when no connection will be made, otherwise the result of dispatchToService.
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

        // Both a proxy and the ready flag are needed, so a bound but not yet ready service still
        // takes the pending branch.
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
     * loadMdl and clearMdl are sent with sendEvent, carrying the String in data[0] or null, and
     * return 1000 without taking a serial. Any exception on either path becomes -3, including a
     * RemoteException or a failed cast in sendToService.
     */
    private int dispatchToService(Request listener, String operation) {
        int errorCode;
        if (isMdlControlOp(operation)) {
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
     * The payload is data[0] as a ParcelFileDescriptor or a String; with neither, it returns -1
     * before a serial is taken. For a descriptor, data[1] and data[2] are unboxed as width and
     * height when there are at least three entries, so {fd, 1080, 1920} sends processFile(fd,
     * 1080, 1920, ...) while {fd} sends 0, 0. A String goes to process, and the service's return
     * value becomes the status.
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
            // The serial is taken only once a payload is confirmed and travels with the request,
            // so the msgId of the reply can be resolved back to this listener.
            int serial = increaseSerial(listener);
            LogUtils.d("serial = " + serial);


            // Each data operation accepted by hasValidParams has a case here, and the four blocks
            // do the same thing; an unmatched name would leave the status at 0.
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
                        errorCode = service.process(xml, operation, callback, serial);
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
                        errorCode = service.process(xml, operation, callback, serial);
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
                        errorCode = service.process(xml, operation, callback, serial);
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
                        errorCode = service.process(xml, operation, callback, serial);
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
     * loadMdl and clearMdl need no payload. Data operations need data[0] to be a
     * ParcelFileDescriptor or a non-empty String, so an empty String or an Integer gives false and
     * dispatch returns -1. Unknown names fall to default and also give false.
     */
    private boolean hasValidParams(String optType, Request listener) {
        boolean errorCode = false;
        switch (optType) {
            case "loadMdl":
            case "clearMdl": {
                errorCode = true;
                break;
            }
            case "picAnalysis":
            case "ocr":
            case "question":
            case "imageClassify":
            case "mdl": {
                Object[] data = listener.getData();
                if (data != null && data.length > 0 && data[0] != null) {
                    if (data[0] instanceof ParcelFileDescriptor) {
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
     * First check in dispatch; any name outside these seven is rejected with -1 before the version
     * or service checks run.
     */
    private boolean isSupportedOperation(String optType) {
        boolean result;
        switch (optType) {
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

    /**
     * Selects the sendEvent branch in dispatchToService instead of sendToService.
     */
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
     * Default intent action and package for this connection; OfflineIrManager passes the same two
     * strings explicitly to init.
     */
    @Override
    public String getDefaultAction() {
        return "vivo.intent.action.AI_IR_SERVICE";
    }

    @Override
    public String getDefaultPackage() {
        return "com.vivo.aiservice";
    }

    @Override
    protected String getName() {
        return "IRConnection";
    }
}
