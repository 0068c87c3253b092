package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.FtBuild;

import vivo.app.themeicon.IconColorListener;
import vivo.app.themeicon.SystemFilletListener;

/**
 * Stand-in for the widget SDK's theme helper. Dynamic colours come from the platform's own
 * tonal palettes (system_accent1/2, system_neutral1); the vendor's colour modes ("my dynamic
 * colour", system colour) are off on an ordinary phone, so widgets take their default colours.
 * Corner radii follow the system corner level (2 of 0..3 unless the system reports another).
 */
public class VThemeIconUtils {

    public static final int MY_PRIMARY = 1;
    public static final int MY_SECONDARY = 2;
    public static final int MY_NEUTRAL = 3;

    /** Tones of a palette, 0 darkest to 100 white. */
    public static final int MY_INDEX_10 = 10;
    public static final int MY_INDEX_20 = 20;
    public static final int MY_INDEX_30 = 30;
    public static final int MY_INDEX_40 = 40;
    public static final int MY_INDEX_50 = 50;
    public static final int MY_INDEX_60 = 60;
    public static final int MY_INDEX_70 = 70;
    public static final int MY_INDEX_80 = 80;
    public static final int MY_INDEX_90 = 90;
    public static final int MY_INDEX_95 = 95;
    public static final int MY_INDEX_99 = 99;
    public static final int MY_INDEX_100 = 100;

    public static boolean themeMainColorSet;

    private static boolean sFollowSystemColor = true;
    private static boolean sFollowSystemFillet = true;
    private static int sSystemFilletLevel = 2;
    private static SystemFilletListener sFilletListener;
    private static IconColorListener sIconColorListener;

    /** What a widget implements to be coloured by whichever colour mode is on. */
    public interface ISystemColorRom14 {
        default void setMyDynamicColor() {
        }

        default void setMyDynamicColorNightMode() {
        }

        default void setViewDefaultColor() {
        }

        default void setSystemColorByDayModeRom14(int[] systemColors) {
        }

        default void setSystemColorNightModeRom14(int[] systemColors) {
        }

        default void setSystemColorRom13AndLess(float colorDelta) {
        }
    }

    public static void init(Context context, IconColorListener iconColorListener, SystemFilletListener filletListener) {
        sIconColorListener = iconColorListener;
        sFilletListener = filletListener;
        if (iconColorListener != null) {
            com.vivo.framework.themeicon.ThemeIconManager.getInstance().registerIconColorChangeListener(iconColorListener);
        }
    }

    public static void release() {
        if (sIconColorListener != null) {
            com.vivo.framework.themeicon.ThemeIconManager.getInstance().unregisterIconColorChangeListener(sIconColorListener);
        }
        sIconColorListener = null;
        sFilletListener = null;
    }

    public static boolean getFollowSystemColor() {
        return sFollowSystemColor;
    }

    public static boolean getFollowSystemFillet() {
        return sFollowSystemFillet;
    }

    public static int getSystemFilletLevel() {
        return sSystemFilletLevel;
    }

    public static int getSystemFillet() {
        return sSystemFilletLevel;
    }

    /**
     * The corner radius in px of a widget style (100 large cards, 101 cards, 102 controls,
     * 103 small items), scaled by the system corner level when the widget follows it.
     */
    public static int getFilletByStyle(Context context, int style, boolean followSystem) {
        float dp;
        switch (style) {
            case 100:
                dp = 16f;
                break;
            case 101:
                dp = 12f;
                break;
            case 102:
                dp = 8f;
                break;
            default:
                dp = 4f;
                break;
        }
        if (followSystem) {
            dp = dp * (sSystemFilletLevel + 1) / 3f;
        }
        return VPixelUtils.dp2Px(context, dp);
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The vendor's "my dynamic colour" switch: off on an ordinary phone. */
    public static boolean isMyDynamicColorEnable(Context context) {
        return false;
    }

    /** The vendor's system-colour mode: on only for its ROM 14 and later with a colour chosen. */
    public static boolean isSystemColorModeEnable() {
        return FtBuild.getRomVersion() >= 14.0f && getSystemColors() != null;
    }

    /** The vendor's chosen system colours; an ordinary phone has none. */
    private static int[] getSystemColors() {
        return null;
    }

    public static int getSystemPrimaryColor() {
        return getPaletteColor(Resources.getSystem(), MY_PRIMARY, MY_INDEX_40);
    }

    /** The colour of a tone of one of the platform's dynamic palettes. */
    public static int getMyDynamicColorByType(Context context, int type, int tone) {
        return getPaletteColor(context.getResources(), type, tone);
    }

    private static int getPaletteColor(Resources res, int type, int tone) {
        String palette = type == MY_SECONDARY ? "system_accent2_" : type == MY_NEUTRAL ? "system_neutral1_" : "system_accent1_";
        int shade = Math.max(0, Math.min(1000, 1000 - tone * 10));
        int id = res.getIdentifier(palette + shade, "color", "android");
        if (id == 0) {
            return tone >= 50 ? Color.WHITE : Color.BLACK;
        }
        return res.getColor(id, null);
    }

    /** The theme's accent colour. */
    public static int getThemeMainColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, getSystemPrimaryColor());
        } finally {
            a.recycle();
        }
    }

    /** A colour the app's resources define under the name (dots read as underscores), else the default. */
    public static int getThemeColor(Context context, String name, int defaultColor) {
        if (context == null || name == null) {
            return defaultColor;
        }
        int id = context.getResources().getIdentifier(name.replace('.', '_'), "color", context.getPackageName());
        return id != 0 ? context.getResources().getColor(id, context.getTheme()) : defaultColor;
    }

    /** Picks the colour path a widget takes and calls it back once. */
    public static void setSystemColorOS4(Context context, boolean followSystemColor, ISystemColorRom14 callback) {
        if (callback == null) {
            return;
        }
        if (!followSystemColor || context == null) {
            callback.setViewDefaultColor();
            return;
        }
        boolean night = isNightMode(context);
        if (isMyDynamicColorEnable(context)) {
            if (night) {
                callback.setMyDynamicColorNightMode();
            } else {
                callback.setMyDynamicColor();
            }
        } else if (isSystemColorModeEnable()) {
            int[] colors = getSystemColors();
            if (night) {
                callback.setSystemColorNightModeRom14(colors);
            } else {
                callback.setSystemColorByDayModeRom14(colors);
            }
        } else {
            callback.setViewDefaultColor();
        }
    }

    /** True when every colour is a dark grey (the "black" system colour). */
    public static boolean isBlackSystemColor(int[] colors) {
        if (colors == null || colors.length == 0) {
            return false;
        }
        for (int c : colors) {
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            if (r != g || g != b || r > 0x40) {
                return false;
            }
        }
        return true;
    }

    /** The colour laid over white: a translucent colour becomes the opaque one it shows. */
    public static int overlayColorWhite(int color) {
        float a = Color.alpha(color) / 255f;
        int r = Math.round(Color.red(color) * a + 255 * (1 - a));
        int g = Math.round(Color.green(color) * a + 255 * (1 - a));
        int b = Math.round(Color.blue(color) * a + 255 * (1 - a));
        return Color.rgb(r, g, b);
    }
}
