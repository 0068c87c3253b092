package touch;

import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Whether a touch falls on a text view's laid-out lines, not on its padding or below its last line.
 */
public final class TouchAreaUtils {
    private TouchAreaUtils() {
    }

    public static boolean isInTextArea(TextView view, MotionEvent event) {
        Layout layout = view.getLayout();
        if (layout == null) {
            return false;
        }
        float x = event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
        float y = event.getY() - view.getTotalPaddingTop() + view.getScrollY();
        return x >= 0 && x <= layout.getWidth() && y >= 0 && y <= layout.getHeight();
    }
}
