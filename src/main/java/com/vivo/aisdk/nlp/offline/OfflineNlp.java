/*
 * Singleton facade that picks, on first use, between the newer and the legacy offline NLP
 * connection and routes each engine call to it. init reads the service version from
 * SdkGlobalHolder. A version above 0 builds an NlpConnectionV2, anything else an NlpConnection,
 * and only the chosen one is built. Public calls go through ensureInit, which retries init until a
 * global context exists. Asynchronous calls pass the status code from dispatch to
 * notifyErrorResponse, which turns it into an onError call on the request or an exception for the
 * caller, while the blocking calls return their result objects directly.
 */
package com.vivo.aisdk.nlp.offline;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vivo.aisdk.SdkGlobalHolder;
import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.compatibility.IPCJsonConstants;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.fbe.FbeCompat;
import com.vivo.aisdk.model.ApiResult;
import com.vivo.aisdk.nlp.engine.SegmentEngine;
import com.vivo.aisdk.nlp.bean.v2.SegmentResult;
import com.vivo.aisdk.support.LogUtils;

public class OfflineNlp implements SegmentEngine {
    static final String PACKAGE_NAME = "com.vivo.aiservice";
    static final String ACTION_LEGACY = "vivo.intent.action.AI_ENGINE_NLP_SERVICE";
    static final String ACTION_V2 = "com.vivo.aiservice.action.NLP_SERVICE";

    private static final String TAG = "OfflineNLP";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OfflineNlp instance;

    private NlpConnection legacyConnection;
    private NlpConnectionV2 connectionV2;
    private volatile boolean initialized;
    /**
     * Meaningful only after init, where it decides which of the two connection fields is non-null.
     */
    private boolean useNewBinder = true;

    private OfflineNlp() {
    }

    public static OfflineNlp getInstance() {
        if (instance == null) {
            synchronized (OfflineNlp.class) {
                if (instance == null) {
                    instance = new OfflineNlp();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false only when the service package is installed, has metadata, and its
     * aiservice.nlp.version entry is 0 or less; a missing entry reads as 0 through Bundle.getInt.
     * A null context, an absent package or absent metadata all give true.
     */
    public static boolean hasNlpService(Context context) {
        if (context == null) {
            return true;
        }

        boolean hasNlp = true;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return hasNlp;
        }

        if (info != null && info.applicationInfo != null && info.applicationInfo.metaData != null) {
            int nlpVersion = info.applicationInfo.metaData.getInt("aiservice.nlp.version");
            if (nlpVersion <= 0) {
                hasNlp = false;
            }
        }

        return hasNlp;
    }

    public synchronized void init() {

        // Without a global context nothing is built and initialized stays false, so the next
        // ensureInit tries again.
        if (initialized) {
            return;
        }
        LogUtils.d(TAG, "init offlineNlp");

        if (FbeCompat.getGlobalContext() != null) {
            // Decided once per init, so a later change in the reported version takes effect only
            // after release and a new init.
            useNewBinder = SdkGlobalHolder.getInstance().getNlpVersion() > 0;
            LogUtils.d(TAG, "isNewBinder:" + useNewBinder);
            if (useNewBinder) {
                connectionV2 = new NlpConnectionV2();
                connectionV2.init(FbeCompat.getGlobalContext(), PACKAGE_NAME, ACTION_V2);
            } else {
                legacyConnection = new NlpConnection();
                legacyConnection.init(FbeCompat.getGlobalContext(), PACKAGE_NAME, ACTION_LEGACY);
            }

            initialized = true;
        }
    }

    public synchronized void bindService() {
        LogUtils.d(TAG, "offline nlp start bindService");
        // ensureInit may build the connection first, so bindService can be the first call made on
        // the engine.
        if (ensureInit()) {
            if (useNewBinder) {
                connectionV2.bindService();
            } else {
                legacyConnection.bindService();
            }
        }
    }

    public synchronized void unbindService() {
        LogUtils.d(TAG, "offline nlp start unbindService");
        // Unlike bindService, this does not initialize; before init or after release it does
        // nothing.
        if (!initialized) {
            return;
        }

        if (useNewBinder) {
            connectionV2.unbindService();
        } else {
            legacyConnection.unbindService();
        }
    }


    @Override
    public synchronized void release() {
        if (!initialized) {
            return;
        }

        // initialized is cleared and both fields are checked, so whichever connection exists is
        // destroyed. The next call that goes through ensureInit then starts over.
        initialized = false;
        if (legacyConnection != null) {
            legacyConnection.destroy();
            legacyConnection = null;
        }

        if (connectionV2 != null) {
            connectionV2.destroy();
            connectionV2 = null;
        }
    }

    @Override
    public void textAnalysis(Request request) throws Exception {
        LogUtils.d(TAG, "offline start textAnalysis");
        // The five calls that both connections serve share this shape: dispatch on the connection
        // init chose, under a fixed option, then notifyErrorResponse. For example, a connection
        // that is not ready but wants to connect returns 2, which checkErrorCode raises as a
        // PendingException.
        if (ensureInit()) {
            int code = (useNewBinder) ? connectionV2.dispatch(request, "textAnalysis")
                    : legacyConnection.dispatch(request, "textAnalysis");
            notifyErrorResponse(request, code);
        }
    }

    @Override
    public void segment(Request request) throws Exception {
        LogUtils.d(TAG, "offline start segment");
        if (ensureInit()) {
            int code = (useNewBinder) ? connectionV2.dispatch(request, "sgement")
                    : legacyConnection.dispatch(request, "sgement");
            notifyErrorResponse(request, code);
        }
    }

    @Override
    public void fetchCategory(Request request) throws Exception {
        LogUtils.d(TAG, "offline start parseEmail");
        if (ensureInit()) {
            int code = (useNewBinder) ? connectionV2.dispatch(request, "parseEmail")
                    : legacyConnection.dispatch(request, "parseEmail");
            notifyErrorResponse(request, code);
        }
    }

    @Override
    public void fetchDetail(Request request) throws Exception {
        LogUtils.d(TAG, "offline start notificationClassify");
        if (ensureInit()) {
            int code = (useNewBinder) ? connectionV2.dispatch(request, "notificationClassify")
                    : legacyConnection.dispatch(request, "notificationClassify");
            notifyErrorResponse(request, code);
        }
    }

    @Override
    public void fetchSuggest(Request request) throws Exception {
        LogUtils.d(TAG, "offline start parseSearch");
        if (ensureInit()) {
            int code = (useNewBinder) ? connectionV2.dispatch(request, "parseSearch")
                    : legacyConnection.dispatch(request, "parseSearch");
            notifyErrorResponse(request, code);
        }
    }

    /**
     * Returns null when init cannot run, 403 on a legacy connection, and otherwise the blocking
     * result of NlpConnectionV2.parseTextSync.
     */
    public ApiResult parseTextSync(Bundle bundle) {
        ApiResult apiResult = null;
        LogUtils.d(TAG, "offline start parseTextSync");
        if (ensureInit()) {
            if (!useNewBinder) {
                return new ApiResult(403, "service not support!");
            } else {
                apiResult = connectionV2.parseTextSync(bundle);
            }
        }
        return apiResult;
    }

    @Override
    public SegmentResult segmentText(String text, String dictFiles, String options) {

        LogUtils.d(TAG, "offline start SegmentFast");
        SegmentResult segmentResult;
        if (ensureInit()) {
            // Gated on a reported version of at least 2 rather than on useNewBinder. An
            // uninitialized engine returns null, and the extra info sent is always empty.
            if (SdkGlobalHolder.getInstance().getNlpVersion() < 2) {
                segmentResult = new SegmentResult(403,
                        "service not support!", null);
            } else
                segmentResult = connectionV2.parseTextFast(text, dictFiles, options, "");
        } else segmentResult = null;

        return segmentResult;
    }

    @Override
    public void fetchSummary(Request request) throws Exception {
        LogUtils.d(TAG, "offline start parseSmsScene");
        if (ensureInit()) {
            // Only the newer connection serves this call. On a legacy connection, -6 makes
            // notifyErrorResponse call onError(403). A null request gives -1, which ends silently
            // because there is no request to notify.
            int code = (useNewBinder) ? connectionV2.dispatch(request, "parseSmsScene") :
                    request == null ? -1 : -6;
            notifyErrorResponse(request, code);
        }
    }

    @Override
    public void fetchRelated(Request request) throws Exception {
        LogUtils.d(TAG, "offline start parseSearchV2");
        if (ensureInit()) {
            int code = (useNewBinder) ? connectionV2.dispatch(request, "parseSearch") :
                    request == null ? -1 : -6;
            notifyErrorResponse(request, code);
        }
    }

    @Override
    public void fetchExtra(Request request) throws Exception {
        LogUtils.d(TAG, "offline start segmentNER");
        if (ensureInit()) {
            // Needs a reported version of 3 or more and uses the sgement option. Below that, the
            // same -6 or -1 rule applies.
            int code = SdkGlobalHolder.getInstance().getNlpVersion() >= 3 ? connectionV2.dispatch(request, "sgement") :
                    request == null ? -1 : -6;
            notifyErrorResponse(request, code);
        }
    }


    @Override
    public void fetchRecommend(Request request) throws Exception {
        LogUtils.d(TAG, "offline start parseSms");
        if (ensureInit()) {
            // Needs a reported version of 4 or more for parseSms. Otherwise it falls back to -6,
            // or -1 for a null request.
            int code = SdkGlobalHolder.getInstance().getNlpVersion() >= 4 ? connectionV2.dispatch(request, "parseSms") :
                    request == null ? -1 : -6;
            notifyErrorResponse(request, code);
        }
    }


    /**
     * Maps a status code to an exception. -2 gives IllegalUseException, any other negative gives
     * AISdkInnerException with the message from IpcCallCode2Message, 0 gives AISdkInnerException,
     * and 2 gives PendingException. Codes 1, 3 and any other positive pass silently. For example,
     * -5 from a missing service app becomes an AISdkInnerException.
     */
    private void checkErrorCode(int errorCode) throws Exception {
        if (errorCode < 0) {
            if (errorCode == -2) {
                throw new IllegalUseException(IPCJsonConstants.IpcCallCode2Message(errorCode));
            }
            throw new AISdkInnerException(IPCJsonConstants.IpcCallCode2Message(errorCode));
        } else if (errorCode <= 0) {
            throw new AISdkInnerException("service not handle segment request");
        } else if (errorCode == 2) {
            throw new PendingException();
        }
    }

    private void notifyErrorResponse(Request request, int errorCode) throws Exception {
        LogUtils.d(TAG, "notifyErrorResponse，code:" + errorCode);
        // -6 is handled before checkErrorCode, which would otherwise treat it as a plain negative.
        if (errorCode == -6 && request != null) {
            request.onError(403);
        } else {
            try {
                checkErrorCode(errorCode);
            } catch (AISdkInnerException e) {
                if (request != null) {
                    request.onError(400);
                }
            }
        }
    }

    private synchronized boolean ensureInit() {
        if (!initialized) {
            LogUtils.d(TAG, "maybeInit try init");
            // Calling the synchronized init from here works because Java monitors are reentrant.
            // The return value tells callers whether a connection was built.
            init();
        }
        return initialized;
    }
}
