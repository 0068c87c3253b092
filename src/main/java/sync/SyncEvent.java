package sync;

import push.PushSyncEvent;

/**
 * A sync push as the settings screen reads it: the sync it asks for and the reason (the push
 * message's code).
 */
public class SyncEvent extends PushSyncEvent {

    public SyncEvent(int eventType, int syncType, String syncId, int message, String extra,
            int state, int source, Object data) {
        super(eventType, syncType, syncId, message, extra, state, source, data);
    }

    public int getSyncReason() {
        return getMessage();
    }
}
