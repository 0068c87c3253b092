package state;

/**
 * Whether a share into notes is under way (the selector clears it when its list page goes).
 */
public class ShareStateManager {
    private static final ShareStateManager INSTANCE = new ShareStateManager();

    private volatile boolean sharing;

    public static ShareStateManager getInstance() {
        return INSTANCE;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }
}
