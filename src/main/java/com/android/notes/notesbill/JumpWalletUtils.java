/*
 * Opens the wallet app from notes through deep-link URIs and falls back to an app store prompt
 * when the wallet is missing. The three jump methods build a URI from a fixed path plus an f_spm
 * parameter chosen from getComeFrom's source package, then pass it to startWalletIntent. The edit
 * and list jumps fall back to the home page when BillUtils says the wallet lacks bill support.
 * startWalletIntent either fires an ACTION_VIEW intent or shows showAppstoreDialog, whose positive
 * button runs jumpToAppStore on a pool thread to fetch a signed parameter before the store detail
 * page opens.
 */
package com.android.notes.notesbill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.AppStoreUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NetworkHelper;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpWalletUtils {
    private static final String TAG = "JumpWalletUtils";
    /**
     * Checked with StaticUtils.isPackageInstalled to choose between the deep link and the store
     * prompt, and also passed to the store.
     */
    private static final String WALLET_PACKAGE_NAME = "com.vivo.wallet";
    private static final String WALLET_APP_ID = "YOUR_WALLET_APP_ID";
    /**
     * Returned by getComeFrom when no bundle is given, so jumps started inside notes get the notes
     * f_spm value.
     */
    private static final String NOTES_PACKAGE_NAME = "com.android.notes";
    private static final String SYSTEM_UI_PACKAGE_NAME = "com.vivo.systemui";
    private static final String FLOATING_BALL_PACKAGE_NAME = "com.vivo.floatingball";
    private static final String SMART_MULTI_WINDOW_PACKAGE_NAME = "com.vivo.smartmultiwindow";
    private static final String MMS_PACKAGE_NAME = "com.android.mms";
    private static final String UPSLIDE_PACKAGE_NAME = "com.vivo.upslide";

    /***
     * 跳转到钱包首页
     */
    public static void jumpToWalletHome(Activity activity, Bundle bundle) {
        NoteLog.debug(TAG, "<jumpToWalletHome>");
        // Home jumps pass a null bundle to startWalletIntent, so no extras are forwarded; for
        // example, a bundle with come_from "com.android.mms" only changes the appended text to
        // "&f_spm=29_3_2_110_12_20200911".
        String uriString = "vivowallet://com.vivo.wallet/wallet/home?source=note&page=note&sgb=bookkeep"
                + getWalletHomeUrlParam(activity, bundle);
        startWalletIntent(activity, uriString, null);
    }

    /***
     * 跳转到钱包账本编辑页
     */
    public static void jumpToWalletBillEdit(Activity activity, Bundle bundle) {
        NoteLog.debug(TAG, "<jumpToWalletBillEdit>");
        // Without bill support the edit page is replaced by the wallet home, and the same bundle
        // still picks the source parameter.
        if (BillUtils.isWalletSupportBill()) {
            String uriString = "vivowallet://com.vivo.wallet/bookkeep/bill_edit_activity?source=note&page=note"
                    + getWalletBillEditUrlParam(activity, bundle);
            startWalletIntent(activity, uriString, bundle);
        } else {
            jumpToWalletHome(activity, bundle);
        }
        // Runs after either branch above, even if startActivity failed inside startWalletIntent,
        // as long as the wallet is installed and a bundle was passed; a null bundle keeps the
        // calling page open.
        if (bundle != null && StaticUtils.isPackageInstalled(WALLET_PACKAGE_NAME)) {
            // 前台拉起wallet后，便destroy发起页
            if ("com.vivo.smartmultiwindow".equals(StaticUtils.getReferrerViaReflection(activity))) {
                // 小窗拉起账页退出小窗所有
                NotesApplication.getInstance().finishAllActivities();
            } else {
                // Any other referrer, including null, only finishes this activity; the constant on
                // the left of equals keeps a null referrer from throwing.
                activity.finish();
            }
        }
    }

    /***
     * 跳转到钱包账单列表页
     */
    public static void jumpToWalletBillDetail(Activity activity, Bundle bundle) {
        NoteLog.debug(TAG, "<jumpToWalletBillDetail>");
        // Same fallback as the edit jump, but this method never finishes the calling activity.
        if (BillUtils.isWalletSupportBill()) {
            String uriString = "vivowallet://com.vivo.wallet/bookkeep/bill_list_activity?source=note&page=note"
                    + getWalletBillDetailUrlParam(activity, bundle);
            startWalletIntent(activity, uriString, bundle);
        } else {
            jumpToWalletHome(activity, bundle);
        }
    }

    private static void startWalletIntent(Activity activity, String uriString, Bundle bundle) {
        // Installation is checked on every call, so a wallet installed while notes is running is
        // picked up.
        boolean isWalletInstalled = StaticUtils.isPackageInstalled(WALLET_PACKAGE_NAME);
        if (isWalletInstalled) {
            // startActivity wallet
            NoteLog.debug(TAG, "jump to wallet");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uriString));
            if (bundle != null) {
                // The caller's extras travel with the URI, so the wallet gets the original bundle
                // contents.
                intent.putExtras(bundle);
            }
            // A failed start, for example when no activity handles the URI, is only logged and the
            // user sees nothing.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "jump to wallet FAILED!!!", e);
            }
        } else {
            // jump to appStore to download wallet
            NoteLog.debug(TAG, "jump to AppStore to download wallet");
            // On this path the wallet is absent, so the dialog takes its download variant.
            showAppstoreDialog(activity);
        }
    }

    public static void showAppstoreDialog(final Activity activity) {
        NoteLog.debug(TAG, "<showAppstoreDialog>");

        final AlertDialog alertDialog;
        // StaticUtils supplies the style when isFtOs12OrLater is true; otherwise the app's
        // NoteAlertDialog style is used.
        int theme = StaticUtils.isFtOs12OrLater() ?
                StaticUtils.getAlertDialogStyle(true) : R.style.NoteAlertDialog;
        int title;
        int message;
        int positiveButton;
        // An installed wallet gets the update-titled strings and a missing one the download-titled
        // strings; in both cases the positive button leads to jumpToAppStore with auto download
        // on.
        if (StaticUtils.isPackageInstalled(WALLET_PACKAGE_NAME)) {
            title = R.string.tips_update_wallet;
            message = R.string.bill_migration_card_wallet_need_upgrade_content;
            positiveButton = R.string.bill_migration_card_wallet_need_upgrade_button;
        } else {
            title = R.string.tips_download_wallet;
            message = R.string.bill_migration_need_download_wallet_content;
            positiveButton = R.string.bill_migration_card_wallet_need_download_button;
        }
        alertDialog = new AlertDialog.Builder(activity, theme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jumpToAppStore(true, activity);
                    }
                })
                .setNegativeButton(R.string.dialog_del_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skips dismiss while the activity is going away, so the dialog window is
                        // not touched after its activity has ended.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        dialog.dismiss();
                    }
                }).create();
        if (alertDialog == null) {
            return;
        }
        // Shows only while the activity is alive, because showing a dialog on a finishing or
        // destroyed activity can fail with a bad window token.
        if (!alertDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            alertDialog.show();
        }
    }

    public static void jumpToAppStore(final boolean isAutoDownload, final Activity activity) {
        NoteLog.debug(TAG, "<jumpToAppStore> isAutoDownload: " + isAutoDownload);

        // The request below is synchronous, so the whole lookup runs on the thread pool rather
        // than on the calling thread, which for the dialog button is the UI thread.
        ThreadPoolUtils.execute(() -> {
            String thirdParam = null;
            JSONObject jsonParam = new JSONObject();
            try {
                // Without auto download no request is made and thirdParam stays null.
                if (isAutoDownload) {
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("third_caller", "com.android.notes");
                    Request request = new Request.Builder().url(AppStoreUtils.generateSignUrl).post(builder.build()).build();
                    String result = NetworkHelper.getInstance().executeRequestSync(request);
                    // Expected reply: {"value":{"encryptSignVO":{"encrypt_param":{...}}}}; the
                    // inner object is rewrapped as {"encrypt_param":{...}} and serialized, and any
                    // missing key leaves thirdParam null.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject resultJsonObj = new JSONObject(result);
                        if (resultJsonObj.has("value")) {
                            JSONObject valueJsonObj = resultJsonObj.getJSONObject("value");
                            if (valueJsonObj != null && valueJsonObj.has("encryptSignVO")) {
                                JSONObject encryptSignVOJsonObj = valueJsonObj.getJSONObject("encryptSignVO");
                                if (encryptSignVOJsonObj != null && encryptSignVOJsonObj.has("encrypt_param")) {
                                    JSONObject encryptParamJsonObj = encryptSignVOJsonObj.getJSONObject("encrypt_param");
                                    jsonParam.put("encrypt_param", encryptParamJsonObj);
                                    thirdParam = jsonParam.toString();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a non-object at any level ends up here, and thirdParam is
                // reset to null.
                NoteLog.error(TAG, "jumpToAppStore e: " + e);
                thirdParam = null;
            }
            NoteLog.debug(TAG, "<jumpToAppStore> netRequestSync thirdParam: " + thirdParam);
            // Called on every path through the lambda above, with thirdParam null whenever the
            // signed parameter could not be obtained.
            AppStoreUtils.jumpToAppStoreDetail(activity, WALLET_APP_ID, WALLET_PACKAGE_NAME, thirdParam, null, isAutoDownload);
        });
    }

    public static String getComeFrom(Activity activity, Bundle bundle) {
        String comeFrom;

        // A null bundle is treated as a call from notes itself.
        if (bundle == null) {
            NoteLog.debug(TAG, "<getComeFrom>: notes self");
            return NOTES_PACKAGE_NAME;
        } else {
            comeFrom = bundle.getString("come_from");
            // An absent or empty come_from falls back to the activity's referrer package.
            if (comeFrom == null || "".equals(comeFrom)) {
                comeFrom = StaticUtils.getReferrerViaReflection(activity);
                // The result is never null, which matters because callers switch on it, and a
                // switch on a null String throws NullPointerException.
                if (comeFrom == null) {
                    comeFrom = "";
                }
            }
        }
        NoteLog.debug(TAG, "<getComeFrom>: " + comeFrom);

        return comeFrom;
    }

    public static String getWalletHomeUrlParam(Activity activity, Bundle bundle) {
        NoteLog.debug(TAG, "<getWalletHomeUrlParam>");

        String comeFrom = getComeFrom(activity, bundle);
        String param = "";
        // Each source package maps to its own f_spm value; FLOATING_BALL_PACKAGE_NAME and
        // SMART_MULTI_WINDOW_PACKAGE_NAME share one, and an unknown or empty source appends
        // nothing.
        switch (comeFrom) {
            case SYSTEM_UI_PACKAGE_NAME:
                param = "&f_spm=29_33_2_20_12_20200911";
                break;
            case FLOATING_BALL_PACKAGE_NAME:
            case SMART_MULTI_WINDOW_PACKAGE_NAME:
                param = "&f_spm=29_35_2_20_12_20200911";
                break;
            case MMS_PACKAGE_NAME:
                param = "&f_spm=29_3_2_110_12_20200911";
                break;
            case NOTES_PACKAGE_NAME:
                param = "&f_spm=29_14_2_20_12_20200911";
                break;
            case UPSLIDE_PACKAGE_NAME:
                param = "&f_spm=29_34_2_20_12_20200911";
                break;
        }
        return param;
    }

    public static String getWalletBillDetailUrlParam(Activity activity, Bundle bundle) {
        NoteLog.debug(TAG, "<getWalletBillDetailUrlParam>");

        String comeFrom = getComeFrom(activity, bundle);
        String param = "";
        // Same source mapping as the home parameter, with list-page values; a null bundle gives
        // NOTES_PACKAGE_NAME and so "&f_spm=29_14_2_20_182_20200904".
        switch (comeFrom) {
            case SYSTEM_UI_PACKAGE_NAME:
                param = "&f_spm=29_33_2_20_182_20200909";
                break;
            case FLOATING_BALL_PACKAGE_NAME:
            case SMART_MULTI_WINDOW_PACKAGE_NAME:
                param = "&f_spm=29_35_2_20_182_20200909";
                break;
            case MMS_PACKAGE_NAME:
                param = "&f_spm=29_3_2_110_182_20200909";
                break;
            case NOTES_PACKAGE_NAME:
                param = "&f_spm=29_14_2_20_182_20200904";
                break;
            case UPSLIDE_PACKAGE_NAME:
                param = "&f_spm=29_34_2_20_182_20200909";
                break;
        }
        return param;
    }

    public static String getWalletBillEditUrlParam(Activity activity, Bundle bundle) {
        NoteLog.debug(TAG, "<getWalletBillEditUrlParam>");

        String comeFrom = getComeFrom(activity, bundle);
        String param = "";
        // Same mapping again with edit-page values; a referrer outside the listed packages yields
        // "" and the URI ends at page=note.
        switch (comeFrom) {
            case SYSTEM_UI_PACKAGE_NAME:
                param = "&f_spm=29_33_2_20_189_20200915";
                break;
            case FLOATING_BALL_PACKAGE_NAME:
            case SMART_MULTI_WINDOW_PACKAGE_NAME:
                param = "&f_spm=29_35_2_20_189_20200915";
                break;
            case MMS_PACKAGE_NAME:
                param = "&f_spm=29_3_2_110_189_20200915";
                break;
            case NOTES_PACKAGE_NAME:
                param = "&f_spm=29_14_2_20_189_20200915";
                break;
            case UPSLIDE_PACKAGE_NAME:
                param = "&f_spm=29_34_2_20_189_20200915";
                break;
        }
        return param;
    }
}
