package deviceconfig;

import android.content.Context;

import com.torviria.core.utils.VRomVersionUtils;

/**
 * Stand-in for the widget SDK's device-style switches of the sheet's hotspot button: the icon takes
 * its own size from the ROM 15 style on, and the overseas style is the compact one.
 */
public final class SpeedDefaults {
    private SpeedDefaults() {
    }

    public static boolean shouldAdjustIconSize(Context context) {
        return VRomVersionUtils.getMergedRomVersion(context) >= 15.0f;
    }

    public static boolean isCompactIconStyle() {
        return VRomVersionUtils.isOverSeas();
    }
}
