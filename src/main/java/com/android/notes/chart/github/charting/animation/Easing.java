package com.android.notes.chart.github.charting.animation;

import easing.AnimationInterpolator;

/**
 * Easing curves of the chart animations.
 */
public class Easing {

    /**
     * A curve that maps the elapsed fraction of an animation to its progress.
     */
    public interface EasingFunction extends AnimationInterpolator {
    }
}
