package spring;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/**
 * A spring on a {@link FloatValue}, over androidx's SpringAnimation. The first argument of each
 * setter names the property it applies to; null is the value itself, the only one.
 */
public class SpringAnim extends BaseAnim {
    private final SpringAnimation animation;

    public SpringAnim(FloatValue value) {
        animation = new SpringAnimation(value, new FloatPropertyCompat<FloatValue>("value") {
            @Override
            public float getValue(FloatValue object) {
                return object.getValue();
            }

            @Override
            public void setValue(FloatValue object, float v) {
                object.setValue(v);
            }
        });
    }

    /** Springs to finalPosition with the given damping; a stiffness of 0 or less keeps the medium one. */
    public SpringAnim setSpring(Object property, float finalPosition, float dampingRatio, float stiffness) {
        SpringForce force = new SpringForce(finalPosition).setDampingRatio(dampingRatio);
        if (stiffness > 0) {
            force.setStiffness(stiffness);
        }
        animation.setSpring(force);
        return this;
    }

    public SpringAnim setStartVelocity(Object property, float velocity) {
        animation.setStartVelocity(velocity);
        return this;
    }

    /** The smallest change that still counts as movement; below it the spring comes to rest. */
    public SpringAnim setThreshold(Object property, float threshold) {
        animation.setMinimumVisibleChange(threshold);
        return this;
    }

    public SpringAnim addUpdateListener(Object property, UpdateListener listener) {
        animation.addUpdateListener((anim, value, velocity) -> listener.onAnimationUpdate(this, value, velocity));
        return this;
    }

    public SpringAnim addEndListener(Object property, EndListener listener) {
        animation.addEndListener((anim, canceled, value, velocity) -> listener.onAnimationEnd(this, canceled, value, velocity));
        return this;
    }

    @Override
    public void start() {
        animation.start();
    }

    @Override
    public void cancel() {
        animation.cancel();
    }

    @Override
    public boolean isRunning() {
        return animation.isRunning();
    }
}
