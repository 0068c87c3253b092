package pcsuite;

import android.content.Context;
import android.util.Log;

import pcsuiteapi.PcSuiteRequestCallback;
import pcsuiteapi.PcSuiteServiceCallback;

/**
 * Stand-in for the PC suite's SDK, through which the drawing screen talks to the PC-suite app
 * (the host that opens it from a PC session). An ordinary phone has no PC-suite app: connecting
 * fails, no PC is connected, data sent goes nowhere and no request ever arrives.
 */
public final class PcSuiteSdkManager {
    private static final String TAG = "PcSuiteSdkManager";
    private static final PcSuiteSdkManager INSTANCE = new PcSuiteSdkManager();

    /** Connect states: 0 a PC is connected, 1 none. */
    private static final int STATE_DISCONNECTED = 1;

    private PcSuiteServiceCallback serviceCallback;
    private PcSuiteRequestCallback requestCallback;

    private PcSuiteSdkManager() {
    }

    public static PcSuiteSdkManager getInstance() {
        return INSTANCE;
    }

    /** Whether the PC-suite service is bound; never without the app. */
    public boolean isServiceConnected() {
        return false;
    }

    public PcSuiteServiceCallback getServiceCallback() {
        return serviceCallback;
    }

    public void setServiceCallback(PcSuiteServiceCallback callback) {
        serviceCallback = callback;
    }

    /** Binds the PC-suite service; without the app the callback hears that it failed. */
    public void initService(PcSuiteServiceCallback callback, Context context) {
        serviceCallback = callback;
        if (callback != null) {
            callback.onFail();
        }
    }

    /** Lets the service go for the business id. */
    public void unInitService(int businessId) {
        serviceCallback = null;
        requestCallback = null;
    }

    public int getConnectState() {
        return STATE_DISCONNECTED;
    }

    /** The callback for the PC's requests to the business id; no PC sends any here. */
    public void registerRequestCallback(PcSuiteRequestCallback callback, int type, int businessId) {
        requestCallback = callback;
    }

    /** Sends the data to the PC; with no PC-suite app it is dropped. */
    public void sendData(String data, int businessId) {
        Log.d(TAG, "sendData to " + businessId + " dropped (no PC suite): " + data);
    }
}
