/*
 * Toolbar that on construction sets the title color from a color resource and hides the title
 * divider, then maps its own method names onto base toolbar calls.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.toolbar.VToolbar;

public class NotesVToolbar extends VToolbar {

    public NotesVToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleStyle(context);
    }

    private void initTitleStyle(Context context) {
        setTitleTextColor(context.getColor(2131101968));
        setTitleDividerVisibility(false);
    }

    /**
     * Lets callers show the divider that initTitleStyle hid.
     */
    public void showTitleDivider(boolean visibility) {
        super.setTitleDividerVisibility(visibility);
    }

    public void resetLayout() {
    }

    /**
     * The center text is set through the base setTitle.
     */
    public void setCenterText(CharSequence text) {
        super.setTitle(text);
    }

    /**
     * The left button icon is set as the navigation icon.
     */
    @Override
    public void setLeftButtonIcon(int iconResId) {
        super.setNavigationIcon(iconResId);
    }

    public void setMainTitleViewCenter(boolean isCenter) {
        super.K1(isCenter);
    }
}
