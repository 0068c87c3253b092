package sync;

/**
 * A sync's error told to the screens over the event bus: the data it synced (1 to-dos, 2
 * documents), the error code, and whether the error has cleared since.
 */
public class SyncExceptionEvent {
    private final int dataType;
    private final int errorCode;
    private final boolean recovered;

    public SyncExceptionEvent(int dataType, int errorCode, boolean recovered) {
        this.dataType = dataType;
        this.errorCode = errorCode;
        this.recovered = recovered;
    }

    public int getDataType() {
        return dataType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isRecovered() {
        return recovered;
    }
}
