package com.torviria.widget.scrollbar;

import android.view.View;

/**
 * Builds the fast scroll bar of a scrolling view (a RecyclerView, ScrollView, NestedScrollView or
 * list): the insets of its track and its default style, then build() attaches the controller.
 */
public class FastScrollBuilder {

    final View target;
    int insetLeft;
    int insetTop;
    int insetRight;
    int insetBottom;
    boolean defaultStyle;

    public FastScrollBuilder(View target) {
        this.target = target;
    }

    /** Insets of the track from the view's edges, in pixels. */
    public FastScrollBuilder setPadding(int left, int top, int right, int bottom) {
        insetLeft = left;
        insetTop = top;
        insetRight = right;
        insetBottom = bottom;
        return this;
    }

    public FastScrollBuilder setInsets(int left, int top, int right, int bottom) {
        return setPadding(left, top, right, bottom);
    }

    /** The default thumb: the theme's thin bar, shown while the content can scroll. */
    public FastScrollBuilder setDefaultStyle() {
        defaultStyle = true;
        return this;
    }

    public FastScrollBuilder initDefaults() {
        return setDefaultStyle();
    }

    /** Attaches a controller to the view and returns it. */
    public FastScrollController build() {
        return new f_2(this);
    }
}
