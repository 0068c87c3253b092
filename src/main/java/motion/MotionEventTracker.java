package motion;

import android.view.MotionEvent;

/**
 * The last motion event a coordinator layout dispatched: whether it was a pointer scroll (a
 * mouse wheel or touchpad), which the layout checks before it hands the scroll to its app bar.
 */
public class MotionEventTracker {
    private int lastAction = -1;

    public void record(MotionEvent event) {
        lastAction = event == null ? -1 : event.getActionMasked();
    }

    public boolean isActionScroll() {
        return lastAction == MotionEvent.ACTION_SCROLL;
    }
}
