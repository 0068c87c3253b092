package listspan;

import android.view.MotionEvent;

/**
 * A span of a list in the note's text that takes the touches landing on it (the editor's span
 * helper finds it under the touch).
 */
public interface ListSpan {
    /** True when the span took the touch. */
    boolean handleTouch(MotionEvent event);
}
