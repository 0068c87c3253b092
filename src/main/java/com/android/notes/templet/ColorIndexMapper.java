package com.android.notes.templet;

import com.android.notes.R;

/**
 * Maps the color index of a template (0 to 4) to the radio button that shows it in the style
 * panel and back, and puts an alpha on a color.
 */
public class ColorIndexMapper {

    private static final int[] CHECKED_IDS = new int[]{
            R.id.radioButton_TextStyle1,
            R.id.radioButton_TextStyle2,
            R.id.radioButton_TextStyle3,
            R.id.radioButton_TextStyle4,
            R.id.radioButton_TextStyle5};

    /** Color index of a radio button; an unknown id gives index 0. */
    public static int getColorByCheckedId(int checkedId) {
        for (int i = 0; i < CHECKED_IDS.length; i++) {
            if (CHECKED_IDS[i] == checkedId) {
                return i;
            }
        }
        return 0;
    }

    /** Radio button of a color index; an index out of range gives the first button. */
    public static int getCheckedIdByColor(int color) {
        if (color < 0 || color >= CHECKED_IDS.length) {
            return CHECKED_IDS[0];
        }
        return CHECKED_IDS[color];
    }

    /** The color with its alpha scaled by the factor (0 to 1). */
    public static int applyAlpha(int color, float alpha) {
        int a = Math.round(((color >>> 24) & 0xFF) * alpha);
        return (Math.max(0, Math.min(255, a)) << 24) | (color & 0x00FFFFFF);
    }
}
