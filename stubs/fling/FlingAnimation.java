package fling;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.vivo.springkit.wrapper.SpringValueHolder;

/**
 * Stand-in for the spring SDK's fling of a float holder: the served dynamic-animation fling does
 * the work on the holder's value.
 */
public class FlingAnimation {
    private static final FloatPropertyCompat<SpringValueHolder> VALUE =
            new FloatPropertyCompat<SpringValueHolder>("value") {
                @Override
                public float getValue(SpringValueHolder holder) {
                    return holder.getValue();
                }

                @Override
                public void setValue(SpringValueHolder holder, float value) {
                    holder.setValue(value);
                }
            };

    private final androidx.dynamicanimation.animation.FlingAnimation fling;

    public FlingAnimation(SpringValueHolder holder) {
        fling = new androidx.dynamicanimation.animation.FlingAnimation(holder, VALUE);
    }

    public FlingAnimation setMinimumVisibleChange(float change) {
        fling.setMinimumVisibleChange(change);
        return this;
    }

    public FlingAnimation setFriction(float friction) {
        fling.setFriction(friction);
        return this;
    }

    public float getFriction() {
        return fling.getFriction();
    }

    public FlingAnimation setStartVelocity(float velocity) {
        fling.setStartVelocity(velocity);
        return this;
    }

    public FlingAnimation addUpdateListener(DynamicAnimation.OnAnimationUpdateListener listener) {
        fling.addUpdateListener(listener);
        return this;
    }

    public FlingAnimation addEndListener(DynamicAnimation.OnAnimationEndListener listener) {
        fling.addEndListener(listener);
        return this;
    }

    public void start() {
        fling.start();
    }

    public void cancel() {
        fling.cancel();
    }

    public boolean isRunning() {
        return fling.isRunning();
    }
}
