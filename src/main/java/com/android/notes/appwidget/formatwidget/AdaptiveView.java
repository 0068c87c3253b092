/*
 * A plain View whose background color follows day/night mode. setAdaptiveColor stores separate
 * colors and applies the one for the current mode, and a UI-mode change reapplies the stored
 * value. setBackgroundColor overwrites both colors with one value.
 */
package com.android.notes.appwidget.formatwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.utils.ConfigChangeUtils;

public class AdaptiveView extends View {
    private Integer dayColor;
    private Integer nightColor;
    private Integer dayResId;
    private Integer nightResId;

    public AdaptiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls super.setBackgroundColor so this class's override does not collapse the day/night pair
     * into one value.
     */
    public void setAdaptiveColor(int day, int night) {
        dayColor = day;
        nightColor = night;
        if (ConfigChangeUtils.isNightMode(this.getContext())) {
            super.setBackgroundColor(night);
        } else {
            super.setBackgroundColor(day);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On a UI-mode change the background color stored for the new mode is set again, if there
        // is one.
        if (ConfigChangeUtils.isUiModeChanged(newConfig)) {
            if (ConfigChangeUtils.isNightConfiguration(newConfig)) {
                if (nightColor != null) {
                    super.setBackgroundColor(nightColor);
                }
                if (nightResId != null) {
                    super.setBackgroundResource(nightResId);
                }
            } else {
                if (dayColor != null) {
                    super.setBackgroundColor(dayColor);
                }
                if (dayResId != null) {
                    super.setBackgroundResource(dayResId);
                }
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Calling this after setAdaptiveColor discards the separate night color.
        dayColor = color;
        nightColor = color;
        super.setBackgroundColor(color);
    }
}
