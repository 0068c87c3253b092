package widget;

/**
 * The launcher's icon colors that the widgets follow: the color mode (1 and 2 are the simple
 * modes, where text takes foreColor) and the back, fore and main colors.
 */
public class ColorParameter {
    public int mode;
    public int backColor;
    public int foreColor;
    public int mainColor;
    public boolean isBackColorBright;
    public boolean isMonoStyle;
    /** The shorthand widget's pop-up background in the simple modes. */
    public int popBackgroundColor;

    public ColorParameter(int mode, int backColor, int foreColor, int mainColor,
            boolean isBackColorBright, boolean isMonoStyle) {
        this.mode = mode;
        this.backColor = backColor;
        this.foreColor = foreColor;
        this.mainColor = mainColor;
        this.isBackColorBright = isBackColorBright;
        this.isMonoStyle = isMonoStyle;
    }

    /**
     * From the ICON_COLOR_CHANGED value: the same six values, comma separated. Missing or
     * unreadable values keep 0 / false.
     */
    public ColorParameter(String value) {
        if (value == null) {
            return;
        }
        String[] parts = value.split(",");
        mode = intAt(parts, 0);
        backColor = intAt(parts, 1);
        foreColor = intAt(parts, 2);
        mainColor = intAt(parts, 3);
        isBackColorBright = parts.length > 4 && Boolean.parseBoolean(parts[4].trim());
        isMonoStyle = parts.length > 5 && Boolean.parseBoolean(parts[5].trim());
    }

    private static int intAt(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.decode(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "ColorParameter{mode=" + mode + ", backColor=" + Integer.toHexString(backColor)
                + ", foreColor=" + Integer.toHexString(foreColor) + ", mainColor=" + Integer.toHexString(mainColor)
                + ", isBackColorBright=" + isBackColorBright + ", isMonoStyle=" + isMonoStyle + '}';
    }
}
