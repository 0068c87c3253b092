package syncstate;

/**
 * A finished sync told to the screens over the event bus: the data it synced (1 to-dos) and what
 * happened (the action; 1 the data changed and should be read again).
 */
public class SyncEvent {
    private final int dataType;
    private int action;

    public SyncEvent(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
