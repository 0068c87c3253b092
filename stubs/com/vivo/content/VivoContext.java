package com.vivo.content;

/** Stand-in for the vendor framework's extra service names. */
public final class VivoContext {

    public static final String MULTI_DISPLAY_SERVICE = "multidisplay";

    private VivoContext() {
    }
}
