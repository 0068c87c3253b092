package gesture;

import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The gestures on the spans of an edit text (a swipe, a pinch, a long press): each touch goes to
 * the listeners in the order they were added, until one takes it.
 */
public class SpanGestureHandler {

    public interface GestureListener {
        /** True when the listener took the touch. */
        boolean onGesture(EditText editText, MotionEvent event);
    }

    private final EditText editText;
    private final List<GestureListener> listeners = new ArrayList<>();

    public SpanGestureHandler(EditText editText) {
        this.editText = editText;
    }

    public void addGestureListener(GestureListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Hands the touch to the listeners; true when one took it. */
    public boolean onTouchEvent(MotionEvent event) {
        for (GestureListener listener : listeners) {
            if (listener.onGesture(editText, event)) {
                return true;
            }
        }
        return false;
    }
}
