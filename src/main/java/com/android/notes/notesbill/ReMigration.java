/*
 * Asks a remote wallet service for the current account's migration flag and reports it as a
 * boolean through one registered callback. queryWalletServiceMigrationFlag builds an OkHttp client
 * with SecurityInterceptor, posts the account openid and token, and parses the JSON reply with
 * Gson; parseQueryResult keeps the numeric flag in a static cache. queryFromCache answers from
 * that cache without a request, and resetCache clears it so the next call goes to the network.
 * Results that arrive while no callback is set are dropped, so setCallback must come first.
 */
package com.android.notes.notesbill;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.android.notes.notesbill.net.SecurityInterceptor;
import com.android.notes.notesbill.net.WalletResponse;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.NoteLog;
import com.evmerel.cloud.bill.serve.BillAppHolder;
import com.evmerel.cloud.bill.serve.helper.UrlHelpers;
import com.evmerel.cloud.bill.serve.helper.VivoSystemAccount;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ReMigration {
    private static final String TAG = "ReMigration";

    // -1: not queried yet, otherwise the flag returned by the wallet service
    private static volatile int queryStatus = -1;
    /**
     * Only one listener is held; setCallback replaces any earlier one.
     */
    private ReMigrationCallback mCallback;

    private ReMigration() {
    }

    public static ReMigration getInstance() {
        return ReMigrationHolder.INSTANCE;
    }

    /**
     * Returns true and notifies the callback with queryStatus == 1 when a value is cached; returns
     * false without a callback, for example after resetCache, so the caller knows to query the
     * network.
     */
    public boolean queryFromCache() {
        boolean hasCache = true;
        if (queryStatus != -1) {
            if (mCallback != null) {
                mCallback.onQuery(queryStatus == 1);
            }
        } else {
            hasCache = false;
        }
        NoteLog.debug(TAG, "queryFromCache: hasCache: " + hasCache);
        return hasCache;
    }

    @WorkerThread
    public void queryWalletServiceMigrationFlag() {
        NoteLog.debug(TAG, "<queryWalletServiceMigrationFlag>");

        // Ten-second connect and read timeouts with retries off bound how long a failed query
        // takes before onQueryFailed runs.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false);
        builder.addInterceptor(new SecurityInterceptor());
        OkHttpClient client = builder.build();
        String openid = VivoSystemAccount.getOpenid2(BillAppHolder.getApp());
        String token = VivoSystemAccount.getToken(BillAppHolder.getApp());
        // Without both account values no request is sent and the callback gets false at once.
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)) {
            onQueryFailed("invalid account info");
            return;
        }
        FormBody requestBody = new FormBody.Builder()
                .add("openid", openid)
                .add("token", token).build();
        Request request = new Request.Builder().url(UrlHelpers.withHostSetting("https://wallet-api.example/tally/migration/flag/query"))
                .post(requestBody)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .build();
        // enqueue returns immediately; the callback runs later on an OkHttp thread, so mCallback
        // is invoked off the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onQueryFailed("query wallet onFailure: " + e.getMessage());
                return;
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                NoteLog.debug(TAG, "query wallet onResponse: code: " + response.code() + ", message: " + response.message());
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // A successful reply with no body produces no callback.
                    if (body != null) {
                        // A body that fails to parse still reaches onQuerySuccess, with flag
                        // false.
                        boolean flag = parseQueryResult(body.string());
                        onQuerySuccess(flag);
                    }
                } else {
                    response.close();
                    onQueryFailed("queryWalletServiceMigrationFlag onResponse failed: " + response.message());
                }

            }
        });
    }

    private boolean parseQueryResult(String body) {
        NoteLog.debug(TAG, "<parseQueryResult>");
        if (body == null) {
            return false;
        }
        boolean flag = false;
        try {
            WalletResponse response = new Gson().fromJson(body, WalletResponse.class);
            if (response != null && response.getData() != null) {
                // Only a parsed data object updates the cache; migrationFlag 1 stores 1 and
                // returns true, 0 stores 0 and returns false, and later queryFromCache calls give
                // the same answer without a request.
                queryStatus = response.getData().getMigrationFlag();
                flag = queryStatus == 1;
            }
        } catch (Exception e) {
            NoteLog.debug(TAG, "<parseQueryResult> failed " + e.getMessage());
            FfpmReporter.reportEvent("10065_9", 2, 1, "10065_9_1", 1, "Query ReMigration-message:" + "<parseQueryResult> failed " + e.getMessage());
        }
        return flag;
    }

    private void onQuerySuccess(boolean flag) {
        NoteLog.debug(TAG, "<onQuerySuccess> flag: " + flag);
        if (mCallback != null) {
            mCallback.onQuery(flag);
        }
    }

    private void onQueryFailed(String msg) {
        NoteLog.debug(TAG, "<onQueryFailed> " + msg);
        if (mCallback != null) {
            mCallback.onQuery(false);
        }
        // Every failure path, including missing account info, is reported under the same event id
        // as parse failures.
        FfpmReporter.reportEvent("10065_9", 2, 1, "10065_9_1", 1, "Query ReMigration-message:" + msg);
    }

    public void setCallback(ReMigrationCallback callback) {
        this.mCallback = callback;
    }

    public void resetCache() {
        queryStatus = -1;
    }

    private static class ReMigrationHolder {
        private static final ReMigration INSTANCE = new ReMigration();
    }

    public interface ReMigrationCallback {
        void onQuery(boolean flag);
    }

}
