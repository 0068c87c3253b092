package easing;

import android.animation.TimeInterpolator;

/**
 * The time curve a chart animation runs along (the chart's easing functions are of this type).
 */
public interface AnimationInterpolator extends TimeInterpolator {
}
