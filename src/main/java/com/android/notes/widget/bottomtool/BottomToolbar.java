package com.android.notes.widget.bottomtool;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The editor's bottom bar: a row of tool buttons. The skin calls hand the dark or light look to
 * every button that listens for it, and the active state is passed on to the state buttons.
 */
public class BottomToolbar extends LinearLayout {

    public BottomToolbar(Context context) {
        this(context, null);
    }

    public BottomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Applies the note's skin. The buttons turn dark while the system is in night mode and the
     * skin follows it.
     */
    public void applySkin(int skinType, boolean followNightMode) {
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean dark = followNightMode && mode == Configuration.UI_MODE_NIGHT_YES;
        setDarkMode(this, dark);
    }

    public void updateSkin(int skinType, boolean followNightMode) {
        applySkin(skinType, followNightMode);
    }

    /** Marks every state button active or inactive. */
    public void setActiveState(boolean active) {
        setActiveState(this, active);
    }

    private static void setDarkMode(ViewGroup group, boolean dark) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DarkModeListener) {
                ((DarkModeListener) child).setIsDarkMode(dark);
            }
            if (child instanceof ViewGroup) {
                setDarkMode((ViewGroup) child, dark);
            }
        }
    }

    private static void setActiveState(ViewGroup group, boolean active) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof StateButton) {
                ((StateButton) child).setActiveState(active);
            } else if (child instanceof ViewGroup) {
                setActiveState((ViewGroup) child, active);
            }
        }
    }
}
