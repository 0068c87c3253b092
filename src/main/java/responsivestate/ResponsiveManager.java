package responsivestate;

import android.content.Context;

import responsive.WindowInfo;

/** The window a view is shown in, and its width class. */
public final class ResponsiveManager {

    private ResponsiveManager() {
    }

    public static WindowInfo getResponsiveState(Context context) {
        return WindowInfo.from(context);
    }

    /** 0 for a compact width (under 600dp), 1 for a medium one (under 840dp), 2 for an expanded one. */
    public static int getWidthSizeClass(int widthDp) {
        return widthDp < 600 ? 0 : widthDp < 840 ? 1 : 2;
    }
}
