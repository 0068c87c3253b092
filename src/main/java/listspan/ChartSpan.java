package listspan;

import android.view.MotionEvent;

/**
 * A chart in the note's text that takes the touches landing on it, tried when no list span is
 * under the touch.
 */
public interface ChartSpan {
    /** True when the chart took the touch. */
    boolean handleTouch(MotionEvent event);
}
