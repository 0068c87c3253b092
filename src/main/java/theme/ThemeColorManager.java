package theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.android.notes.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

import vivo.app.themeicon.SystemFilletListener;

/**
 * The app's theme colour and corner radii. An ordinary phone has no system theme colour or
 * system corner ("fillet") level, so the app keeps its own accent colour and draws corners at the
 * radius the caller names in dp. The widget colour parameters are held as given.
 */
public class ThemeColorManager {
    /** The app's accent colour, used by day. */
    private static final int ACCENT_DAY = 0xFF3D7EFF;
    /** The accent colour by night, lighter so it reads on dark backgrounds. */
    private static final int ACCENT_NIGHT = 0xFF5C93FF;
    private static final int BACKGROUND_DAY = 0xFFFFFFFF;
    private static final int BACKGROUND_NIGHT = 0xFF000000;

    private static final ThemeColorManager INSTANCE = new ThemeColorManager();

    private final List<SystemFilletListener> filletListeners = new ArrayList<>();
    private Object colorParameter;
    private Object parameter;
    private volatile boolean needRefresh;
    /** The theme colour the editor applied last. */
    private int themeColor;

    private ThemeColorManager() {
    }

    public static ThemeColorManager getInstance() {
        return INSTANCE;
    }

    /** Takes the accent colour for the context's day or night mode as the applied theme colour. */
    public void init(Context context) {
        themeColor = getThemeColor(night(context));
    }

    private static Context app() {
        return ApplicationUtils.getApplication();
    }

    private static boolean night(Context context) {
        Context c = context != null ? context : app();
        return c != null && (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The accent colour; with alternate the night variant.
     */
    public int getThemeColor(boolean alternate) {
        return alternate ? ACCENT_NIGHT : ACCENT_DAY;
    }

    /** The colour the app starts with; the accent colours never change, so it is the current one. */
    public int getInitialThemeColor(boolean alternate) {
        return getThemeColor(alternate);
    }

    public void setThemeColor(int color) {
        themeColor = color;
    }

    /**
     * The accent colour for a theme index (0 day, 1 night).
     */
    public int getThemeColor(int themeIndex) {
        return themeIndex == 1 ? ACCENT_NIGHT : ACCENT_DAY;
    }

    public int getColor(boolean alternate) {
        return getThemeColor(alternate);
    }

    /** The system theme palette; an ordinary phone has none (null), so callers use their defaults. */
    public int[] getThemeColors() {
        return null;
    }

    public int getAccentColor(Context context) {
        return night(context) ? ACCENT_NIGHT : ACCENT_DAY;
    }

    public int getBackgroundColor(Context context, boolean followNight) {
        return followNight && night(context) ? BACKGROUND_NIGHT : BACKGROUND_DAY;
    }

    /**
     * The corner radius in px for a radius given in dp (no system corner level changes it).
     */
    public int getCornerRadius(int radiusDp) {
        Context context = app();
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        return Math.round(radiusDp * density);
    }

    public float getRadius(int radiusDp) {
        return getCornerRadius(radiusDp);
    }

    public float getRadius(Context context, int radiusDp) {
        return getRadius(radiusDp);
    }

    public void applyCornerRadius(int radiusDp, Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setCornerRadius(getCornerRadius(radiusDp));
        }
    }

    public void applyDrawable(int radiusDp, Drawable drawable) {
        applyCornerRadius(radiusDp, drawable);
    }

    public void applyThemeColor(int radiusDp, Drawable... drawables) {
        for (Drawable drawable : drawables) {
            applyCornerRadius(radiusDp, drawable);
        }
    }

    public void addSystemFilletListener(SystemFilletListener listener) {
        if (listener != null && !filletListeners.contains(listener)) {
            filletListeners.add(listener);
        }
    }

    public void removeSystemFilletListener(SystemFilletListener listener) {
        filletListeners.remove(listener);
    }

    /** The colour parameter the widgets last set (null until one is set). */
    @SuppressWarnings("unchecked")
    public <T> T getColorParameter() {
        return (T) colorParameter;
    }

    public void setColorParameter(Object colorParameter) {
        this.colorParameter = colorParameter;
    }

    public void updateColorParameter(Object colorParameter) {
        setColorParameter(colorParameter);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter() {
        return (T) parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Re-reads the colours after a configuration change; they are constants here, so only the
     * pending-refresh flag is cleared.
     */
    public void updateThemeColor() {
        needRefresh = false;
    }

    /** No system theme is applied on an ordinary phone. */
    public boolean isThemeApplied() {
        return false;
    }

    public boolean isCustomTheme() {
        return false;
    }

    public boolean isThemeColorEnabled() {
        return false;
    }

    public boolean isThemeEnabled() {
        return false;
    }

    public boolean isDynamicColorEnabled() {
        return false;
    }

    public boolean isFollowEnabled() {
        return false;
    }

    public boolean isOos4Enabled() {
        return false;
    }

    public boolean isVivoSansEnabled() {
        return false;
    }

    /** No system theme restricts the app's storage on an ordinary phone. */
    public boolean isRestrictedMode() {
        return false;
    }

    public boolean shouldSkipSummaryIcon() {
        return false;
    }

    /** The system font is used: no vendor display font is installed. */
    public boolean useSystemFont() {
        return true;
    }

    public boolean useDefaultFont() {
        return true;
    }

    public boolean isNightMode() {
        return night(null);
    }

    public boolean isDarkMode() {
        return night(null);
    }

    public boolean isDarkStyle() {
        return night(null);
    }
}
