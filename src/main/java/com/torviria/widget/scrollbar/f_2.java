package com.torviria.widget.scrollbar;

import android.view.MotionEvent;

/**
 * The fast scroll controller under the short names the app calls. Two generations of names are
 * in use: i0/j0/k0/h0/L/M(float) and N/O/P/M(int)/x/y.
 */
public class f_2 extends FastScrollController {

    f_2(FastScrollBuilder builder) {
        super(builder);
    }

    /** Enables the scroll bar. */
    public void i0(boolean enabled) {
        setScrollBarEnabled(enabled);
    }

    public void N(boolean enabled) {
        setScrollBarEnabled(enabled);
    }

    /** Shows or hides the scroll bar. */
    public void j0(boolean show) {
        setScrollBarShow(show);
    }

    public void O(boolean show) {
        setScrollBarShow(show);
    }

    /** Offsets of the track from the top and the bottom (e.g. a title bar and a bottom bar). */
    public void k0(int top, int bottom) {
        setTrackOffsets(top, bottom);
    }

    public void P(int top, int bottom) {
        setTrackOffsets(top, bottom);
    }

    /** Colour of the thumb. */
    public void h0(int color) {
        setScrollBarColor(color);
    }

    public void M(int color) {
        setScrollBarColor(color);
    }

    /** Re-lays the bar out after the view's size changed. */
    public void L() {
        updateScrollBar();
    }

    public void x() {
        updateScrollBar();
    }

    /** Overscroll of the content: positive at the top, negative at the bottom. */
    public void M(float offset) {
        setOverScrollOffset(offset);
    }

    public void y(float offset) {
        setOverScrollOffset(offset);
    }

    /** Touch on the bar; true while the thumb is being dragged. */
    public boolean O(MotionEvent event) {
        return onTouchEvent(event);
    }
}
