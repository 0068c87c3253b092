package popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.notes.R;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.PrivacyUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The prompt that a feature needing the full service shows in basic mode: agreeing switches the
 * app to full mode and runs the feature. One prompt per activity; the prompts close with their
 * activity, and all of them when the full service was granted elsewhere.
 */
public class PopupManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "PopupManager";

    private static volatile PopupManager sInstance;

    private final Map<Activity, Dialog> dialogs = new WeakHashMap<>();

    private PopupManager() {
    }

    public static PopupManager getInstance() {
        if (sInstance == null) {
            synchronized (PopupManager.class) {
                if (sInstance == null) {
                    sInstance = new PopupManager();
                }
            }
        }
        return sInstance;
    }

    public void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Shows the prompt when the app is not in full mode. Returns true when it is shown; the
     * listener then runs once the user agrees. Returns false when the feature may run at once.
     */
    public boolean showDialogIfNeeded(Activity activity, DialogInterface.OnClickListener onAgree) {
        return showIfNeeded(activity, onAgree, null, 0);
    }

    /** As {@link #showDialogIfNeeded}, with a listener for refusing; type names the feature. */
    public boolean showIfNeeded(Activity activity, DialogInterface.OnClickListener onAgree,
                                DialogInterface.OnClickListener onRefuse, int type) {
        if (activity == null || PrivacyUtils.isFullMode(activity)) {
            return false;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        LogUtils2.d(TAG, "showIfNeeded type=" + type);
        dismiss(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.access_tips_title)
                .setMessage(R.string.enable_network_tip)
                .setPositiveButton(R.string.dialog_agree_button, (d, which) -> {
                    PrivacyUtils.setAuthState(activity, PrivacyUtils.AuthState.FULL_MODE);
                    if (onAgree != null) {
                        onAgree.onClick(d, which);
                    }
                })
                .setNegativeButton(R.string.dialog_disagree_button, onRefuse)
                .create();
        dialog.setOnDismissListener(d -> {
            synchronized (dialogs) {
                if (dialogs.get(activity) == dialog) {
                    dialogs.remove(activity);
                }
            }
        });
        synchronized (dialogs) {
            dialogs.put(activity, dialog);
        }
        dialog.show();
        return true;
    }

    /**
     * The privacy authority changed outside these prompts. Once the app is in full mode the open
     * prompts are closed and the listener runs.
     */
    public void updatePrivacyState(Activity activity, boolean authorized, DialogInterface.OnClickListener listener) {
        if (!authorized || !PrivacyUtils.isFullMode(activity != null ? activity : ApplicationUtils.getApplication())) {
            return;
        }
        dismissAll();
        if (listener != null) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private void dismiss(Activity activity) {
        Dialog dialog;
        synchronized (dialogs) {
            dialog = dialogs.remove(activity);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissAll() {
        PopupManager manager = getInstance();
        ArrayList<Dialog> open;
        synchronized (manager.dialogs) {
            open = new ArrayList<>(manager.dialogs.values());
            manager.dialogs.clear();
        }
        for (Dialog dialog : open) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dismiss(activity);
    }
}
