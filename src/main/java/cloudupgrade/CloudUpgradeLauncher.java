package cloudupgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.LogUtils2;

/**
 * Opens the cloud service app, where the cloud space is set up and upgraded. A missing app is
 * only logged.
 */
public class CloudUpgradeLauncher {
    private static final String TAG = "CloudUpgradeLauncher";
    private static final String CLOUD_PACKAGE = "com.evmerel.cloud";

    /** Opens the cloud app from the application context (as a new task). */
    /** Whether the cloud can be reached now: the device has a network connection. */
    public static boolean isAvailable() {
        return com.android.notes.utils.NetworkUtils.isNetworkConnected(AppContextHolder.getContext());
    }

    public static boolean isNetworkConnected() {
        return isAvailable();
    }

    public static void launch() {
        launchUpgrade(AppContextHolder.getContext());
    }

    /** Opens the cloud app over the given screen. */
    public static void launchUpgrade(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(CLOUD_PACKAGE);
        if (intent == null) {
            LogUtils2.w(TAG, "launchUpgrade: the cloud app is not installed");
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils2.e(TAG, "launchUpgrade: " + e);
        }
    }
}
