/*
 * Runs a migration of bill data to a remote wallet service. It checks the account, syncs through
 * BillSyncManager, then POSTs a form marking the account as migrated, showing progress and the
 * result on the caller's activity. One process-wide instance holds the activity weakly, the
 * listeners and the flags. initMigration must run before beginSync or queryMigrationFlag, because
 * it creates the progress dialog, the sync callback and the password listener, and registers the
 * account listeners. The callbacks are shared by two modes: primary runs the visible migration,
 * while assistant only queries the migration flag through ReMigration. The start, success, failure
 * and expiry handlers return early in assistant mode, so it shows no UI.
 */
package com.android.notes.notesbill;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.notesbill.net.NetworkResult;
import com.android.notes.notesbill.net.SecurityInterceptor;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountInfoRemouteResultListener;
import com.evmerel.account.base.OnBBKAccountsUpdateListener;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.evmerel.cloud.bill.serve.BillAppHolder;
import com.evmerel.cloud.bill.serve.helper.UrlHelpers;
import com.evmerel.cloud.bill.serve.sync.BillSyncManager;
import com.evmerel.cloud.bill.serve.sync.SyncCallback;
import com.evmerel.cloud.bill.serve.helper.VivoSystemAccount;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillMigrationManager {
    private static final String TAG = "BillMigrationManager";
    /**
     * Evaluated once at class load. When true, the account-info listener is never created or
     * registered, and syncing starts without fetching account info first.
     */
    private static boolean useNewLogin = StaticUtils.isPlatformSignature();
    private OnBBKAccountsUpdateListener mAccountsUpdateListener;
    private OnAccountInfoRemouteResultListener mAccountInfoListener;
    private OnPasswordInfoVerifyListener mPasswordInfoVerifyListener;
    private BillSyncManager mSyncClient;
    private WeakReference<Activity> mActivityRef;
    private ProgressDialog mProgressDialog;
    /**
     * Set when the user is sent to log in; the next account update with a logged-in account starts
     * a sync and clears it.
     */
    private volatile boolean mNeedBackup;
    /**
     * Guards beginSync against re-entry; set when migration starts, cleared on success, failure or
     * account expiry.
     */
    private volatile boolean mIsBillSyncing = false;
    private SyncCallback mSyncCallback;
    private SuccessListener mSuccessListener;
    /**
     * Start time of the last beginSync, used for the duration reported with the result.
     */
    private long mSyncStartTime;
    /**
     * Chooses primary or assistant handling in the shared callbacks. It is only changed when the
     * new login is off, so with the new login it stays primary.
     */
    private Type mMigrationType = Type.primary;

    public static BillMigrationManager getInstance() {
        return Holder.INSTANCE;
    }

    private BillMigrationManager() {
        initListeners();
    }

    private void initListeners() {
        NoteLog.debug(TAG, "<init>");
        mSyncClient = new BillSyncManager();

        // account update manage
        mAccountsUpdateListener = new OnBBKAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] accounts) {
                // Resumes only when the user came back through loginAccount and is now logged in.
                // The flag is cleared first, so a second update does not start another sync.
                if (VivoSystemAccount.isLogin2(NotesApplication.getInstance()) && mNeedBackup) {
                    NoteLog.debug(TAG, "onAccountsUpdated: come from account page, backup again");
                    setNeedBackup(false);
                    beginSync();
                }
            }
        };

        // usercenter account info
        if (!useNewLogin) {
            mAccountInfoListener = new OnAccountInfoRemouteResultListener() {
                @Override
                public void onAccountInfoResult(String result) {
                    try {
                        // A result containing an openid is account info. It is stored with a
                        // placeholder uuid, then the pending operation continues according to the
                        // mode.
                        if (result.contains("openid")) {
                            NoteLog.debug(TAG, "<onAccountInfoResult>: get account info success");
                            JSONObject resultObject = new JSONObject(result);
                            resultObject.put("uuid", "null");
                            VivoSystemAccount.refreshAccountInfo(resultObject);
                            if (mMigrationType == Type.assistant) {
                                queryInside();
                            } else {
                                syncInside();
                            }
                        } else {
                            NoteLog.debug(TAG, "<onAccountInfoResult>: " + result);
                            JSONObject jSONObject = new JSONObject(result);
                            int status = jSONObject.getInt("stat");
                            // Status -2 is reported as a failure.
                            if (status == -2) {
                                NoteLog.debug(TAG, "<onAccountInfoResult> disconnected");
                                onMigrateFailed("<onAccountInfoResult> disconnected");
                            } else if (status == 20002 || status == 441) {
                                NoteLog.debug(TAG, "account expired, login again");
                                Activity activity = getActivity();
                                if (activity != null) {
                                    handleAccountExpired(activity, false);
                                }
                            } else {
                                String msg = jSONObject.getString("msg");
                                onMigrateFailed("<onAccountInfoResult>: " + msg);
                            }
                        }
                    } catch (JSONException e) {
                        NoteLog.errorWithTrace(TAG, "<onAccountInfoResult> parse parameters failed", e);
                        onMigrateFailed("<onAccountInfoResult> parse json failed");
                    }
                }
            };
        }
    }

    /**
     * begin sync
     * Without the new login, the latest account info is fetched from the account center first.
     */
    public void beginSync() {
        NoteLog.debug(TAG, "<beginSync> mIsBillSyncing: " + mIsBillSyncing);
        // A call made while a migration is in progress is ignored.
        if (mIsBillSyncing) {
            return;
        }
        mSyncStartTime = System.currentTimeMillis();
        // With the old login the sync continues from onAccountInfoResult once the account center
        // answers. If the activity is gone, nothing starts and the syncing flag stays clear.
        if (!useNewLogin) {
            mMigrationType = Type.primary;
            Activity activity = getActivity();
            if (activity != null) {
                onMigrateStart();
                getAccountsInfo(activity);
            }
        } else {
            syncInside();
        }
    }

    private void syncInside() {
        NoteLog.debug(TAG, "<syncInside>");
        // startSync runs on a pool thread and reports through mSyncCallback, which stays null
        // until initMigration has run.
        ThreadPoolUtils.execute(() -> startSyncClient());
    }

    private void startSyncClient() {
        mSyncClient.startSync(mSyncCallback);
    }

    /**
     * Writes are synchronized; readers rely on the fields being volatile.
     */
    private synchronized void setBillSyncing(boolean enable) {
        mIsBillSyncing = enable;
    }

    private synchronized void setNeedBackup(boolean enable) {
        NoteLog.debug(TAG, "<setNeedBackup>: " + enable);
        mNeedBackup = enable;
    }

    private void registerAccountListener() {
        NoteLog.debug(TAG, "<registerAccountListener>");
        VivoSystemAccount.registerAccountsListener(mAccountsUpdateListener);
        if (!useNewLogin) {
            registerAccountInfoListener();
        }
        registerPasswordInfoListener();
    }

    public void unRegisterAccountListener() {
        NoteLog.debug(TAG, "<unRegisterAccountListener>");
        VivoSystemAccount.unregisterAccountsListener(mAccountsUpdateListener);
        if (!useNewLogin) {
            unRegisterAccountInfoListener();
        }
        unRegisterPasswordInfoListener();
    }

    public void loginAccount(Activity activity) {
        NoteLog.debug(TAG, "<loginAccount>");
        // Marked before the login screen opens, so onAccountsUpdated resumes the sync once the
        // account changes.
        setNeedBackup(true);
        if (StaticUtils.isPlatformSignature()) {
            VivoSystemAccount.login(activity, "bill_migration");
        } else {
            VivoSystemAccount.loginForExternalApp(activity, "bill_migration");
        }
    }

    private void getAccountsInfo(Activity activity) {
        NoteLog.debug(TAG, "<getAccountsInfo>");
        try {
            BBKAccountManager.getInstance(BillAppHolder.getApp())
                    .getAccountInfoRemote(true, activity);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "getAccountInfoRemote failed", e);
            onMigrateFailed("getAccountInfoRemote failed");
        }
    }

    private void verifyPasswordInfo(Activity activity) {
        NoteLog.debug(TAG, "<verifyPasswordInfo>");
        try {
            BBKAccountManager.getInstance(BillAppHolder.getApp()).verifyPasswordInfo(1,
                    "com.android.notes", activity, "");
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "verifyPasswordInfo failed", e);
        }
    }

    private void registerAccountInfoListener() {
        try {
            BBKAccountManager.getInstance(BillAppHolder.getApp())
                    .registeonAccountInfoRemouteResultListeners(mAccountInfoListener);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "resisterAccountInfoRemoteListeners exception ", e);
        }
    }

    private void unRegisterAccountInfoListener() {
        try {
            BBKAccountManager.getInstance(BillAppHolder.getApp())
                    .unRegistonAccountInfoRemouteResultListeners(mAccountInfoListener);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "unRegisterAccountInfoRemoteListeners exception ", e);
        }
    }

    private void registerPasswordInfoListener() {
        try {
            BBKAccountManager.getInstance(BillAppHolder.getApp())
                    .registeOnPasswordInfoVerifyListener(mPasswordInfoVerifyListener);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "registerPasswordInfoVerifyListener exception ", e);
        }
    }

    private void unRegisterPasswordInfoListener() {
        try {
            BBKAccountManager.getInstance(BillAppHolder.getApp())
                    .unRegistOnPasswordInfoVerifyListener(mPasswordInfoVerifyListener);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "unRegisterPasswordInfoVerifyListener exception ", e);
        }
    }

    // migration manager init
    public void initMigration(Activity activity, SuccessListener successListener) {
        NoteLog.debug(TAG, "<initBillMigrationManger>");
        // Held weakly so the singleton does not keep a finished activity alive; every UI step
        // checks for null.
        mActivityRef = new WeakReference<>(activity);
        mSuccessListener = successListener;
        Activity currentActivity = mActivityRef.get();
        if (currentActivity == null) {
            return;
        }
        int dialogStyle = R.style.NoteAlertDialog;
        if (StaticUtils.isAndroidNOrLater()) {
            dialogStyle = StaticUtils.getAlertDialogStyle(false);
        }
        mProgressDialog = new ProgressDialog(currentActivity, dialogStyle);
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.setMessage(NotesApplication.getInstance()
                .getString(R.string.bill_migration_in_progress));
        // These two calls override the earlier true, so the dialog stays up until a result handler
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // called from mSyncClient
        mSyncCallback = new SyncCallback() {
            @Override
            public void onStart() {
                NoteLog.debug(TAG,
                        "onBillSyncStart: currentThread: " + Thread.currentThread());
                onMigrateStart();
            }

            @Override
            public void onProgress(int status) {
                NoteLog.debug(TAG, "onBillSyncProgress: " + status);
            }

            @Override
            public void onError(int errorCode, String msg) {
                NoteLog.debug(TAG, "onBillSyncFail: errorCode: " + errorCode + ", msg: " + msg);
                // account expired
                if (errorCode == 110) {
                    NoteLog.debug(TAG, "account expired, verify password");
                    // Uses the current mActivityRef, which may be gone by now.
                    handleAccountExpired(getActivity(), true);
                } else {
                    onMigrateFailed("onBillSyncFail: " + msg);
                }
            }

            @Override
            public void onComplete(int remoteCount) {
                NoteLog.debug(TAG, "onBillSyncSuc: remoteCount: " + remoteCount);
                // A finished sync is not yet success; the wallet service must also acknowledge the
                // migration.
                notifyWalletServiceMigrated();
            }
        };

        // verify password info listener
        mPasswordInfoVerifyListener = new OnPasswordInfoVerifyListener() {
            @Override
            public void onPasswordInfoVerifyResult(String result) {
                NoteLog.debug(TAG, "<onPasswordInfoVerifyResult>");
                try {
                    JSONObject jSONOObject = new JSONObject(result);
                    int status = jSONOObject.getInt("stat");
                    // Status -1 means the password was verified, so the sync restarts. Any other
                    // status ends as expired without a further check, so verification cannot loop.
                    if (status == -1) {
                        NoteLog.debug(TAG, "<onPasswordInfoVerifyResult> successfully");
                        beginSync();
                    } else {
                        NoteLog.debug(TAG, "<onPasswordInfoVerifyResult> failed");
                        handleAccountExpired(getActivity(), false);
                    }
                } catch (JSONException e) {
                    NoteLog.errorWithTrace(TAG, "<onPasswordInfoVerifyResult> parse json failed", e);
                    onMigrateFailed("<onPasswordInfoVerifyResult> parse json failed");
                }
            }
        };
        // Registered last, after mPasswordInfoVerifyListener is assigned, so the password listener
        // passed to the account manager is not null.
        registerAccountListener();
    }

    public void notifyWalletServiceMigrated() {
        NoteLog.debug(TAG, "<notifyWalletServiceMigrated>");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client is built per call, with 10-second connect and read timeouts and no retry,
        // so a connection failure is reported at once.
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS).retryOnConnectionFailure(false);
        builder.addInterceptor(new SecurityInterceptor());
        OkHttpClient client = builder.build();
        FormBody formBody = new FormBody.Builder()
                .add("openid", VivoSystemAccount.getOpenid2(BillAppHolder.getApp()))
                .add("token", VivoSystemAccount.getVivoToken(BillAppHolder.getApp()))
                .build();
        Request request = new Request.Builder()
                .url(UrlHelpers.withHostSetting("https://wallet.example/tally/migration/add"))
                .post(formBody)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NoteLog.errorWithTrace(TAG, "notifyWallet onFailure: ", e);
                onMigrateFailed("notifyWalletServiceMigrated onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                NoteLog.debug(TAG, "notifyWallet onResponse: code: " + response.code()
                        + ", message: " + response.message());
                // Success needs both an HTTP 2xx status and a body whose code field is "0"; the
                // check reads the body.
                if (response.isSuccessful() && isMigrationResponseOk(response)) {
                    onMigrateSuccess();
                } else {
                    // Closed only on this branch; on success the body has already been read by
                    // string().
                    response.close();
                    onMigrateFailed(
                            "notifyWalletServiceMigrated onResponse failed: " + response.message());
                }
            }
        });
    }

    private boolean isMigrationResponseOk(Response response) {
        try {
            // A null body or unparsable JSON throws and is caught; a missing code leaves code
            // null. Either way the result is false.
            String string = response.body().string();
            NetworkResult result = new Gson().fromJson(string, NetworkResult.class);
            String code = result.getCode();
            NoteLog.debug(TAG, "notifyWallet onResponse: NetworkResult.getCode: " + code);
            if ("0".equals(code)) {
                return true;
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "isSuccessful parseException: ", e);
        }
        return false;
    }

    private void onMigrateSuccess() {
        // In assistant mode results belong to ReMigration, so no flags or UI change here.
        if (mMigrationType == Type.assistant) {
            return;
        }
        setNeedBackup(false);
        setBillSyncing(false);
        Activity activity = getActivity();
        if (activity != null) {
            // Network and sync callbacks arrive off the main thread, so the dialog and navigation
            // are posted to the UI thread. The result is reported only while an activity remains.
            activity.runOnUiThread(() -> showMigrateSuccess(activity));
            reportMigrationResult(true, "success");
        }
        // The cache is reset whether or not an activity is still present.
        ReMigration.getInstance().resetCache();
    }

    private void showMigrateSuccess(Activity activity) {
        if (mSuccessListener != null) {
            mSuccessListener.onSuccess();
        }
        DialogUtils.dismissDialog(mProgressDialog, activity);
        // Opens the wallet when it is installed and supports bills; otherwise offers the app store
        // dialog.
        if (StaticUtils.isPackageInstalled("com.vivo.wallet") && BillUtils.isWalletSupportBill()) {
            JumpWalletUtils.jumpToWalletHome(activity, null);
        } else {
            JumpWalletUtils.showAppstoreDialog(activity);
        }
    }

    private void onMigrateStart() {
        NoteLog.debug(TAG, "<onMigrateStart>");
        if (mMigrationType == Type.assistant) {
            return;
        }
        // Set here as well as being checked in beginSync, so a start reported by the sync client
        // also blocks re-entry.
        setBillSyncing(true);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showMigrateProgress(activity));
        }
    }

    private void showMigrateProgress(Activity activity) {
        DialogUtils.showDialog(mProgressDialog, activity);
    }

    private void onMigrateFailed(String errorMsg) {
        NoteLog.debug(TAG, "<onMigrateFailed>");
        if (mMigrationType == Type.assistant) {
            return;
        }
        setBillSyncing(false);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showMigrateFailed(activity));
        }
        // Reported even when no activity is left to show the failure.
        reportMigrationResult(false, errorMsg);
        FfpmReporter
                .reportEvent("10065_9", 2, 1,
                        "10065_9_1",
                        1, "message:" + errorMsg);
    }

    private void showMigrateFailed(Activity activity) {
        DialogUtils.dismissDialog(mProgressDialog, activity);
        Toast.makeText(NotesApplication.getInstance(), R.string.bill_migration_failed,
                Toast.LENGTH_SHORT).show();
    }

    private void handleAccountExpired(Activity activity, boolean needExtraParams) {
        if (mMigrationType == Type.assistant) {
            return;
        }
        if (activity != null) {
            activity.runOnUiThread(() -> dismissAndVerify(activity, needExtraParams));
        }
        // Cleared so that a later beginSync, such as the one after password verification, is not
        // ignored.
        setBillSyncing(false);
    }

    private void dismissAndVerify(Activity activity, boolean needExtraParams) {
        DialogUtils.dismissDialog(mProgressDialog, activity);
        if (needExtraParams) {
            verifyPasswordInfo(activity);
        }
    }

    private Activity getActivity() {
        if (mActivityRef != null) {
            return mActivityRef.get();
        }
        return null;
    }

    private void reportMigrationResult(boolean isSuccess, String result) {
        // Measured from the last beginSync; in assistant mode nothing is reported because both
        // callers return early.
        long time = System.currentTimeMillis() - mSyncStartTime;
        Map<String, String> params = new HashMap<>();
        // 1 means success and 2 means failure; fail_reason carries the same text on success.
        params.put("result", isSuccess ? "1" : "2");
        params.put("duration", String.valueOf(time));
        params.put("fail_reason", result);
        VcdAssistantUtils.sendEventWithParams("004|024|223|040",
                true, params);
    }

    /**
     * query wallet service migration flag
     * Returns early when the cached flag says so; otherwise queries, fetching account info first
     * when the new login is not used.
     */
    public void queryMigrationFlag() {
        NoteLog.debug(TAG, "<queryWalletServiceMigrationFlag>");
        // A cached answer short-circuits the query entirely.
        if (ReMigration.getInstance().queryFromCache()) {
            return;
        }
        if (!useNewLogin) {
            // Assistant mode: onAccountInfoResult will call queryInside, and the UI handlers stay
            // silent for this run.
            mMigrationType = Type.assistant;
            Activity activity = getActivity();
            if (activity != null) {
                getAccountsInfo(activity);
            }
        } else {
            queryInside();
        }
    }

    private void queryInside() {
        NoteLog.debug(TAG, "<queryInside>");
        ThreadPoolUtils.execute(() -> queryFlagInBackground());
    }

    private static void queryFlagInBackground() {
        ReMigration.getInstance().queryWalletServiceMigrationFlag();
    }

    public void registerFlagListener(ReMigration.ReMigrationCallback reCallback) {
        // Results of the flag query reach the caller only through this callback, held by
        // ReMigration.
        ReMigration.getInstance().setCallback(reCallback);
    }

    public interface SuccessListener {
        void onSuccess();
    }

    private enum Type {
        primary, assistant
    }

    /**
     * The instance is created on the first getInstance call, made thread-safe by class
     * initialization.
     */
    private static class Holder {
        private static final BillMigrationManager INSTANCE = new BillMigrationManager();
    }
}
