/*
 * Restyles an AndroidX preference row each time it is bound. The standard binding runs first, then
 * the row background is replaced with a new drawable tinted by the theme accent colour, and the
 * view is clipped to the theme corner radius.
 */
package com.android.notes.setting.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.torviria.core.utils.G2CornerUtil;

import theme.ThemeColorManager;

/**
 * Preference whose bound row gets a theme-coloured click background with rounded top
 * corners.
 */
public class RemindRepeatPreference extends Preference {
    public RemindRepeatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RemindRepeatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RemindRepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemindRepeatPreference(Context context) {
        // Delegates to the two-argument constructor with null attributes.
        this(context, null);
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass bind runs first so the standard title and summary binding is finished
        // before the background is swapped.
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // Click feedback background tinted with the theme color, rounded on the top corners only
        com.torviria.widget.vclickdrawable.c_2 drawable = new com.torviria.widget.vclickdrawable.c_2(getContext(), 2, true);
        drawable.R(0);
        // The accent colour is read from the theme manager on every bind, so a changed theme
        // colour appears the next time the row is bound.
        drawable.O(ColorStateList.valueOf(ThemeColorManager.getInstance().getAccentColor(getContext())));
        view.setBackground(drawable);
        // The radius is whatever getCornerRadius returns for 4; only the first two of the four
        // corner flags are true, matching the top-only rounding of the background.
        G2CornerUtil.setViewG2Corner(view, ThemeColorManager.getInstance().getCornerRadius(4),
                true, true,
                false, false);
    }
}
