package syncevents;

/**
 * An automatic sync's progress posted on the event bus: the data it syncs (2 documents), its
 * result code and whether this is its last event.
 */
public class AutoSyncEvent {
    private final int dataType;
    private final int resultCode;
    private final boolean finalState;

    public AutoSyncEvent(int dataType, int resultCode, boolean finalState) {
        this.dataType = dataType;
        this.resultCode = resultCode;
        this.finalState = finalState;
    }

    public int getDataType() {
        return dataType;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isFinalState() {
        return finalState;
    }
}
