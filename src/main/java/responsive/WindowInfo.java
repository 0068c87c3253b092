package responsive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The window a view lays out in, as the responsive views read it: the kind of screen, its
 * responsive state and its size.
 * <ul>
 * <li>screenType / deviceType: 1 phone, 2 tablet, 8 foldable (a phone-sized device whose window
 * can reach tablet width).</li>
 * <li>state / windowStatus: a bit per width class, 1, 2, 4, 8 in portrait and 16, 32, 64, 128 in
 * landscape (windows under 600dp, under 840dp, under 1200dp and wider); 256 for a window in
 * multi-window or picture-in-picture mode.</li>
 * </ul>
 */
public class WindowInfo {
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_PAD = 2;
    public static final int TYPE_FOLDABLE = 8;
    public static final int STATE_SMALL_WINDOW = 256;

    public int screenType;
    public int deviceType;
    public int state;
    public int windowStatus;
    /** Window width and height, and the screen's width, in px. */
    public int width;
    public int screenWidth;
    /** Configuration.orientation of the window (2: landscape). */
    public int orientation;
    public int windowHeight;
    /** The window's width in dp. */
    public int widthSize;
    private grid.GridLayout gridLayout;

    /** The window of the context (an activity's own window when it is one). */
    public static WindowInfo from(Context context) {
        WindowInfo info = new WindowInfo();
        if (context == null) {
            info.screenType = TYPE_PHONE;
            info.deviceType = TYPE_PHONE;
            info.state = 1;
            info.windowStatus = 1;
            return info;
        }
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int type;
        if (config.smallestScreenWidthDp >= 600) {
            type = TYPE_PAD;
        } else if (config.screenWidthDp >= 600) {
            type = TYPE_FOLDABLE;
        } else {
            type = TYPE_PHONE;
        }
        int widthClass;
        if (config.screenWidthDp < 600) {
            widthClass = 1;
        } else if (config.screenWidthDp < 840) {
            widthClass = 2;
        } else if (config.screenWidthDp < 1200) {
            widthClass = 4;
        } else {
            widthClass = 8;
        }
        int status = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? widthClass << 4 : widthClass;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isInMultiWindowMode() || activity.isInPictureInPictureMode()) {
                status = STATE_SMALL_WINDOW;
            }
        }
        info.orientation = config.orientation;
        info.screenType = type;
        info.deviceType = type;
        info.state = status;
        info.windowStatus = status;
        info.width = metrics.widthPixels;
        info.screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        info.windowHeight = metrics.heightPixels;
        info.widthSize = config.screenWidthDp;
        info.gridLayout = new grid.GridLayout(metrics.widthPixels, 0, 0, 0, grid.GridContainerImpl.levelOf(config.screenWidthDp));
        return info;
    }

    /** The responsive state; 256 for a small (multi-window or picture-in-picture) window. */
    public int getDeviceType() {
        return deviceType;
    }

    public int getWindowStatus() {
        return windowStatus;
    }

    /** The grid of the window's width (its breakpoint level is its layout). */
    public grid.GridLayout getGridLayout() {
        return gridLayout;
    }

    public int getWindowMode() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WindowInfo)) {
            return false;
        }
        WindowInfo other = (WindowInfo) o;
        return screenType == other.screenType && deviceType == other.deviceType && state == other.state
                && windowStatus == other.windowStatus && width == other.width && windowHeight == other.windowHeight;
    }

    @Override
    public int hashCode() {
        return ((((screenType * 31 + state) * 31) + width) * 31) + windowHeight;
    }

    @Override
    public String toString() {
        return "WindowInfo{screenType=" + screenType + ", deviceType=" + deviceType + ", state=" + state
                + ", windowStatus=" + windowStatus + ", width=" + width + ", windowHeight=" + windowHeight + "}";
    }
}
