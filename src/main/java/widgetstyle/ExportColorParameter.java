package widgetstyle;

import widget.ColorParameter;

/**
 * The launcher's icon colors ({@link ColorParameter}) as the export builds draw the shorthand
 * widget and its input screens: the dynamic theme colors for the background, texts, accent and
 * sound wave, and the shorthand history's cards, dates and contents. mode stays 0 unless the dynamic colors are on (2).
 */
public class ExportColorParameter extends ColorParameter {
    public int backgroundColor;
    public int cardColor;
    public int textColor;
    public int secondaryTextColor;
    public int accentColor;
    public int resultTextColor;
    public int hintTextColor;
    public int goNetworkTextColor;
    public int soundWaveColor;
    public int cardBackgroundColor;
    public int dateTextColor;
    public int contentColor;
    public int contentPointColor;

    public ExportColorParameter() {
        super(0, 0, 0, 0, false, false);
    }
}
