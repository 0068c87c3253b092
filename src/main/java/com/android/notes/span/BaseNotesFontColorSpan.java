/*
 * Applies a text colour to note text and maps colours to names in both directions. The maps come
 * from three resource arrays that are read by index when the class loads. getColorFromName and
 * getColorName look a value up in these maps first and fall back to ColorHelper when it is absent.
 * Spans compare and hash by their stored colour.
 */
package com.android.notes.span;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import editor.EditorStateManager;

import com.android.notes.R;
import com.android.notes.span.fontstyle.FontStyleable;
import com.android.notes.utils.AppContextHolder;

import color.ColorHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import spanapi.DividerStyleable;

/**
 * note font color span
 */
public class BaseNotesFontColorSpan extends ForegroundColorSpan implements DividerStyleable, FontStyleable, EditorStateManager {

    /**
     * context
     */
    private static Context appContext = AppContextHolder.getContext().getApplicationContext();

    /**
     * default text color
     */
    private static final int defaultColor = appContext.getResources().getColor(R.color.color_font_default, null);

    /**
     * Read from the same resource as defaultColor and used as the fallback for entries missing
     * from the night array.
     */
    private static final int defaultNightColor = appContext.getResources().getColor(R.color.color_font_default, null);

    /**
     * name&color
     */
    protected static final Map<String, Integer> nameToColor;
    protected static final Map<Integer, String> colorToName;

    /**
     * night-name&color
     */
    protected static final Map<String, Integer> nameToNightColor;
    protected static final Map<Integer, String> nightColorToName;


    /**
     * Returns the colour passed to the constructor, which is also what updateDrawState paints.
     */
    @Override
    public int getActiveColor() {
        return color;
    }

    static {
        // Runs after the static fields declared above it, so defaultColor is already set when used
        // as a fallback here.
        Map<String, Integer> n2c = new HashMap<>();
        Map<Integer, String> c2n = new HashMap<>();
        Map<String, Integer> n2n = new HashMap<>();
        Map<Integer, String> nnc2n = new HashMap<>();

        TypedArray colNames = appContext.getResources().obtainTypedArray(R.array.font_color_name);
        TypedArray color = appContext.getResources().obtainTypedArray(R.array.font_color_select_pop_rb_colors);
        TypedArray nightColor = appContext.getResources().obtainTypedArray(R.array.font_color_select_pop_rb_colors_night);
        final int size = colNames.length();
        // The arrays are paired by index, so a length mismatch would assign wrong colours. All
        // three are recycled before the class fails to load.
        if (size != color.length() || size != nightColor.length()) {
            colNames.recycle();
            color.recycle();
            nightColor.recycle();
            throw new IllegalArgumentException("font color enum-type is inconsistent with color");
        }
        // HashMap.put keeps the last entry, so two names sharing one colour leave colorToName
        // pointing to the later name.
        for (int i = 0; i < size; i++) {
            n2c.put(colNames.getString(i), color.getColor(i, defaultColor));
            c2n.put(color.getColor(i, defaultColor), colNames.getString(i));
            n2n.put(colNames.getString(i), nightColor.getColor(i, defaultNightColor));
            nnc2n.put(nightColor.getColor(i, defaultNightColor), colNames.getString(i));

        }
        colNames.recycle();
        color.recycle();
        nightColor.recycle();
        nameToColor = Collections.unmodifiableMap(n2c);
        colorToName = Collections.unmodifiableMap(c2n);

        nameToNightColor = Collections.unmodifiableMap(n2n);
        nightColorToName = Collections.unmodifiableMap(nnc2n);
    }

    public static int getColorFromName(String name) {
        // A name not in the table is handed to ColorHelper.parseColor, which falls back to
        // defaultColor.
        Integer parse = nameToColor.get(name);
        if (null != parse) {
            return parse.intValue();
        }
        return ColorHelper.parseColor(name, defaultColor);
    }

    private int color;

    public BaseNotesFontColorSpan(int color) {
        super(color);
        this.color = color;
    }

    @Override
    public BaseNotesFontColorSpan duplicate() {
        return new BaseNotesFontColorSpan(this.color);
    }

    public String getColorName() {
        // Colours not in the palette have no name, so the colour string from ColorHelper is
        // returned instead.
        String COOName = colorToName.get(getForegroundColor());
        if (!TextUtils.isEmpty(COOName)) {
            return COOName;
        }
        return ColorHelper.toColorString(getForegroundColor());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseNotesFontColorSpan that = (BaseNotesFontColorSpan) o;

        // Equality uses only the colour, in line with hashCode, so spans of the same colour count
        // as duplicates.
        return color == that.color;
    }

    @Override
    public int getStyleType() {
        return 22;
    }

    @Override
    public Class getSupportedStyle() {
        return BaseNotesFontColorSpan.class;
    }

    @Override
    public int hashCode() {
        return color;
    }

    @Override
    public String toString() {
        return "NotesFontColorSpan{" + "color: " + getForegroundColor() + '}';
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Sets the paint from the stored colour field directly, without going back through the
        // parent's getter.
        ds.setColor(color);
    }
}
