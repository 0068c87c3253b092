package com.android.notes.widget;

import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Knows the list popups that are showing, so a screen that goes away can close them all at once.
 * Popups register themselves when they show.
 */
public class PopupManager {

    private static final PopupManager INSTANCE = new PopupManager();

    private final Map<ListPopupWindow, Boolean> popups = Collections.synchronizedMap(new WeakHashMap<>());

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void onShow(ListPopupWindow popup) {
        popups.put(popup, Boolean.TRUE);
    }

    public void dismissAll() {
        for (ListPopupWindow popup : new ArrayList<>(popups.keySet())) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
        popups.clear();
    }
}
