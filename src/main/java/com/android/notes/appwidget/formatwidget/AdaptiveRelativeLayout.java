/*
 * A RelativeLayout whose background resource follows day/night mode. setAdaptiveBackground stores
 * a separate day and night resource and applies the one for the current mode. A UI-mode change
 * then reapplies the matching one. setBackgroundResource overwrites both fields with a single id.
 */
package com.android.notes.appwidget.formatwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.notes.utils.ConfigChangeUtils;

public class AdaptiveRelativeLayout extends RelativeLayout {
    private Integer dayBackgroundResId;
    private Integer nightBackgroundResId;

    public AdaptiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses super.setBackgroundResource rather than this class's override, because the override
     * would overwrite the day/night pair just stored.
     */
    public void setAdaptiveBackground(int day, int night) {
        dayBackgroundResId = day;
        nightBackgroundResId = night;
        if (ConfigChangeUtils.isNightMode(this.getContext())) {
            super.setBackgroundResource(night);
        } else {
            super.setBackgroundResource(day);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a UI-mode change triggers a reapply. A null id means no background was set through
        // this class, and then nothing happens.
        if (ConfigChangeUtils.isUiModeChanged(newConfig)) {
            if (ConfigChangeUtils.isNightConfiguration(newConfig)) {
                if (nightBackgroundResId != null) {
                    super.setBackgroundResource(nightBackgroundResId);
                }
            } else {
                if (dayBackgroundResId != null) {
                    super.setBackgroundResource(dayBackgroundResId);
                }
            }
        }
    }

    /**
     * Calling this after setAdaptiveBackground replaces both the day and the night resource with
     * resid, so the night variant is lost.
     */
    @Override
    public void setBackgroundResource(int resid) {
        dayBackgroundResId = resid;
        nightBackgroundResId = resid;
        super.setBackgroundResource(resid);
    }
}
