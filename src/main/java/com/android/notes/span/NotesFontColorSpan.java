/*
 * Text color span that can hold a second color and, when drawn, swaps certain palette colors for a
 * night variant. Four ColorSupplier entries, keyed by their day color in colorMap, are built from
 * app resources at class load; updateDrawState looks up the active color there and asks the
 * matching supplier, which checks night mode or ROM version 9 on every draw. Name lookups
 * translate between stored colors and palette names through day or night maps, falling back to a
 * color string.
 */
package com.android.notes.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.DisplayUtils;

import com.android.notes.utils.StaticUtils;

import color.ColorHelper;

import java.util.HashMap;
import java.util.function.Supplier;

public class NotesFontColorSpan extends BaseNotesFontColorSpan {
    /**
     * Declared before the color fields because static initializers run in textual order and each
     * of them reads resources through this context.
     */
    private static Context appContext = NotesBaseApplication.getInstance().getApplicationContext();
    private int altColor;
    private int baseColor;
    private boolean useAltColor;
    private static final int dayDefaultColor = appContext.getResources().getColor(2131099941, null);
    private static final int nightDefaultColor = appContext.getResources().getColor(2131099942, null);
    private static final HashMap colorMap = new HashMap();
    /**
     * Its night variant is used when the ROM version is 9 or night mode is on.
     */
    private static final ColorSupplier autoColor = new ColorSupplier(appContext.getResources().getColor(2131100277, appContext.getTheme()), appContext.getResources().getColor(2131100264, appContext.getTheme()), new Supplier() {
        @Override
        public Boolean get() {
            return Boolean.valueOf((int) StaticUtils.getRomVersion() == 9 || DisplayUtils.sIsNightMode);
        }
    });
    /**
     * Switches to its night color only on ROM version 9, regardless of night mode.
     */
    private static final ColorSupplier dark9Color = new ColorSupplier(appContext.getResources().getColor(2131100253, appContext.getTheme()), appContext.getResources().getColor(2131100254, appContext.getTheme()), new Supplier() {
        @Override
        public Boolean get() {
            return Boolean.valueOf((int) StaticUtils.getRomVersion() == 9);
        }
    });
    private static final ColorSupplier autoColorAlt = new ColorSupplier(appContext.getResources().getColor(2131101620, appContext.getTheme()), appContext.getResources().getColor(2131101619, appContext.getTheme()), () -> shouldUseNightColor());
    private static final ColorSupplier blueColor = new ColorSupplier(appContext.getResources().getColor(2131099718, appContext.getTheme()), appContext.getResources().getColor(2131099719, appContext.getTheme()), () -> shouldUseNightColorAlt());

    // Picks the night or day color depending on the condition
    private static class ColorSupplier implements Supplier {
        int dayColor;
        int nightColor;
        Supplier condition;

        ColorSupplier(int dayColor, int nightColor, Supplier condition) {
            this.dayColor = dayColor;
            this.nightColor = nightColor;
            this.condition = condition;
        }

        @Override
        public Integer get() {
            // The condition is evaluated on each call, so a theme change takes effect at the next
            // draw without rebuilding the span.
            return ((Boolean) this.condition.get()).booleanValue() ? Integer.valueOf(this.nightColor) : Integer.valueOf(this.dayColor);
        }
    }

    static {
        // Keyed by day color: a span stored with autoColor's day color is drawn with autoColor's
        // night color whenever its condition holds. If two suppliers share a day color, the later
        // put replaces the earlier one.
        HashMap hashMap = colorMap;
        hashMap.put(Integer.valueOf(autoColor.dayColor), autoColor);
        hashMap.put(Integer.valueOf(dark9Color.dayColor), dark9Color);
        hashMap.put(Integer.valueOf(autoColorAlt.dayColor), autoColorAlt);
        hashMap.put(Integer.valueOf(blueColor.dayColor), blueColor);
    }

    private static Boolean shouldUseNightColor() {
        return Boolean.valueOf((int) StaticUtils.getRomVersion() == 9 || DisplayUtils.sIsNightMode);
    }

    private static Boolean shouldUseNightColorAlt() {
        return Boolean.valueOf((int) StaticUtils.getRomVersion() == 9 || DisplayUtils.sIsNightMode);
    }

    @Override
    public int getActiveColor() {
        // useAltColor is only set by the three-argument constructor, so spans built from a single
        // color return baseColor.
        if (this.useAltColor) {
            return this.altColor;
        }
        return this.baseColor;
    }

    /**
     * Returns a resource id, not a resolved color value.
     */
    public static int getDefaultColorRes() {
        if (DisplayUtils.sIsNightMode) {
            return 2131099942;
        }
        return 2131099941;
    }

    @Override
    public String getColorName() {
        String name;
        if (DisplayUtils.sIsNightMode) {
            // The night map is consulted in night mode, so the same stored color can map to
            // different names per theme; an unmatched color falls back to its string form.
            name = BaseNotesFontColorSpan.nightColorToName.get(Integer.valueOf(getForegroundColor()));
        } else {
            name = BaseNotesFontColorSpan.colorToName.get(Integer.valueOf(getForegroundColor()));
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return ColorHelper.toColorString(getForegroundColor());
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int getStyleType() {
        return 22;
    }

    @Override
    public Class getSupportedStyle() {
        return NotesFontColorSpan.class;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public NotesFontColorSpan duplicate() {
        // Carries all three color fields so the copy keeps the alternate-color choice.
        return new NotesFontColorSpan(this.baseColor, this.altColor, this.useAltColor);
    }

    @Override
    public String toString() {
        return "NotesFontColorSpan{color: " + getForegroundColor() + "}";
    }

    /**
     * Reverse of getColorName: a palette name is looked up first, otherwise the string goes to
     * ColorHelper.parseColor with the theme's default text color as the second argument.
     */
    public static int getColorFromName(String name) {
        Integer paletteColor;
        if (DisplayUtils.sIsNightMode) {
            paletteColor = BaseNotesFontColorSpan.nameToNightColor.get(name);
        } else {
            paletteColor = BaseNotesFontColorSpan.nameToColor.get(name);
        }
        if (paletteColor != null) {
            return paletteColor.intValue();
        }
        int defaultColor = dayDefaultColor;
        if (DisplayUtils.sIsNightMode) {
            defaultColor = nightDefaultColor;
        }
        return ColorHelper.parseColor(name, defaultColor);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        int color;
        int activeColor = getActiveColor();
        // Example: if the active color equals blueColor's day color and night mode is on, the
        // paint gets blueColor's night color; a color not in the map is drawn unchanged.
        Supplier supplier = (Supplier) colorMap.get(Integer.valueOf(activeColor));
        if (supplier != null) {
            color = ((Integer) supplier.get()).intValue();
        } else {
            color = activeColor;
        }
        textPaint.setColor(color);
    }

    public NotesFontColorSpan(int color) {
        super(color);
        this.baseColor = color;
        this.altColor = color;
    }

    public NotesFontColorSpan(int color, int altColor, boolean useAltColor) {
        super(color);
        this.baseColor = color;
        this.altColor = altColor;
        this.useAltColor = useAltColor;
    }
}
