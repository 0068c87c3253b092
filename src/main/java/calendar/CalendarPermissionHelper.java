package calendar;

import android.app.Activity;

/**
 * How long the editor waits after the calendar permission is answered before it goes on: the
 * permission window needs a moment to close when the permission was just granted.
 */
public final class CalendarPermissionHelper {
    private static final long GRANTED_DELAY = 300;

    private CalendarPermissionHelper() {
    }

    public static long getPostDelay(Activity activity, boolean granted) {
        return granted && activity != null && !activity.isFinishing() ? GRANTED_DELAY : 0;
    }
}
