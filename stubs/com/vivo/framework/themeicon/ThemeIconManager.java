package com.vivo.framework.themeicon;

import java.util.ArrayList;
import java.util.List;

import vivo.app.themeicon.IconColorListener;

/**
 * Stand-in for the vendor framework's themed-icon service. An ordinary phone applies no icon
 * theme: the colour mode is 0 and the colours are 0 (no theme change
 * is ever reported to the registered listeners).
 */
public class ThemeIconManager {

    private static final ThemeIconManager INSTANCE = new ThemeIconManager();

    private final List<IconColorListener> listeners = new ArrayList<>();
    private final int colorMode = 0;
    private final int backColor = 0;
    private final int foreColor = 0;
    private final int mainColor = 0;

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getIconColorMode() {
        return colorMode;
    }

    public synchronized int getIconBackColor() {
        return backColor;
    }

    public synchronized int getIconForeColor() {
        return foreColor;
    }

    public synchronized int getIconMainColor() {
        return mainColor;
    }

    public synchronized void registerIconColorChangeListener(IconColorListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterIconColorChangeListener(IconColorListener listener) {
        listeners.remove(listener);
    }
}
