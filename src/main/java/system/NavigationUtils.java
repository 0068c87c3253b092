package system;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * System bar state for the responsive library.
 */
public class NavigationUtils {

    /** The status bar is hidden when the window asks for full screen. */
    public static boolean isStatusBarHidden(Context context) {
        if (context instanceof Activity) {
            int flags = ((Activity) context).getWindow().getAttributes().flags;
            return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        }
        return false;
    }
}
