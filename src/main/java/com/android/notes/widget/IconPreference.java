/*
 * A Preference that shows an icon as the background of an ImageView in its row, shown or hidden by
 * a flag. setIcon stores the id and applies it at once if the row exists; otherwise onCreateView
 * applies it.
 */
package com.android.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;

public class IconPreference extends Preference {
    private ImageView iconView;
    private boolean iconVisible = true;
    /**
     * -1 means no icon; onCreateView applies only positive ids.
     */
    private int iconResId = -1;

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        NoteLog.debug("IconPreference","onCreateView ");
        View item = super.onCreateView(parent);
        // The inflated layout must contain preference_icon, since the lines below use it without a
        // null check.
        iconView = item.findViewById(R.id.preference_icon);
        if (iconResId > 0) {
            iconView.setBackgroundResource(iconResId);
        }
        iconView.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
        return item;
    }

    /**
     * Does not call the base setIcon, so the icon goes to preference_icon's background rather than
     * the standard icon slot.
     */
    @Override
    public void setIcon(int resId) {
        iconResId = resId;
        if (null != iconView) {
            iconView.setBackgroundResource(iconResId);
        }
    }
}
