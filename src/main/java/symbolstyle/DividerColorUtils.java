package symbolstyle;

import com.android.notes.span.adjust.SpanColorOption;
import com.android.notes.span.divider.DividerStyleMapping;
import com.android.notes.symbol.FeatureConfig;

/**
 * The colours of the symbol spans in the span popup. The popup's colour checkers and selector
 * icons are the dividers' (red, yellow, green, blue, gray in that order); the symbols' five
 * colours take them by hue, the default symbol colour standing for yellow.
 */
public final class DividerColorUtils {
    private static final FeatureConfig[] COLORS = {FeatureConfig.TYPE_ONE_COLOR, FeatureConfig.DEFAULT,
            FeatureConfig.GREEN, FeatureConfig.TYPE_TWO_COLOR, FeatureConfig.GRAY};
    private static final int[] CHECKER_IDS = {2131296934, 2131296935, 2131296936, 2131296937, 2131296938};
    private static final int[] SELECTOR_IDS = {2131232883, 2131232884, 2131232885, 2131232886, 2131232887};
    /** The default colour's place. */
    private static final int DEFAULT_INDEX = 1;

    private DividerColorUtils() {
    }

    private static int indexOfChecker(int checkerId) {
        for (int i = 0; i < CHECKER_IDS.length; i++) {
            if (CHECKER_IDS[i] == checkerId) {
                return i;
            }
        }
        return DEFAULT_INDEX;
    }

    /** The symbol colour of a checker; an unknown checker gives the default colour. */
    public static SpanColorOption getColorStyleByCheckerId(int checkerId) {
        return COLORS[indexOfChecker(checkerId)];
    }

    public static int getSelectorIdByColorStyle(SpanColorOption color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return SELECTOR_IDS[i];
            }
        }
        return SELECTOR_IDS[DEFAULT_INDEX];
    }

    /** The checker of the symbol colour with this key; an unknown key gives the default's. */
    public static int getCheckerIdByColor(int colorKey) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].getKeyInt() == colorKey) {
                return CHECKER_IDS[i];
            }
        }
        return CHECKER_IDS[DEFAULT_INDEX];
    }

    /** The first panel drawable of the checker's colour (the dividers' panels). */
    public static int getPanelDrawableId(int checkerId) {
        return DividerStyleMapping.getPanelDrawbleID(checkerId)[0];
    }

    /** The colour at a place of the order (out of range gives the default). */
    public static int getDividerColor(int index) {
        return (index >= 0 && index < COLORS.length ? COLORS[index] : COLORS[DEFAULT_INDEX]).getColorInt();
    }
}
