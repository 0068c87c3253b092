package splitcallback;

/**
 * Told when a split view enters or leaves full mode, and of each step of the move (0 both panes,
 * 1 full).
 */
public class SplitViewListenerAdapter {

    public void onEnterFullMode() {
    }

    public void onExitFullMode() {
    }

    public void onFullMove(float offset) {
    }
}
