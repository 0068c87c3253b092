package com.torviria.vbaseres.token;

/** Stand-in for the widget SDK's symbol tokens (which icon a symbol drawable shows). */
public final class SymbolType {

    public static final int VLISTITEM_ARROW = 1;
    public static final int VTOOLBAR_ICON_SLIDE = 2;

    private SymbolType() {
    }
}
