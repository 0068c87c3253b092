/*
 * An AppCompatImageView that records its image resource and sets it again when the UI mode
 * changes. Setting it again makes the resource load anew under the new configuration. The only
 * public setter records the same id for day and night.
 */
package com.android.notes.appwidget.formatwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.utils.ConfigChangeUtils;

public class AdaptiveImageView extends AppCompatImageView {
    /**
     * Both ids are null until setImageResource runs, and they always hold the same value after it.
     */
    private Integer dayResId;
    private Integer nightResId;

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting the same resource id again after a day/night switch lets it resolve under the
        // new mode. This is skipped if no resource was ever set.
        if (ConfigChangeUtils.isUiModeChanged(newConfig)) {
            if (ConfigChangeUtils.isNightConfiguration(newConfig)) {
                if (nightResId != null) {
                    super.setImageResource(nightResId);
                }
            } else {
                if (dayResId != null) {
                    super.setImageResource(dayResId);
                }
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        dayResId = resId;
        nightResId = resId;
        super.setImageResource(resId);
    }
}
