package themecolor;

/**
 * The widgets' theme colour state under this package's name: the colour parameter and theme
 * switch live in the one {@link theme.ThemeColorManager}.
 */
public class ThemeColorManager {
    private static final ThemeColorManager INSTANCE = new ThemeColorManager();

    private int themeColor;

    private ThemeColorManager() {
    }

    public static ThemeColorManager getInstance() {
        return INSTANCE;
    }

    private static theme.ThemeColorManager manager() {
        return theme.ThemeColorManager.getInstance();
    }

    public boolean isThemeColorEnabled() {
        return manager().isThemeColorEnabled();
    }

    /** The theme colour the editor applied last. */
    public void setThemeColor(int color) {
        themeColor = color;
    }

    public <T> T getColorParameter() {
        return manager().getColorParameter();
    }

    public void setColorParameter(Object colorParameter) {
        manager().setColorParameter(colorParameter);
    }

    public void updateColorParameter(Object colorParameter) {
        manager().setColorParameter(colorParameter);
    }
}
