/*
 * Each frame writes its value back into the SpringParams before the update listeners run, and
 * start reads that value again, so a restarted spring begins where the last frame left it.
 * Listeners are called on copies of their lists, so one may add others while it is being called.
 */
package spring;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import animation.AnimationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor spring library's running spring, on androidx's SpringAnimation: the
 * value springs from its start to the final position with the given damping; listeners hear each
 * frame and the end.
 */
public class AnimationHandle implements AnimationCallback {
    private final SpringParams params;
    private final SpringAnimation animation;
    private final List<UpdateListener> updateListeners = new ArrayList<>();
    private final List<EndListener> endListeners = new ArrayList<>();

    public AnimationHandle(SpringParams params) {
        this.params = params;
        FloatValueHolder holder = new FloatValueHolder(params.getValue());
        animation = new SpringAnimation(holder);
        animation.setSpring(new SpringForce(1f));
        animation.addUpdateListener((anim, value, velocity) -> {
            params.setValue(value);
            for (UpdateListener listener : new ArrayList<>(updateListeners)) {
                listener.onUpdate(this, value, velocity);
            }
        });
        animation.addEndListener((anim, canceled, value, velocity) -> {
            for (EndListener listener : new ArrayList<>(endListeners)) {
                listener.onAnimationEnd(this, canceled, value, velocity);
            }
        });
    }

    /** The spring's final position and damping ratio; the tag and the last value are not used. */
    public AnimationHandle setSpring(Object tag, float finalPosition, float dampingRatio, float unused) {
        animation.getSpring().setFinalPosition(finalPosition).setDampingRatio(dampingRatio)
                .setStiffness(SpringForce.STIFFNESS_MEDIUM);
        return this;
    }

    public AnimationHandle setThreshold(Object tag, float threshold) {
        animation.setMinimumVisibleChange(threshold);
        return this;
    }

    public AnimationHandle setStartVelocity(float velocity) {
        animation.setStartVelocity(velocity);
        return this;
    }

    public AnimationHandle addUpdateListener(Object tag, UpdateListener listener) {
        updateListeners.add(listener);
        return this;
    }

    public AnimationHandle addEndListener(Object tag, EndListener listener) {
        endListeners.add(listener);
        return this;
    }

    public void start() {
        animation.setStartValue(params.getValue());
        animation.start();
    }

    public void cancel() {
        animation.cancel();
    }

    public boolean isRunning() {
        return animation.isRunning();
    }
}
