package sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.utils.LogUtils2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts the notes sync that the user asks for on the home screen (pull to sync). The checks run
 * first and fail the sync with their code (310 low battery, 311 storage low, 323 storage
 * extremely low) until the user waves one of them off; then the sync is handed to the cloud app,
 * which tells the home when it has finished (ACTION_SYNC_FINISH).
 */
public class NoteSyncManager {
    private static final String TAG = "NoteSyncManager";
    private static final int LOW_BATTERY_PERCENT = 15;
    private static final long DISK_LOW_BYTES = 500L * 1024 * 1024;
    private static final long DISK_EXTREMELY_LOW_BYTES = 50L * 1024 * 1024;
    private static final NoteSyncManager INSTANCE = new NoteSyncManager();

    private boolean checkPower = true;
    private boolean checkDiskLow = true;
    private boolean checkDiskExtremelyLow = true;
    private SyncCallback pendingCallback;
    /** Who waits for a note's first sync, by the note's guid. */
    private final ConcurrentHashMap<String, Runnable> syncResultListeners = new ConcurrentHashMap<>();

    public static NoteSyncManager getInstance() {
        return INSTANCE;
    }

    public void setCheckPower(boolean check) {
        checkPower = check;
    }

    public void setCheckDiskLow(boolean check) {
        checkDiskLow = check;
    }

    public void setCheckDiskExtremelyLow(boolean check) {
        checkDiskExtremelyLow = check;
    }

    /** The cloud space check (322) is made by the cloud app itself, on each sync. */
    public void setCheckFreeSpace(boolean check) {
    }

    public void startSync(boolean manual, Activity activity, SyncCallback callback) {
        LogUtils2.d(TAG, "startSync manual = " + manual);
        pendingCallback = callback;
        if (checkPower && isBatteryLow(activity)) {
            callback.onFail(310, "battery low");
            return;
        }
        long free = freeBytes();
        if (checkDiskExtremelyLow && free < DISK_EXTREMELY_LOW_BYTES) {
            callback.onFail(323, "storage extremely low");
            return;
        }
        if (checkDiskLow && free < DISK_LOW_BYTES) {
            callback.onFail(311, "storage low");
            return;
        }
        SyncUtils.triggerSync();
    }

    /** The user came back from the screen a sync waited for (sign-in, permission): it is tried again. */
    public void onActivityResultOk() {
        if (pendingCallback != null) {
            SyncUtils.triggerSync();
        }
    }

    /** The user backed out of that screen: the waiting sync ends unfinished (121 closes the header). */
    public void onActivityResultCanceled() {
        if (pendingCallback != null) {
            pendingCallback.onFail(121, "canceled");
            pendingCallback = null;
        }
    }

    /** A note opened for editing: the home no longer waits for the sync it asked for. */
    public void stopSync() {
        pendingCallback = null;
    }

    public void registerSyncResultListener(String guid, Runnable listener) {
        syncResultListeners.put(guid, listener);
    }

    public void unregisterSyncResultListener(String guid) {
        syncResultListeners.remove(guid);
    }

    private static boolean isBatteryLow(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        return !plugged && level >= 0 && scale > 0 && level * 100 / scale < LOW_BATTERY_PERCENT;
    }

    private static long freeBytes() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return Long.MAX_VALUE;
        }
    }
}
