package push;

import android.content.Context;

import com.android.notes.utils.LogUtils2;
import com.vivo.push.PushManager;

/** Sync pushes come while cloud sync is on: turning sync on turns push on, turning it off turns push off. */
public class PushSyncManager {
    private static final String TAG = "PushSyncManager";

    public static void register(Context context) {
        try {
            PushManager.getInstance(context).turnOnPush(state -> LogUtils2.debug(TAG, "turn on push: " + state));
        } catch (Exception e) {
            LogUtils2.error(TAG, "register failed", e);
        }
    }

    public static void unregister(Context context) {
        try {
            PushManager.getInstance(context).turnOffPush(state -> LogUtils2.debug(TAG, "turn off push: " + state));
        } catch (Exception e) {
            LogUtils2.error(TAG, "unregister failed", e);
        }
    }
}
