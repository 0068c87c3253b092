/*
 * Lists the list styles of the rich editor. Each pairs a set of web CSS labels, a style type code,
 * a UI code, an ordered flag and a supported style class with a ListMarker that does the drawing,
 * margin and text representation. The ordered styles NUMBER, LETTER and ROMAN form a cycle of
 * three, used to pick a style by indent level or relative to another style. register puts each web
 * label into a lookup map so a CSS list-style name can be resolved to the enum.
 */
package com.android.notes.richedit.listmarker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;

import com.android.notes.richedit.NotesAlignment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import liststyle.BulletStyle;
import liststyle.ListMarker;
import liststyle.ListStyle;
import liststyle.OrderedStyle;

import marker.NoMarker;
import marker.RomanMarker;
import marker.SequenceMarker;
import marker.SymbolMarker;

public enum NotesListStyle implements ListStyle {
    /**
     * Both checklist entries share the "vcheck" label and style type 9 and differ only in UI
     * value, -2 for done and -1 for open; if both are registered into one map, the one registered
     * last owns the "vcheck" key.
     */
    CHECKLIST_DONE(false, "vcheck", 9, -2, null, new SymbolMarker()),
    CHECKLIST(false, "vcheck", 9, -1, null, new SymbolMarker()),
    NONE(false, "none", 0, 0, null, new NoMarker()),
    BULLET(false, "disc", 7, 1, BulletStyle.class, new SymbolMarker()),
    NUMBER(true, "decimal", 8, 2, OrderedStyle.class, new SequenceMarker(10, '0', 1, 0)),
    /**
     * LETTER accepts two web labels, and toWeb returns only the first, "lower-alpha".
     */
    LETTER(true, "lower-alpha, lower-latin", 59, 3, OrderedStyle.class, new SequenceMarker(26, 'a', 0, -1)),
    ROMAN(true, "lower-roman", 66, 4, OrderedStyle.class, new RomanMarker());

    private static final String TAG = "NotesListStyle";

    // web label
    private List<String> mLabels;

    private String mLabel;

    private int mStyleType;

    private int mUiType;

    private boolean mIsOrdered;

    private Class mSupportedStyle;

    private ListMarker mListMarker;

    NotesListStyle(boolean ordered, String supportedLabels, int cssType,
                   int ui, Class supportedStyleType, ListMarker listMarker) {
        mIsOrdered = ordered;
        // Only the whole string is trimmed before splitting, so "lower-latin" keeps its leading
        // space here; register trims each label before using it as a key.
        mLabels = Arrays.asList(supportedLabels.trim().toLowerCase(Locale.getDefault()).split(","));
        mLabel = mLabels.get(0);
        mStyleType = cssType;
        mUiType = ui;
        mSupportedStyle = supportedStyleType;
        mListMarker = listMarker;
    }

    /**
     * Level 0 gives NUMBER, 1 LETTER, 2 ROMAN, 3 NUMBER again; a negative level gives a negative
     * remainder and lands in the default NUMBER.
     */
    public static NotesListStyle getStyleForIndentLevel(int level) {
        switch (level % 3) {
            case 0:
                return NUMBER;
            case 1:
                return LETTER;
            case 2:
                return ROMAN;
            default:
                return NUMBER;
        }
    }

    public static NotesListStyle getStyleRelativeTo(ListStyle style, int indentIndexDelta) {
        int index = (toCycleIndex(style) + indentIndexDelta) % 3;
        // Java's % can return a negative value, so adding 3 brings it into 0..2; for example
        // LETTER with delta -2 gives (1 - 2) % 3 = -1, then (-1 + 3) % 3 = 2, which is ROMAN.
        index = (index + 3) % 3;
        switch (index) {
            case 0:
                return NUMBER;
            case 1:
                return LETTER;
            case 2:
                return ROMAN;
            default:
                return NUMBER;
        }
    }

    /**
     * Any style other than LETTER or ROMAN, including NUMBER and the unordered ones, counts as
     * cycle position 0.
     */
    private static int toCycleIndex(ListStyle style) {
        if (style == LETTER) {
            return 1;
        } else if (style == ROMAN) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void drawMarker(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, Layout layout, int level, NotesAlignment alignment, int indentLevel, int index) {
        mListMarker.drawMarker(c, p, x, dir, top, baseline, bottom, text, start, end, layout, level, alignment, indentLevel, index);
    }

    @Override
    public int getLeadingMargin(int level, int indentLevel) {
        return mListMarker.getLeadingMargin(level, indentLevel);
    }

    @Override
    public ListMarker getMarker() {
        return mListMarker;
    }

    @Override
    public String getRepresentation(int index, Spannable span) {
        return mListMarker.getRepresentation(index, span);
    }

    @Override
    public int getStyleType() {
        return this.mStyleType;
    }

    @Override
    public Class getSupportedStyle() {
        return this.mSupportedStyle;
    }

    @Override
    public boolean isOrdered() {
        return this.mIsOrdered;
    }

    /**
     * A null map is ignored, and an existing entry under the same label is replaced by this
     * constant.
     */
    public void register(HashMap<String, ListStyle> webWrapper) {
        if (webWrapper == null) {
            return;
        }
        for (String tag : mLabels) {
            tag = tag.toLowerCase(Locale.getDefault());
            tag = tag.trim();
            webWrapper.put(tag, this);
        }
    }

    @Override
    public int toUI() {
        return this.mUiType;
    }

    @Override
    public String toWeb() {
        return mLabel;
    }
}
