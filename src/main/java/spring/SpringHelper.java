package spring;

import android.content.Context;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/**
 * A spring from one value to another (for example a pulled view settling back); the listener
 * hears every frame and the end.
 */
public class SpringHelper {
    private final FloatValueHolder holder = new FloatValueHolder();
    private final SpringAnimation animation;
    private SpringListener listener;

    public SpringHelper(Context context) {
        animation = new SpringAnimation(holder);
        animation.setSpring(new SpringForce()
                .setStiffness(SpringForce.STIFFNESS_LOW)
                .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY));
        animation.addUpdateListener((DynamicAnimation anim, float value, float velocity) -> {
            if (listener != null) {
                listener.update();
            }
        });
        animation.addEndListener((DynamicAnimation anim, boolean canceled, float value, float velocity) -> {
            if (listener != null) {
                listener.stop();
            }
        });
    }

    public void setSpringListener(SpringListener listener) {
        this.listener = listener;
    }

    public void start(int start, int end) {
        animation.cancel();
        holder.setValue(start);
        animation.getSpring().setFinalPosition(end);
        animation.setStartValue(start);
        animation.start();
    }

    public float getCurrentValue() {
        return holder.getValue();
    }

    public void cancel() {
        animation.cancel();
    }

    /** Springs from start to end along x, setting off at the given velocity (pixels a second). */
    public void reboundX(int start, int end, int velocity) {
        rebound(start, end, velocity);
    }

    public void reboundY(int start, int end, int velocity) {
        rebound(start, end, velocity);
    }

    private void rebound(int start, int end, int velocity) {
        start(start, end);
        animation.setStartVelocity(velocity);
    }

    /** The spring's damping ratio: 1 settles without overshoot, less bounces. */
    public void setDamping(float damping) {
        animation.getSpring().setDampingRatio(damping);
    }

    /** The listener of the running spring; a later one takes its place. */
    public void addListener(SpringListener listener) {
        setSpringListener(listener);
    }

    /** The value now, on the axis the last rebound moved. */
    public int getX() {
        return Math.round(holder.getValue());
    }

    public int getY() {
        return Math.round(holder.getValue());
    }

    public boolean isAtRest() {
        return !animation.isRunning();
    }
}
