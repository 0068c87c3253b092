package spring;

/**
 * Stand-in for the vendor spring library's animation target: what its update and end listeners
 * are told about.
 */
public interface AnimationCallback {

    interface UpdateListener {
        void onUpdate(AnimationCallback target, float value, float velocity);
    }

    interface EndListener {
        void onAnimationEnd(AnimationCallback target, boolean completed, float finalValue, float finalVelocity);
    }
}
