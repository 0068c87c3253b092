/*
 * Shows the bill migration notice and offers two actions: exporting bills to a file through
 * BillExportTask, and one-tap migration through the BillMigrationManager singleton. Migration runs
 * doMigration, then a one-time consent dialog, then startBillMigration (network check, then
 * permission request 9919), then backupBill, which either starts the sync or opens the account
 * login. The completion callback registered in initBillSyncManager comes back through
 * onMigrationCompleted, which switches to the UI thread, disables the button and broadcasts
 * success. Export shows a progress dialog that the listener callbacks dismiss. Request codes 9919
 * and 9920 are shared between the permission requests and onRequestPermissionsResult.
 */
package com.android.notes.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseHoldingActivity;
import com.android.notes.R;
import com.android.notes.bill.BillExportTask;
import com.android.notes.notesbill.BillMigrationManager;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NetworkHelper;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.evmerel.cloud.bill.serve.BillAppHolder;
import com.evmerel.cloud.bill.serve.helper.VivoSystemAccount;
import com.google.android.material.snackbar.Snackbar;
import com.vivo.vivowidget.AnimButton;

/**
 * 账本迁移告知页
 */
public class BillMigrationNotificationActivity extends NotesBaseHoldingActivity
        implements BillExportTask.ExportListener {

    /**
     * Its width is forced to the measured width of migrationButton in initViews.
     */
    private AnimButton exportButton;
    private TextView contentView;

    // 一键迁移按钮
    // 注：导出按钮宽度需与其保持一致
    private AnimButton migrationButton;
    /**
     * Taken from the title view's left button, not from the layout.
     */
    private Button backButton;
    /**
     * Created on the first export and reused after that; dismissed by both export callbacks, only
     * while the activity is alive.
     */
    private ProgressDialog progressDialog;
    /**
     * Application context, used for the permission-denied toast and for looking up the phone
     * storage path after an export.
     */
    private Context appContext;

    /**
     * Created on the first export and reused by later exports; shut down in onDestroy.
     */
    private BillExportTask exporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteLog.d("BillMigrationNotificationActivity", "BillMigrationNotificationActivity onCreate");
        setContentView(R.layout.activity_bill_migration_notification);
        if (getWindow() != null) {
            // ROM version 5.0 or later gets a white window background and a white navigation bar;
            // older versions get the grey background.
            if (StaticUtils.getRomVersion() >= 5.0f) {
                getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
            } else {
                getWindow().setBackgroundDrawableResource(R.color.grey_bg_color);
            }
        }

        appContext = getApplicationContext();
        // Must run before initViews, which reads and configures titleView.
        initTitleView();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no export was ever started.
        if (exporter != null) {
            exporter.shutdown();
        }
        // Releases the account listener held by the migration manager singleton when this page
        // goes away.
        BillMigrationManager.getInstance().unRegisterAccountListener();
    }

    private void initViews() {
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(R.drawable.sl_title_btn_back);
        titleView.setCenterText(getString(R.string.account_must_know));
        titleView.setBackgroundColor(getColor(R.color.white));

        backButton = titleView.getLeftButton();
        backButton.setContentDescription(getResources().getString(R.string.return_button_text));
        backButton.setOnClickListener(backClickListener);
        StaticUtils.switchViewNightMode(backButton, 0);

        contentView = findViewById(R.id.notification_content);

        exportButton = findViewById(R.id.btn_bill_export);
        exportButton.setAllowAnim(true);

        migrationButton = findViewById(R.id.btn_bill_migration);
        migrationButton.setAllowAnim(true);
        // 使一键迁移按钮未显示时也能被测量宽度
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the button's natural size even before layout, so
        // its width can be copied below.
        migrationButton.measure(widthMeasureSpec, heightMeasureSpec);
        // 设置导出按钮和一键迁移按钮一致的宽度
        int migrationBtnWidth = migrationButton.getMeasuredWidth();
        // A zero measurement leaves the export button at its own width instead of collapsing it.
        if (migrationBtnWidth != 0) {
            exportButton.setWidth(migrationBtnWidth);
        }

        exportButton.setOnClickListener(this::onExportClicked);
        // An already-migrated state gets a disabled button at alpha 0.3 with no click listener;
        // queryMigrationState may re-enable it later through updateMigrationButton.
        if (BillUtils.isBillMigrationCompleted()) {
            migrationButton.setEnabled(false);
            migrationButton.setAlpha(0.3f);
        } else {
            migrationButton.setOnClickListener(this::onMigrationCardClicked);
        }

        // Registers the completion callback before any query or migration can start.
        initBillSyncManager();
        queryMigrationState();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteLog.d("BillMigrationNotificationActivity", "onClick");
            finish();
        }
    };

    private void onExportClicked(View v) {
        startExport();
    }

    private void onMigrationCardClicked(View v) {
        doMigration();
    }

    /**
     * Only proceeds when BillUtils reports the migration completed; it then re-checks with the
     * server whether migration is available again.
     */
    private void queryMigrationState() {
        if (!BillUtils.isBillMigrationCompleted()) {
            return;
        }
        NoteLog.d("BillMigrationNotificationActivity", "<setMigrationBtnAsync>");

        // A network type of -1 is treated as no connection, so no query is made and the button
        // stays disabled.
        if (NetworkHelper.getInstance().getNetworkType() == -1) {
            NoteLog.d("BillMigrationNotificationActivity", "network is not connected");
            return;
        }
        // Registered before the permission request so that the result of queryMigrationFlag has a
        // listener waiting for it.
        BillMigrationManager.getInstance().registerFlagListener(isMigrationAvailable -> {
            onQueryMigrationResult(isMigrationAvailable);
        });
        // Code 9920 must match the refresh branch in onRequestPermissionsResult, which also ends
        // in queryMigrationFlag.
        PermissionUtils.requestPermissionsWithCallback(this,
                new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},
                9920, () -> onQueryPermissionGranted());
    }

    private void onQueryMigrationResult(boolean isAvailable) {
        NoteLog.d("BillMigrationNotificationActivity", "OnQueryMigrationListener: " + isAvailable);
        // View changes must run on the main thread, so the result is posted there.
        runOnUiThread(() -> updateMigrationButton(isAvailable));
    }

    private void updateMigrationButton(boolean isAvailable) {
        // Available means enabled, full opacity and a click listener; otherwise disabled, alpha
        // 0.3 and the listener removed.
        if (isAvailable) {
            migrationButton.setEnabled(true);
            migrationButton.setAlpha(1.0f);
            migrationButton.setOnClickListener(this::onMigrationButtonClicked);
        } else {
            migrationButton.setEnabled(false);
            migrationButton.setAlpha(0.3f);
            migrationButton.setOnClickListener(null);
        }
    }

    private void onMigrationButtonClicked(View view) {
        doMigration();
    }

    private void onQueryPermissionGranted() {
        NoteLog.d("BillMigrationNotificationActivity", "has GET_ACCOUNTS&READ_CONTACTS permission");
        queryMigrationFlag();
    }

    private void queryMigrationFlag() {
        // Only a logged-in account triggers the query; otherwise it only logs and opens no login
        // page.
        if (VivoSystemAccount.isLogin2(BillAppHolder.getApp())) {
            NoteLog.d("BillMigrationNotificationActivity", "queryMigrationFlag： "
                    + "authorize migration and account is login");
            BillMigrationManager.getInstance().queryMigrationFlag();
        } else {
            NoteLog.d("BillMigrationNotificationActivity", "queryMigrationFlag： "
                    + "account isn't login, jump to login page");
        }
    }

    private void doMigration() {
        NoteLog.d("BillMigrationNotificationActivity", "doMigration");
        // bury point
        VcdAssistantUtils.sendEventWithVarargs("049|001|01|040",
                true, "module_name", "1");

        // The started flag doubles as consent: agreeing sets it with markBillMigrationStarted, so
        // the dialog appears only until the user first agrees.
        boolean isAuthorized = BillUtils.isBillMigrationStarted();
        NoteLog.d("BillMigrationNotificationActivity", "bill migration card botton click, "
                + "isAuthorized: " + isAuthorized);
        if (!isAuthorized) {
            // The dialog wording depends on whether the system account is already logged in.
            String contentString = VivoSystemAccount.isLogin2(BillAppHolder.getApp())
                    ? getString(R.string.bill_migration_authorization_dialog_content)
                    : getString(R.string.bill_migration_authorization_dialog_content_new);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.bill_migration_title)
                    .setMessage(contentString)
                    .setPositiveButton(R.string.dialog_agree_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BillUtils.markBillMigrationStarted();
                            startBillMigration();
                        }
                    })
                    .setNegativeButton(R.string.dialog_disagree_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();

            if (dialog != null && !dialog.isShowing()) {
                // Showing a dialog from a finishing or destroyed activity would fail, so it is
                // skipped then.
                if (!isFinishing() && !isDestroyed()) {
                    // The user must pick one of the two buttons; disagreeing only closes the
                    // dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        } else {
            startBillMigration();
        }
    }

    private void startBillMigration() {
        NoteLog.d("BillMigrationNotificationActivity", "<startBillMigration>");
        // Checked before asking for permissions, so an offline tap shows a toast and requests
        // nothing.
        if (NetworkHelper.getInstance().getNetworkType() == -1) {
            NoteLog.d("BillMigrationNotificationActivity", "network is not connected");
            Toast.makeText(this, R.string.network_exception_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Adds READ_PHONE_STATE to the two permissions that the flag query uses; code 9919 is
        // handled in onRequestPermissionsResult.
        PermissionUtils.requestPermissionsWithCallback(this, new String[]{Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE},
                9919, () -> onStartPermissionGranted());
    }

    private void onStartPermissionGranted() {
        NoteLog.d("BillMigrationNotificationActivity", "has GET_ACCOUNTS&READ_CONTACTS permission");
        backupBill();
    }

    private void backupBill() {
        // 账号已登录
        if (VivoSystemAccount.isLogin2(BillAppHolder.getApp())) {
            // 调用迁移、备份
            NoteLog.d("BillMigrationNotificationActivity", "authorize migration and account is login, start backup bill");
            // The sync's end is reported through the callback given to initMigration.
            BillMigrationManager.getInstance().beginSync();
        } else {
            // 跳转至登录页面
            NoteLog.d("BillMigrationNotificationActivity", "authorize migration but account isn't login, jump to login page");
            // Login is started with this activity; the user then has to tap migrate again.
            BillMigrationManager.getInstance().loginAccount(this);
        }
    }

    private void initBillSyncManager() {
        NoteLog.d("BillMigrationNotificationActivity", "<intBillSyncManger>");
        BillMigrationManager.getInstance().initMigration(this, () -> {
            onMigrationCompleted();
        });
    }

    private void onMigrationCompleted() {
        runOnUiThread(() -> {
            handleMigrationSuccess();
        });
    }

    /**
     * Marks the bills as migrated out, passes false to the AI engine's automatic bill switch, and
     * leaves the migration button disabled for the rest of this page's life.
     */
    private void handleMigrationSuccess() {
        NoteLog.d("BillMigrationNotificationActivity", "<billMigratedSuccess>");
        BillUtils.setBillMigratedOutside();
        BillUtils.notifyAIEngineAutoBillSwitch(false);
        migrationButton.setEnabled(false);
        migrationButton.setAlpha(0.3f);

        // A local broadcast through the application instance lets other screens in the app react
        // to the finished migration.
        LocalBroadcastManager.getInstance(NotesApplication.getInstance())
                .sendBroadcast(new Intent("com.vivo.notes.action_bill_migration_success"));
    }

    /**
     * 开始导出
     */
    private void startExport() {
        NoteLog.d("BillMigrationNotificationActivity", "doExport");

        // bury point
        VcdAssistantUtils.sendEventWithVarargs("049|001|01|040",
                true, "module_name", "2");
        // The dialog style depends on the OS version, and the dialog cannot be dismissed by the
        // user; only the export callbacks close it.
        if (null == progressDialog) {
            if (StaticUtils.isFtOs12OrLater()) {
                progressDialog = new ProgressDialog(this,
                        StaticUtils.getAlertDialogStyle(true));
            } else {
                progressDialog = new ProgressDialog(this, R.style.NoteAlertDialog);
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The message is reset on every export because the dialog instance is reused.
        progressDialog.setMessage(getString(R.string.start_export));

        if (exporter == null) {
            exporter = new BillExportTask();
        }
        // This activity is the listener, so the result arrives through onExportSucceeded or
        // onExportFailed.
        exporter.export(BillMigrationNotificationActivity.this);


        // The show is guarded the same way as the consent dialog.
        if (!progressDialog.isShowing()) {
            if (!isFinishing() && !isDestroyed()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onExportSucceeded(String path) {
       // The export result is posted to the UI thread because it changes dialogs and the snackbar.
       runOnUiThread(() -> {
           showExportSuccess(path);
       });
    }

    private void showExportSuccess(String path) {
        if (progressDialog != null && progressDialog.isShowing()
                && !isFinishing() && !isDestroyed()) {
            progressDialog.dismiss();
        }

        NoteLog.d("BillMigrationNotificationActivity", "onSuccess path:" + path);
        // The message uses the exporter's directory, not the path argument, which is only logged;
        // an empty directory shows no snackbar.
        String directory = exporter.getExportDirectory();
        if (!TextUtils.isEmpty(directory)) {
            String phonePath = FileUtils2.getInstance(appContext).getPhonePath();
            // The storage root is swapped for a readable label, e.g. "/storage/emulated/0/Notes"
            // with phonePath "/storage/emulated/0" becomes the local-file label followed by
            // "/Notes".
            String localStoragePath = directory.replace(phonePath, getString(R.string.local_file));
            String snackbarContent = String.format(getString(R.string.bill_export_succeed_hint),
                    localStoragePath);
            // The snackbar's action opens the export location in a file manager through the same
            // exporter.
            Snackbar.make(getWindow().findViewById(android.R.id.content),
                            snackbarContent, Snackbar.LENGTH_SHORT)
                    .setAction(getString(R.string.check_right_now), this::openExportedFile).show();
        }
    }

    private void openExportedFile(View v) {
        exporter.openInFileManager(this);
    }

    @Override
    public void onExportFailed() {
        runOnUiThread(() -> {
            handleExportFailure();
        });
    }

    /**
     * Failure only closes the progress dialog; the user gets no message.
     */
    private void handleExportFailure() {
        NoteLog.d("BillMigrationNotificationActivity", "onFailure");
        if (progressDialog != null && progressDialog.isShowing()
                && !isFinishing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        NoteLog.d("BillMigrationNotificationActivity", "onRequestPermissionsResult");
        // 请求一键迁移相关权限的回调
        if (requestCode == 9919) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                NoteLog.d("BillMigrationNotificationActivity", "migration: "
                        + "GET_ACCOUNTS & READ_CONTACTS PERMISSION_GRANTED");
                backupBill();
            } else {
                NoteLog.d("BillMigrationNotificationActivity", "migration: "
                        + "GET_ACCOUNTS & READ_CONTACTS denied");
                Toast.makeText(appContext,
                        R.string.bill_migration_contacts_permission_denied_tips,
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 9920) {
            // 请求重新刷新一键迁移按钮的回调
            if (PermissionUtils.isAllGranted(grantResults)) {
                NoteLog.d("BillMigrationNotificationActivity", "refresh_btn: "
                        + "GET_ACCOUNTS & READ_CONTACTS PERMISSION_GRANTED");
                // 9920 comes from queryMigrationState; a denial only logs, so the button keeps its
                // current state.
                queryMigrationFlag();
            } else {
                NoteLog.d("BillMigrationNotificationActivity", "refresh_btn: "
                        + "GET_ACCOUNTS & READ_CONTACTS denied");
            }
        }
    }

}
