package anim;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import physics.SpringForce;

/**
 * Stand-in for the widget SDK's spring animator: a view property sprung from a start to an end
 * value, run by the served dynamic-animation library.
 */
public class SpringAnimator {
    private final SpringAnimation animation;

    public SpringAnimator(View view, DynamicAnimation.ViewProperty property, float start, float end,
                          float velocity, SpringForce force) {
        androidx.dynamicanimation.animation.SpringForce spring = new androidx.dynamicanimation.animation.SpringForce(end);
        spring.setStiffness(force.getStiffness());
        spring.setDampingRatio(force.getDampingRatio());
        animation = new SpringAnimation(view, property);
        animation.setStartValue(start);
        animation.setStartVelocity(velocity);
        animation.setSpring(spring);
    }

    public void start() {
        animation.start();
    }
}
