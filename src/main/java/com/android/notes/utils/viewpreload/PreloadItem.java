/*
 * Carries one preloadable layout's name and resource id, plus mutable slots for its inflated view
 * and its ready and in-use flags. ViewPreloader builds one item per registered layout and hands it
 * to the view pool.
 */
package com.android.notes.utils.viewpreload;

import android.view.View;
import android.view.ViewGroup;

public class PreloadItem {
    private String layoutName;
    private int layoutId;
    private boolean ready;
    private View view;
    private boolean inUse;
    private ViewGroup container;

    /**
     * The name and id are fixed here, while view starts null and both flags start false until set.
     */
    public PreloadItem(String name, int id) {
        layoutName = name;
        layoutId = id;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

}
