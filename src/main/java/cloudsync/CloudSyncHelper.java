package cloudsync;

import android.content.Context;

import com.android.notes.cloudsync.SyncUtils;

/**
 * Starts a cloud sync once the user has unlocked the device.
 */
public class CloudSyncHelper {
    public static void sync(Context context) {
        SyncUtils.triggerSync();
    }
}
