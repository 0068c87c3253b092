package cloudsync;

import android.content.Context;

import com.android.notes.utils.StaticUtils;

/**
 * Starts a cloud sync once the user has unlocked the device: the sync request the cloud sync
 * utilities also make (StaticUtils.triggerSync without an activity).
 */
public class CloudSyncHelper {
    public static void sync(Context context) {
        StaticUtils.triggerSync(null);
    }
}
