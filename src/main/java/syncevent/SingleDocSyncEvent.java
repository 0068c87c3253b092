package syncevent;

/**
 * Posted on the event bus when one document finished syncing; the documents tab reloads.
 */
public class SingleDocSyncEvent {
    private final String path;

    public SingleDocSyncEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
