/*
 * Process-wide singleton that routes the four RequestHandler calls to the offline service through
 * one lazily created NmtConnection: start sends translate, cancel sends queryAvailableLanguage,
 * process sends switchTranslateType and abort sends releaseModel. Each call first ensures
 * initialization, so a call made after clear creates a fresh connection. It then turns the
 * connection's status code into a callback or an exception through handleResultCode.
 */
package com.vivo.aisdk.nmt.service;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.IPCJsonConstants;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.nmt.engine.RequestHandler;
import com.vivo.aisdk.support.LogUtils;

public class OfflineNmt implements RequestHandler {
    static final String PACKAGE_NAME = "com.vivo.aiservice";
    static final String ACTION_NAME = "vivo.intent.action.AI_NMT_SERVICE";
    private static final String TAG = "OfflineNmt";
    private volatile static OfflineNmt instance;
    private NmtConnection connection;
    private volatile boolean initialized;

    private OfflineNmt() {

    }

    /**
     * Double-checked locking; instance is volatile so other threads never see a partly constructed
     * object.
     */
    public static OfflineNmt getInstance() {
        if (instance == null) {
            synchronized (OfflineNmt.class) {
                if (instance == null) {
                    instance = new OfflineNmt();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        if (initialized) return;
        if (initialized) return;
        initialized = true;
        connection = new NmtConnection();
        connection.init(FbeCompat.getGlobalContext(), PACKAGE_NAME, ACTION_NAME);
    }



    public void bindService() {
        ensureInitialized();
        connection.bindService();
    }

    /**
     * The connection is read under the lock and unbound outside it; before init or after clear
     * this does nothing.
     */
    public void unbindService() {
        NmtConnection conn;
        synchronized (this) {
            if (!initialized)
                return;
            conn = connection;
        }

        conn.unbindService();
    }

    /**
     * Negative codes throw: -2 as IllegalUseException, the others as AISdkInnerException. Positive
     * 2 throws PendingException, other positive codes such as 1000 or 3 pass silently, and zero
     * throws AISdkInnerException.
     */
    private void parseErrorCode(int code) throws Exception {
        LogUtils.d("parseErrorCode code = " + code);
        if (code < 0) {
            if (code == -2) {
                throw new IllegalUseException(IPCJsonConstants.IpcCallCode2Message(code));
            }

            throw new AISdkInnerException(IPCJsonConstants.IpcCallCode2Message(code));
        } else if (code > 0) {
            if (code == 2) throw new PendingException();
        } else {
            throw new AISdkInnerException("service not handle ir request");
        }
    }

    /**
     * -6 becomes onError(403), and every AISdkInnerException becomes onError(400), while
     * IllegalUseException and PendingException propagate to the caller. For example, an IPC
     * failure (-3) ends in onError(400), and a queued request (2) throws PendingException.
     */
    private void handleResultCode(Request request, int resultCode) throws Exception {
        if (resultCode == -6) {
            request.onError(403);
            return;
        }

        try {
            parseErrorCode(resultCode);
        } catch (AISdkInnerException e) {
            request.onError(400);
        }
    }

    @Override
    public void start(Request request) throws Exception {
        LogUtils.d(TAG, "offlineNmt start translate");
        ensureInitialized();
        int resultCode = connection.sendRequest(request, "translate");
        handleResultCode(request, resultCode);
    }

    @Override
    public void cancel(Request request) throws Exception {
        LogUtils.d(TAG, "offlineNmt start queryAvailableLanguage");
        ensureInitialized();
        int resultCode = connection.sendRequest(request, "queryAvailableLanguage");
        handleResultCode(request, resultCode);
    }

    @Override
    public void process(Request request) throws Exception {
        LogUtils.d(TAG, "offlineNmt start switchTranslateType");
        ensureInitialized();
        int resultCode = connection.sendRequest(request, "switchTranslateType");
        handleResultCode(request, resultCode);
    }

    @Override
    public void abort(Request request) throws Exception {
        LogUtils.d(TAG, "offlineNmt start release model");
        ensureInitialized();
        int resultCode = connection.sendRequest(request, "releaseModel");
        handleResultCode(request, resultCode);
    }

    /**
     * Destroys the connection and clears the flag under the same lock as init, so the next call
     * rebuilds it.
     */
    @Override
    public synchronized void clear() {
        if (!initialized)
            return;

        initialized = false;
        if (connection != null) {
            connection.destroy();
            connection = null;
        }
    }


    private synchronized void ensureInitialized() {
        if (!initialized) {
            init();
        }
    }
}
