package com.vivo.responsivecore;

/**
 * The layout mode a screen is in (one of the responsive state bits).
 */
public class ResponsiveInfo {

    private final int layoutMode;

    public ResponsiveInfo(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getLayoutMode() {
        return layoutMode;
    }
}
