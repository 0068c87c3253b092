/*
 * Builds a horizontal row of three TextViews: positions 0 and 2 are padded, wrap-content tabs, and
 * position 1 is a thin coloured separator. The text, size, colour and listener setters all go
 * through tab(), which turns out-of-range positions into a no-op, while setTabWidths() and
 * setSelectorTab() index the array directly. A single GradientDrawable is the highlight, and
 * setSelectorTab() moves it between the two tabs.
 */
package com.android.notes.widget.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of two tabs with a thin separator between them, positions 0, 1 (the separator) and 2.
 * The selected tab gets a rounded highlight; the owner sets texts, sizes, colours, widths and
 * the click listener of each tab.
 */
public class TabSelector extends LinearLayout {

    /**
     * Index 1 is the separator, so the position-based setters can reach it as well.
     */
    private final TextView[] tabs = new TextView[3];
    /**
     * A shared instance that only one tab holds at a time, because setSelectorTab() clears the
     * other tab's background.
     */
    private final GradientDrawable highlight = new GradientDrawable();

    public TabSelector(Context context) {
        this(context, null);
    }

    public TabSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Pixels per dp, used for every size below.
        float density = getResources().getDisplayMetrics().density;
        highlight.setCornerRadius(16 * density);
        highlight.setColor(0x1A000000);
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            if (i == 1) {
                // The separator is 1dp wide and 14dp high, and the casts truncate: at density 2.75
                // it is 2px by 38px, since 38.5 is cut down to 38.
                LayoutParams lp = new LayoutParams((int) density, (int) (14 * density));
                lp.leftMargin = (int) (8 * density);
                lp.rightMargin = (int) (8 * density);
                tab.setBackgroundColor(0x33000000);
                addView(tab, lp);
            } else {
                int pad = (int) (12 * density);
                // 12dp of horizontal padding and half that vertically.
                tab.setPadding(pad, pad / 2, pad, pad / 2);
                addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            tabs[i] = tab;
        }
        // the first tab is the one selected until the owner picks another
        setSelectorTab(0);
    }

    private TextView tab(int position) {
        // Returns null for positions outside 0 to 2, which makes the setters ignore them; position
        // 1 still returns the separator.
        return position >= 0 && position < tabs.length ? tabs[position] : null;
    }

    public void setTabText(int position, CharSequence text) {
        TextView tab = tab(position);
        if (tab != null) {
            tab.setText(text);
        }
    }

    public void setTabTextSize(int position, int unit, float size) {
        TextView tab = tab(position);
        if (tab != null) {
            tab.setTextSize(unit, size);
        }
    }

    /** Text size in pixels. */
    public void setTabTextSize(int position, float sizePx) {
        // The pixel unit keeps the size from being scaled again; 42f stays 42px.
        setTabTextSize(position, TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void setTabTextColor(int position, int color) {
        TextView tab = tab(position);
        if (tab != null) {
            tab.setTextColor(color);
        }
    }

    public void setTabOnClickListener(int position, View.OnClickListener listener) {
        TextView tab = tab(position);
        if (tab != null) {
            tab.setOnClickListener(listener);
        }
    }

    public void setTabClickListener(int position, View.OnClickListener listener) {
        // Another name for setTabOnClickListener with the same effect.
        setTabOnClickListener(position, listener);
    }

    /** Gives both tabs the same width. */
    public void setTabWidth(int width) {
        setTabWidths(width, width);
    }

    public void setTabWidths(int firstWidth, int secondWidth) {
        // Changes the layout params set in the constructor in place; that alone does not trigger a
        // layout, which is why requestLayout() follows.
        tabs[0].getLayoutParams().width = firstWidth;
        tabs[2].getLayoutParams().width = secondWidth;
        requestLayout();
    }

    /** Highlights the tab at the position (0 or 2). */
    public void setSelectorTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            if (i != 1) {
                // Only positions 0 and 2 are touched; a position of 1 or out of range leaves both
                // tabs unhighlighted and unselected, and setSelected() lets state-based text
                // colours follow.
                tabs[i].setBackground(i == position ? highlight : null);
                tabs[i].setSelected(i == position);
            }
        }
    }
}
