package com.android.notes.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.evmerel.account.base.BBKAccountManager;

/**
 * The system account a feature signs in with, and the way back to a permission the user refused:
 * the guide dialog, or the app's page in the system settings.
 */
public class AccountUtils {
    private static final String TAG = "AccountUtils";

    public static boolean isLoggedIn(Activity activity) {
        return activity != null && BBKAccountManager.getInstance(activity).isLogin();
    }

    /** Opens the system account's sign-in page. */
    public static void startLogin(Activity activity) {
        if (activity == null) {
            return;
        }
        BBKAccountManager.getInstance(activity).accountLogin(activity.getPackageName(),
                activity.getPackageName(), "1", activity);
    }

    /** Opens the app's page in the system settings; the result comes back with requestCode. */
    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils2.e(TAG, "openAppSettingsForResult: " + e);
        }
    }

    /** The dialog that explains a refused permission and leads to the settings. */
    public static void showPermissionGuideDialog(Activity activity, int permissionCode) {
        PermissionUtils.showPermissionDialog(activity, permissionCode);
    }

    /** A permission request of this type came back; the guide explains a refused one. */
    public static void onPermissionResult(Activity activity, int permissionType) {
        showPermissionGuideDialog(activity, permissionType);
    }
}
