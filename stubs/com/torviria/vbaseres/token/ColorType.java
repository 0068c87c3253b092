package com.torviria.vbaseres.token;

/** Stand-in for the widget SDK's icon colour tokens. */
public final class ColorType {

    public static final int ICON_G2 = 2;
    public static final int ICON_G6 = 6;

    private ColorType() {
    }
}
