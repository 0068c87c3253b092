package anim;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * Stand-in for the widget SDK's animatable view properties, as the served dynamic-animation
 * library names them.
 */
public final class ViewAnimProperty {
    public static final DynamicAnimation.ViewProperty SCALE_X = DynamicAnimation.SCALE_X;
    public static final DynamicAnimation.ViewProperty SCALE_Y = DynamicAnimation.SCALE_Y;

    private ViewAnimProperty() {
    }
}
