package theme;

/**
 * A view that repaints itself for the light or the dark theme.
 */
public interface ThemeAdaptable {
    void setIsDarkMode(boolean isDarkMode);
}
