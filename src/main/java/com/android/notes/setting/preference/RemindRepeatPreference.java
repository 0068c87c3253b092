package com.android.notes.setting.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceScreen;

import com.torviria.core.utils.G2CornerUtil;

import theme.ThemeColorManager;

/**
 * Screen-type preference whose bound row gets a theme-coloured click background with rounded top
 * corners.
 */
public class RemindRepeatPreference extends PreferenceScreen {
    public RemindRepeatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RemindRepeatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RemindRepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For construction from code; delegates with no XML attributes.
     */
    public RemindRepeatPreference(Context context) {
        this(context, null);
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void t0() {
        super.t0();
    }

    @Override
    public void B0(View view) {
        super.B0(view);
        // Click feedback background tinted with the theme color, rounded on the top corners only
        com.torviria.widget.vclickdrawable.c_2 drawable = new com.torviria.widget.vclickdrawable.c_2(O(), 2, true);
        com.vivo.connect.R(0);
        // The theme colour is read on every bind, so a theme change shows the next time the row is
        // bound.
        drawable.O(ColorStateList.valueOf(ThemeColorManager.getInstance().getThemeColor(O())));
        view.setBackground(drawable);
        G2CornerUtil.setViewG2Corner(view, ThemeColorManager.getInstance().getCornerRadius(4),
                true, true,
                false, false);
    }
}
