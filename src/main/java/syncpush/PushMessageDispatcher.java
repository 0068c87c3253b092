package syncpush;

import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.cloudsync.data.PushSdkMessageBean;
import com.android.notes.utils.LogUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import eventbus.EventBus;
import push.PushSyncEvent;

/**
 * Hands a sync push (a PushSdkMessageBean: its event type and the sync types it asks for) on: the
 * screens hear one PushSyncEvent per sync type over the event bus, and the cloud app is asked for a
 * sync. A message that is not such a push is dropped.
 */
public class PushMessageDispatcher {
    private static final String TAG = "PushMessageDispatcher";
    private static final PushMessageDispatcher INSTANCE = new PushMessageDispatcher();

    public static PushMessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(String message) {
        PushSdkMessageBean push;
        try {
            push = new Gson().fromJson(message, PushSdkMessageBean.class);
        } catch (JsonParseException e) {
            LogUtils2.d(TAG, "dispatch: not a sync push, " + e.getMessage());
            return;
        }
        if (push == null || push.getMessage() == null || push.getMessage().getSyncType() == null) {
            LogUtils2.d(TAG, "dispatch: no sync asked for");
            return;
        }
        for (Integer syncType : push.getMessage().getSyncType()) {
            EventBus.getDefault().post(new PushSyncEvent(push.getEventType(), syncType, push.getMessage().getVaid(),
                    0, push.getVersion(), 0, 0, push));
        }
        SyncUtils.triggerSync();
    }
}
