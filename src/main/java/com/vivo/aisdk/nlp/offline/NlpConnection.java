/*
 * Binds to the legacy offline NLP service and turns SDK requests into asynchronous text calls
 * whose JSON answers come back through one binder callback. A request enters through ipcOperation
 * or dispatch. It is checked for a supported option and a String first data item. It is then
 * either queued in the base class's pending list while the service is not ready, or sent with a
 * serial taken from increaseSerial. The service later calls onJsonResult with that serial, and
 * decreaseSerial turns it back into the request before the decoded result or an error is
 * delivered.
 */
package com.vivo.aisdk.nlp.offline;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.remote.nlp.INLPRequest;
import com.vivo.aiengine.remote.nlp.INLPResponse;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.service.AbsConnection;
import com.vivo.aisdk.service.BaseCommand;
import com.vivo.aisdk.service.IOperation;
import com.vivo.aisdk.support.LogUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

class NlpConnection extends AbsConnection<Request> implements IOperation {
    private JsonCompatibilityHelper jsonHelper = new JsonCompatibilityHelper();
    private INLPRequest nlpRequest;
    /**
     * One callback object serves every request, and serials rather than separate stubs tell the
     * answers apart. The same instance is passed to attach, to each textRequest and to detach.
     */
    private INLPResponse responseStub = new INLPResponse.Stub() {

        @Override
        public void onJsonResult(String output, int serial) throws RemoteException {
            // decreaseSerial looks up the request that was sent with this serial. A null result
            // means nothing matches, and the answer is only logged.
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

                // Any of the five decode exceptions leaves object null, so a malformed payload and
                // a null decode both end as onError(400).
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
            // Readiness comes from this callback, and dispatch sends nothing until it has run and
            // nlpRequest is set.
            serviceReady();
        }
    };

    @Override
    public int ipcOperation(Object data, String option) {
        return dispatch((Request) data, option);
    }

    /**
     * Returns a status code rather than a result: -1 for an unsupported option or bad input, -5
     * when the service app is absent, 2 when queued, -2 when not ready and mKeeper.needConnect()
     * is false, 3 when cancelled, and otherwise whatever sendTextRequest returns. The option is
     * checked before request is, so an unsupported option with a null request still gives -1.
     */
    public int dispatch(Request request, String option) {
        if (!isSupportedAction(option)) {
            return -1;
        }

        if (!mKeeper.isServeExist()) {
            return -5;
        }

        BaseCommand command = new BaseCommand(this, request, option);
        if (request == null || !hasValidInput(option, request)) {
            return -1;
        }

        // Sending needs both a bound proxy and the ready flag. Otherwise the command built above
        // is stored with the request in the pending list.
        if (nlpRequest == null || !isServiceReady.get()) {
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

        return sendTextRequest(request, option);

    }


    /**
     * The text is read again from the first data item. An empty string passes hasValidInput but is
     * refused here with -1, before any serial is taken.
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

        // The serial is registered before the remote call, so the callback can find the request
        // even if the answer arrives before textRequest returns. A thrown exception becomes -3.
        int serial = increaseSerial(request);
        try {
            return nlpRequest.textRequest(text, option, responseStub, serial);
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        // Dropping the proxy makes dispatch queue or refuse requests until a new connection
        // arrives.
        nlpRequest = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // A null binder leaves the connection untouched and skips the base class handling.
        if (service == null) {
            return;
        }

        // The proxy is stored and the callback attached before super.onServiceConnected runs, so
        // nlpRequest is already set when the base class handling starts. A failed attach is only
        // printed.
        nlpRequest = INLPRequest.Stub.asInterface(service);

        try {
            nlpRequest.attach(responseStub);
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        super.onServiceConnected(name, service);
    }

    @Override
    protected void onDestroy() throws Exception {
        // The field is copied to a local so the null check and detach use the same reference.
        INLPRequest nlpHandle = nlpRequest;

        if (nlpHandle != null) {
            try {
                nlpHandle.detach(responseStub);
            } catch (RemoteException e) {
                LogUtils.e("onDestroy, detach error: " + e.toString());
            }
        }

        nlpRequest = null;

        super.onDestroy();
    }

    /**
     * These are the options this connection accepts. OfflineNlp must pass these exact strings to
     * dispatch, because the switch matches them literally.
     */
    private boolean isSupportedAction(String option) {
        switch (option) {
            case "sgement":
            case "textAnalysis":
            case "parseSearch":
            case "analysisContants":
            case "parseEmail":
            case "notificationClassify":
                return true;
            default:
                return false;
        }
    }

    /**
     * Every listed option needs a String as the first data item. Any other option is refused.
     */
    private boolean hasValidInput(String option, Request req) {
        switch (option) {
            case "textAnalysis":
            case "sgement":
            case "analysisContants":
            case "parseEmail":
            case "notificationClassify":
            case "parseSearch":
                Object[] objects = req.getData();
                return objects != null && objects.length > 0 && objects[0] != null && objects[0] instanceof String;
            default:
                return false;
        }

    }


    @Override
    public String getDefaultAction() {
        return OfflineNlp.ACTION_LEGACY;
    }

    @Override
    public String getDefaultPackage() {
        return OfflineNlp.PACKAGE_NAME;
    }

    @Override
    protected String getName() {
        return "NLPConnection";
    }
}
