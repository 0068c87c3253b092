package touchstate;

import android.view.View;

/**
 * Shows a touched to-do row as pressed while the finger is down.
 */
public class TouchStateUtils {
    public static void onTouchDown(View view) {
        if (view != null) {
            view.setPressed(true);
        }
    }

    public static void onTouchUp(View view) {
        if (view != null) {
            view.setPressed(false);
        }
    }
}
