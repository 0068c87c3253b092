package syncpush;

import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import eventbus.EventBus;
import push.PushSyncEvent;

/**
 * Hands a sync push (a JSON object with the fields of {@link PushSyncEvent}) on: the screens hear it
 * over the event bus, and the cloud app is asked for a sync. A message that is not JSON is dropped.
 */
public class PushMessageDispatcher {
    private static final String TAG = "PushMessageDispatcher";
    private static final PushMessageDispatcher INSTANCE = new PushMessageDispatcher();

    public static PushMessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            LogUtils2.d(TAG, "dispatch: not a sync message, " + e.getMessage());
            return;
        }
        EventBus.getDefault().post(new PushSyncEvent(PushSyncEvent.EVENT_TYPE_SYNC, json.optInt("syncType"),
                json.optString("syncId"), json.optInt("message"), json.optString("extra"), 0,
                json.optInt("source"), null));
        SyncUtils.triggerSync();
    }
}
