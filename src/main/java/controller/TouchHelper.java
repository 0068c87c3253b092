package controller;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.notes.handwritten.ui.page.widget.HandwrittenScaleView;

/**
 * Zooms and moves a scale view with two fingers: pinching scales the page between 1 and 3 times
 * (an unbounded page down to a tenth) around the fingers, and moving them pans it. One finger or
 * the pen is left to the layers.
 */
public class TouchHelper {
    private static final float MAX_SCALE = 3f;
    private final HandwrittenScaleView view;
    private final GraffitiController graffitiController;
    private final ScaleGestureDetector scaleDetector;
    private boolean unbounded;
    private boolean initFinished;
    private boolean enabled = true;
    private boolean gesture;
    private float lastFocusX;
    private float lastFocusY;

    public TouchHelper(HandwrittenScaleView view, GraffitiController graffitiController) {
        this.view = view;
        this.graffitiController = graffitiController;
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float min = TouchHelper.this.unbounded ? 0.1f : 1f;
                float scale = Math.max(min, Math.min(MAX_SCALE, view.getScaleX() * detector.getScaleFactor()));
                view.setScaleX(scale);
                view.setScaleY(scale);
                return true;
            }
        });
    }

    /** Takes the gesture from the layers once a second finger is down. */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && event.getPointerCount() > 1;
    }

    /** Follows every touch on the view: a two-finger gesture zooms and pans it. */
    public void onDispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return;
        }
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
            float focusX = (event.getX(0) + event.getX(1)) / 2f;
            float focusY = (event.getY(0) + event.getY(1)) / 2f;
            if (gesture && action == MotionEvent.ACTION_MOVE) {
                view.setTranslationX(view.getTranslationX() + (focusX - lastFocusX) * view.getScaleX());
                view.setTranslationY(view.getTranslationY() + (focusY - lastFocusY) * view.getScaleX());
            }
            lastFocusX = focusX;
            lastFocusY = focusY;
            setGesture(true);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setGesture(false);
        }
    }

    private void setGesture(boolean gesture) {
        this.gesture = gesture;
        view.setInteracting(gesture);
    }

    /** Whether a zoom or pan is under way. */
    public boolean isBusy() {
        return gesture;
    }

    /** Whether gestures may zoom the page: once it is laid out. */
    public boolean isEnabled() {
        return enabled && initFinished;
    }

    public boolean isTouchEnabled() {
        return enabled;
    }

    public void setInitFinished(boolean initFinished) {
        this.initFinished = initFinished;
    }

    public void setUnbounded(boolean unbounded) {
        this.unbounded = unbounded;
    }

    /** Ends a gesture that the page's relayout cut short. */
    public void refresh() {
        setGesture(false);
    }
}
