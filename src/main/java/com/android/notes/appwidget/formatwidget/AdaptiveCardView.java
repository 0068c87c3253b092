/*
 * A CardView that keeps day and night background colors and reapplies the matching one when the UI
 * mode changes. The only public setter stores the same color for both modes, so after a mode
 * switch the card shows the same color it had before.
 */
package com.android.notes.appwidget.formatwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.android.notes.utils.ConfigChangeUtils;

public class AdaptiveCardView extends CardView {

    /**
     * Both fields stay null until setCardBackgroundColor runs, and after that they always hold the
     * same value.
     */
    private Integer dayColor;
    private Integer nightColor;

    public AdaptiveCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is reapplied unless the UI mode itself changed. Nothing is reapplied either
        // while the matching color is still null.
        if (ConfigChangeUtils.isUiModeChanged(newConfig)) {
            if (ConfigChangeUtils.isNightConfiguration(newConfig)) {
                if (nightColor != null) {
                    super.setCardBackgroundColor(nightColor);
                }
            } else {
                if (dayColor != null) {
                    super.setCardBackgroundColor(dayColor);
                }
            }
        }
    }

    @Override
    public void setCardBackgroundColor(int color) {
        dayColor = color;
        nightColor = color;
        super.setCardBackgroundColor(color);
    }

}
