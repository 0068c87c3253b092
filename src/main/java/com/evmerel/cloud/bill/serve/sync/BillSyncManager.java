/*
 * Runs one bill upload from start to finish on the calling thread and reports it through
 * SyncCallback. startSync creates a fresh loader and network helper, then doSync checks login and
 * loads local bills, uploadBills builds the body, sendRequest posts it and handleResponse reads
 * the status and count. Each stage either hands on to the next or reports one onError and stops,
 * while onProgress reports 20, 40, 80 and 100 along the way. The stopped flag is checked between
 * stages and, when true, ends the run with no further callback.
 */
package com.evmerel.cloud.bill.serve.sync;

import android.text.TextUtils;

import com.evmerel.cloud.bill.serve.BillAppHolder;
import com.evmerel.cloud.bill.serve.helper.BillLogger;
import com.evmerel.cloud.bill.serve.helper.ErrorCodeMapper;
import com.evmerel.cloud.bill.serve.helper.VivoSystemAccount;
import com.evmerel.cloud.bill.serve.net.ErrorMapper;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 账单同步流程管理
 */
public class BillSyncManager {
    private SyncCallback callback;
    private LocalBillLoader loader;
    private BillNetworkHelper networkHelper;
    /**
     * Volatile so that a value written from another thread is seen at the checks between stages.
     */
    private volatile boolean stopped;

    /**
     * A null callback is allowed, since every notify method checks for it.
     */
    public void startSync(SyncCallback cb) {
        callback = cb;
        loader = new LocalBillLoader(BillAppHolder.getApp());
        networkHelper = new BillNetworkHelper();
        doSync();
    }

    private void doSync() {
        notifyStart();

        // Codes from this class: 101 not logged in, 103 load failure, 104 nothing to upload, 105
        // body build failure, 106 empty response, 107 parse failure; other codes come from
        // ErrorMapper or ErrorCodeMapper.
        if (!VivoSystemAccount.isLogin2(BillAppHolder.getApp())) {
            notifyError(101, "account is not login");
            return;
        }

        List<SyncBillNote> localBills;
        try {
            localBills = loader.loadLocalBills();
        } catch (IOException e) {
            BillLogger.errorWithThrowable("BillSyncManager", "getlocalBills exception:", e);
            notifyError(103, "getlocalBills exception");
            return;
        }

        notifyProgress(20);

        // The loader gives an empty list rather than null when the provider has no rows, so a
        // device without bills ends here with 104.
        if (localBills == null || localBills.size() <= 0) {
            notifyError(104, "get local bill is null");
            return;
        }

        if (stopped) {
            return;
        }
        uploadBills(localBills);
    }

    private void uploadBills(List<SyncBillNote> localBills) {
        String requestBody = null;
        try {
            requestBody = networkHelper.buildSyncBody(localBills);
        } catch (Exception e) {
            BillLogger.errorWithThrowable("BillSyncManager", "prepare request exception:", e);
            notifyError(105, "prepare request exception");
            return;
        }

        if (stopped) {
            return;
        }

        notifyProgress(40);

        sendRequest(requestBody);
    }

    private void sendRequest(String requestBody) {
        String response;
        try {
            response = networkHelper.postSync(requestBody);
        } catch (Exception e) {
            BillLogger.errorWithThrowable("BillSyncManager", "post request exception:", e);
            // The exception type is turned into a numeric code by ErrorMapper instead of using a
            // fixed code.
            int errorCode = ErrorMapper.toErrorCode(e);
            notifyError(errorCode, "post request exception");
            return;
        }

        // Both null and an empty string count as no response.
        if (TextUtils.isEmpty(response)) {
            notifyError(106, "response is null");
            return;
        }

        if (stopped) {
            return;
        }

        notifyProgress(80);

        handleResponse(response);
    }

    private void handleResponse(String response) {
        int uploadCount;
        try {
            JSONObject responseJson = new JSONObject(response);
            int status = responseJson.getInt("status");
            if (status != 200) {
                // Any status other than 200 is translated through ErrorCodeMapper, and that
                // translated code is what the message shows.
                int errorCode = ErrorCodeMapper.mapErrorCode(status);
                notifyError(errorCode, "response code is not suc, code:" + errorCode);
                return;
            }

            // -1 tells onComplete that the response had no count field.
            uploadCount = -1;
            if (responseJson.has("count")) {
                uploadCount = responseJson.getInt("count");
                BillLogger.info("BillSyncManager", "download remoteCount:" + uploadCount);
            }

            if (stopped) {
                return;
            }

            notifyProgress(100);

            // onComplete runs inside the try, so an exception thrown by the callback is then also
            // reported as error 107.
            notifyComplete(uploadCount);
        } catch (Exception e) {
            BillLogger.errorWithThrowable("BillSyncManager", "parse response exception:", e);
            notifyError(107, "parse response exception");
        }
    }

    private void notifyStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void notifyError(int errorCode, String message) {
        if (callback != null) {
            callback.onError(errorCode, message);
        }
    }

    private void notifyComplete(int uploadCount) {
        if (callback != null) {
            callback.onComplete(uploadCount);
        }
    }

    private void notifyProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
