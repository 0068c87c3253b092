/*
 * Holds the scroll style and orientation shared by the block layout, its RecyclerView and the
 * indicator choice. The no-argument default is style two with vertical orientation, and any
 * orientation other than 1 counts as horizontal.
 */
package com.evmerel.widget.ui.scrollblock;

/**
 * {@link com.evmerel.widget.ui.scrollblock.WidgetScrollBlockFollow}
 * {@link com.evmerel.widget.ui.scrollblock.WidgetScrollBlockWave}
 */
public class ScrollConfig {
    public static int SCROLL_STYLE_ONE = 1;
    public static int SCROLL_STYLE_TWO = 2;

    /**
     * Callers compare this value against SCROLL_STYLE_ONE and SCROLL_STYLE_TWO; a value matching
     * neither selects no indicator.
     */
    public int mScrollStyle = SCROLL_STYLE_TWO;
    public int mOrientation = 1; //1是竖式滚动

    public ScrollConfig() {
    }


    public ScrollConfig(int scrollStyle) {
        mScrollStyle = scrollStyle;
    }

    public ScrollConfig(int scrollStyle, int scrollOrientation) {
        mScrollStyle = scrollStyle;
        mOrientation = scrollOrientation;
    }

    public static ScrollConfig createDefaultConfig() {
        return new ScrollConfig();
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getScrollStyle() {
        return mScrollStyle;
    }

    public boolean isVertical() {
        // Only the exact value 1 is vertical; 0, 2 or any other value take the horizontal paths.
        return mOrientation == 1;
    }

    @Override
    public String toString() {
        return "ScrollConfig{" +
                "mScrollStyle=" + mScrollStyle +
                ", mScrollOrientation=" + mOrientation +
                '}';
    }
}
