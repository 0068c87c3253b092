package sd;

import android.content.Context;

/**
 * The app's theme colours and corner radii under this package's name: every call goes to the one
 * {@link theme.ThemeColorManager}.
 */
public class ThemeColorManager {
    private static final ThemeColorManager INSTANCE = new ThemeColorManager();

    private ThemeColorManager() {
    }

    public static ThemeColorManager getInstance() {
        return INSTANCE;
    }

    private static theme.ThemeColorManager manager() {
        return theme.ThemeColorManager.getInstance();
    }

    public int getThemeColor(boolean alternate) {
        return manager().getThemeColor(alternate);
    }

    /** The colour the app starts with; the accent colours never change, so it is the current one. */
    public int getInitialThemeColor(boolean alternate) {
        return manager().getThemeColor(alternate);
    }

    public int getColor(boolean alternate) {
        return manager().getColor(alternate);
    }

    public int[] getThemeColors() {
        return manager().getThemeColors();
    }

    public int getCornerRadius(int radiusDp) {
        return manager().getCornerRadius(radiusDp);
    }

    public float getRadius(Context context, int radiusDp) {
        return manager().getRadius(radiusDp);
    }
}
