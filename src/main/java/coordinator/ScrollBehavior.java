package coordinator;

import android.view.View;

/**
 * How a view moves while the coordinator layout around it scrolls: whether it follows the
 * scroll, and which view that is.
 */
public class ScrollBehavior {
    private boolean followScroll;
    private View target;

    public void setFollowScroll(boolean followScroll) {
        this.followScroll = followScroll;
    }

    public void setTarget(View target) {
        this.target = target;
    }
}
