package todosync;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;

import account.AccountLoginHelper;

/**
 * Starts the to-do sync for the signed-in account: it asks the cloud app for a sync
 * (StaticUtils.triggerSync) and tells the callback; without an account it fails with
 * ERROR_NOT_LOGIN.
 */
public final class TodoSyncManager {
    private static final String TAG = "TodoSyncManager";
    public static final int ERROR_NOT_LOGIN = -1;
    private static final TodoSyncManager INSTANCE = new TodoSyncManager();

    private TodoSyncManager() {
    }

    public static TodoSyncManager getInstance() {
        return INSTANCE;
    }

    public void sync(TodoSyncCallback callback) {
        if (!AccountLoginHelper.getInstance().isLogin()) {
            LogUtils2.debug(TAG, "sync: not login");
            if (callback != null) {
                callback.onFail(ERROR_NOT_LOGIN, "not login");
            }
            return;
        }
        StaticUtils.triggerSync(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** A sync is asked for and answered at once, so nothing is pending to cancel. */
    public void cancel() {
    }
}
