package stylus;

import android.content.res.Configuration;
import android.view.MotionEvent;

/**
 * Stylus input and the layout the graffiti screens switch on.
 */
public class StylusTouchUtils {
    public static final int LAYOUT_COMPACT = 0;
    public static final int LAYOUT_MEDIUM = 1;
    public static final int LAYOUT_EXPANDED = 2;

    /** True when the event's first pointer is a stylus (or its eraser end). */
    public static boolean isStylusEvent(MotionEvent event) {
        if (event == null || event.getPointerCount() == 0) {
            return false;
        }
        int toolType = event.getToolType(0);
        return toolType == MotionEvent.TOOL_TYPE_STYLUS || toolType == MotionEvent.TOOL_TYPE_ERASER;
    }

    /** The window width class: compact under 600dp, medium under 840dp, expanded beyond. */
    public static int getLayoutMode(Configuration config) {
        if (config == null || config.screenWidthDp < 600) {
            return LAYOUT_COMPACT;
        }
        return config.screenWidthDp < 840 ? LAYOUT_MEDIUM : LAYOUT_EXPANDED;
    }
}
