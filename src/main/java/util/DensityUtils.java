package util;

/**
 * The density conversions and toasts under this package's name; see
 * {@link com.android.notes.utils.DensityUtils}.
 */
public class DensityUtils extends com.android.notes.utils.DensityUtils {
    private static long lastClickTime;

    /** Whether this tap follows the last accepted one within millis (a double tap). */
    public static boolean isFastClick(long millis) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastClickTime < millis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Gives a panel the side padding of the window it is in (none on a phone, 24dp beside a split). */
    public static void updateViewPadding(android.content.Context context, android.view.View view) {
        if (context == null || view == null) {
            return;
        }
        int side = isBottomWindow() ? 0 : dpToPx(context, 24);
        view.setPaddingRelative(side, view.getPaddingTop(), side, view.getPaddingBottom());
    }
}
