package push;

/**
 * A sync push received from the cloud, handed to the screens over the event bus: what kind of push
 * it is, the sync it asks for, its outcome and the note data it carries.
 */
public class PushSyncEvent {
    /** A push that asks for a sync. */
    public static final int EVENT_TYPE_SYNC = 0;
    /** A push that reports the result of a sync. */
    public static final int EVENT_TYPE_RESULT = 1;

    private final int eventType;
    private final int syncType;
    private final String syncId;
    private final int message;
    private final String extra;
    private final int state;
    private final int source;
    private final Object data;

    public PushSyncEvent(int eventType, int syncType, String syncId, int message, String extra,
            int state, int source, Object data) {
        this.eventType = eventType;
        this.syncType = syncType;
        this.syncId = syncId;
        this.message = message;
        this.extra = extra;
        this.state = state;
        this.source = source;
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }

    public int getSyncType() {
        return syncType;
    }

    public String getSyncId() {
        return syncId;
    }

    /** The push message's code. */
    public int getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    /** The sync result: 1 when it succeeded. */
    public int getState() {
        return state;
    }

    public int getSource() {
        return source;
    }

    /** 0 when the sync the push reports succeeded (state 1). */
    public int getResultCode() {
        return state == 1 ? 0 : 1;
    }

    /** The note data the push carries, as the receiver's type. */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    @Override
    public String toString() {
        return "PushSyncEvent{eventType=" + eventType + ", syncType=" + syncType + ", syncId=" + syncId
                + ", message=" + message + ", extra=" + extra + ", state=" + state + ", source=" + source + "}";
    }
}
