package animation;

/**
 * A running value animation (a spring or a timed curve), as its listeners see it: each frame's
 * value and velocity, and its end (cancelled or reversed, with the last value and velocity).
 */
public interface AnimationCallback {

    interface UpdateListener {
        void onUpdate(AnimationCallback animation, float value, float velocity);
    }

    interface EndListener {
        void onAnimationEnd(AnimationCallback animation, boolean canceled, float value, float velocity);
    }
}
