/*
 * Single entry point for offline image recognition, choosing once per initialization between two
 * Binder connections to the same service package. It uses IrVisionConnection when
 * isCvBinderSupported reports the newer vision interface and IrConnection otherwise, plus an
 * AiServiceConnection for the product search operations. Each request method ensures
 * initialization, forwards the Request with its operation name, and passes the returned status to
 * handleResultCode, which reports failures through onError or by throwing. init, release,
 * stopBindService and ensureInitialized share the instance lock. release clears the initialized
 * flag so that the next request builds fresh connections.
 */
package com.vivo.aisdk.ir.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.IPCJsonConstants;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.ir.online.RequestEngine;
import com.vivo.aisdk.support.LogUtils;

public class OfflineIrManager implements RequestEngine {
    private static final String TAG = "OfflineIR";
    /**
     * Volatile so that the double-checked getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile OfflineIrManager instance;
    static final String PACKAGE_NAME = "com.vivo.aiservice";
    static final String ACTION_IR_SERVICE = "vivo.intent.action.AI_IR_SERVICE";
    static final String ACTION_PLT_SERVICE = "vivo.intent.action.AI_PLT_SERVICE";
    static final String ACTION_CV_SERVICE = "vivo.intent.action.AI_CV_SERVICE";

    /**
     * init creates exactly one of irConnection and visionConnection, chosen by newBinder, and
     * always creates pltConnection; all three are null before init and after release.
     */
    private IrConnection irConnection;
    private IrVisionConnection visionConnection;
    private AiServiceConnection pltConnection;

    /**
     * Picks the connection for every routed request; it is meaningful only after init sets it from
     * isCvBinderSupported.
     */
    private boolean newBinder = true;

    private volatile boolean initialized;


    public static OfflineIrManager getInstance() {
        if (instance == null) {
            synchronized (OfflineIrManager.class) {
                if (instance == null) {
                    instance = new OfflineIrManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing without a global context, leaving initialized false, so each later request
     * retries and meanwhile fails with -1. With a context, it probes the installed service,
     * creates and initializes the matching IR connection and the platform connection, and sets
     * initialized last.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }

        LogUtils.d(TAG, "init offline ir");
        if (FbeCompat.getGlobalContext() != null) {
            newBinder = isCvBinderSupported(FbeCompat.getGlobalContext());
            LogUtils.d(TAG, "IR isNewBinder:" + newBinder);
            if (newBinder) {
                visionConnection = new IrVisionConnection();
                visionConnection.init(FbeCompat.getGlobalContext(), PACKAGE_NAME, ACTION_CV_SERVICE);
            } else {
                irConnection = new IrConnection();
                irConnection.init(FbeCompat.getGlobalContext(), PACKAGE_NAME, ACTION_IR_SERVICE);
            }

            pltConnection = new AiServiceConnection();
            pltConnection.init(FbeCompat.getGlobalContext(), PACKAGE_NAME, ACTION_PLT_SERVICE);

            initialized = true;
        }
    }

    /**
     * Binds the connection chosen by init plus the platform connection, and returns silently if
     * initialization still fails.
     */
    public void startBindService() {
        LogUtils.d(TAG, "offline ir start bindService");

        if (!ensureInitialized()) return;

        if (newBinder) {
            visionConnection.bindService();
        } else {
            irConnection.bindService();
        }
        pltConnection.bindService();

    }

    /**
     * Unlike startBindService this never triggers init, so before init or after release it does
     * nothing.
     */
    public void stopBindService() {
        LogUtils.d(TAG, "offline ir start unbindService");

        // The lock covers the initialized check and the unbinding.
        synchronized (this) {
            if (!initialized) return;

            if (newBinder) {
                visionConnection.unbindService();
            } else {
                irConnection.unbindService();
            }
            pltConnection.unbindService();
        }

    }

    /**
     * All routed methods follow this pattern. An uninitialized manager reports -1, which
     * handleResultCode turns into onError(400); otherwise the status from the selected
     * connection's dispatch decides the outcome.
     */
    @Override
    public void ocr(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start ocr");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "ocr") :
                irConnection.dispatch(listener, "ocr");

        handleResultCode(listener, errorCode);
    }

    @Override
    public void picAnalysis(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start picAnalysis");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "picAnalysis") :
                irConnection.dispatch(listener, "picAnalysis");

        handleResultCode(listener, errorCode);
    }

    @Override
    public void question(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start picAnalysis");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "question") :
                irConnection.dispatch(listener, "question");

        handleResultCode(listener, errorCode);
    }

    /**
     * Destroys whichever connections exist and clears initialized; a call before init or a second
     * call returns at once.
     */
    @Override
    public synchronized void release() {
        LogUtils.d(TAG, "offline ir release");

        if (!initialized) {
            return;
        }
        if (irConnection != null) {
            irConnection.destroy();
            irConnection = null;
        }

        if (pltConnection != null) {
            pltConnection.destroy();
            pltConnection = null;
        }

        if (visionConnection != null) {
            visionConnection.destroy();
            visionConnection = null;
        }

        initialized = false;
    }

    /**
     * The three product search operations always use the platform connection, whichever IR
     * connection is active.
     */
    @Override
    public void searchSimilarProducts(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start searchSimilarProducts");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = pltConnection.sendRequest(listener, "searchSimilarProducts");
        handleResultCode(listener, errorCode);
    }

    @Override
    public void viewItemDetails(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start viewItemDetails");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = pltConnection.sendRequest(listener, "viewItemDetails");
        handleResultCode(listener, errorCode);
    }

    @Override
    public void viewSearchList(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start viewSearchList");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = pltConnection.sendRequest(listener, "viewSearchList");
        handleResultCode(listener, errorCode);
    }

    @Override
    public void mdl(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start mdl");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "mdl") :
                irConnection.dispatch(listener, "mdl");

        handleResultCode(listener, errorCode);
    }

    @Override
    public void loadMdl(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start loadMdl");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "loadMdl") :
                irConnection.dispatch(listener, "loadMdl");

        handleResultCode(listener, errorCode);
    }

    @Override
    public void clearMdl(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start clearMdl");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "clearMdl") :
                irConnection.dispatch(listener, "clearMdl");

        handleResultCode(listener, errorCode);
    }

    @Override
    public void imageClassify(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start imageClassify");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "imageClassify") :
                irConnection.dispatch(listener, "imageClassify");

        handleResultCode(listener, errorCode);
    }

    /**
     * IrConnection has no document operations, so that branch reports -6, which handleResultCode
     * turns into onError(403). A null listener gets -1 instead, because the -6 branch calls the
     * listener without a null check.
     */
    @Override
    public void docDetect(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start docDetect");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "docDetect") :
                listener == null ? -1 : -6;

        handleResultCode(listener, errorCode);
    }

    @Override
    public void docRectify(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start docRectify");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "docRectify") :
                listener == null ? -1 : -6;

        handleResultCode(listener, errorCode);
    }

    @Override
    public void docDetectAndRectify(Request listener) throws Exception {
        LogUtils.d(TAG, "offline start docDetectAndRectify");

        if (!ensureInitialized()) { handleResultCode(listener, -1); return; }
        int errorCode = newBinder ? visionConnection.dispatch(listener, "docDetectAndRectify") :
                listener == null ? -1 : -6;

        handleResultCode(listener, errorCode);
    }

    /**
     * -2 throws IllegalUseException and any other negative code throws AISdkInnerException with
     * the message from IPCJsonConstants. 2 throws PendingException and 0 throws
     * AISdkInnerException. Other positive codes, such as 1000 or 3, return normally.
     */
    private void checkErrorCode(int errorCode) throws Exception {
        LogUtils.d("parseErrorCode code = " + errorCode);
        if (errorCode < 0) {
            if (errorCode == -2) {
                throw new IllegalUseException(IPCJsonConstants.IpcCallCode2Message(errorCode));
            } else {
                throw new AISdkInnerException(IPCJsonConstants.IpcCallCode2Message(errorCode));
            }
        } else if (errorCode > 0) {
            if (errorCode == 2) {
                throw new PendingException();
            }
        } else {
            throw new AISdkInnerException("service not handle ir request");
        }
    }

    /**
     * -6 is handled before checkErrorCode and reports 403. An AISdkInnerException becomes
     * onError(400) when the listener is non-null; other exception types pass to the caller. For
     * example, -5 gives onError(400) and 1000 returns quietly.
     */
    private void handleResultCode(Request listener, int errorCode) throws Exception {
        if (errorCode == -6) {
            listener.onError(403);
            return;
        }

        try {
            checkErrorCode(errorCode);
        } catch (AISdkInnerException e) {
            if (listener != null) {
                listener.onError(400);
            }
        }
    }

    /**
     * Both this method and init lock this instance. The lock is reentrant, so init can be called
     * while it is held. Returns whether the instance is initialized afterwards.
     */
    private synchronized boolean ensureInitialized() {
        if (!initialized) {
            init();
        }
        return initialized;
    }

    /**
     * Returns true, selecting the vision binder, when there is no context, the service package is
     * not installed, or it has no application metadata.
     */
    public static boolean isCvBinderSupported(Context context) {
        boolean isV2 = true;
        if (context == null) {
            return isV2;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return isV2;
        }

        if (pi != null && pi.applicationInfo != null && pi.applicationInfo.metaData != null) {
            // Bundle.getInt returns 0 for a missing key, so metadata without aiservice.cv.version,
            // or with 0 or less, selects the older IrConnection.
            isV2 = pi.applicationInfo.metaData.getInt("aiservice.cv.version") > 0;
        }

        return isV2;
    }
}
