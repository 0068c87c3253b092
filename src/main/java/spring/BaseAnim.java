package spring;

/**
 * An animation of one value, heard frame by frame and at its end.
 */
public abstract class BaseAnim {
    public interface UpdateListener {
        void onAnimationUpdate(BaseAnim anim, float value, float velocity);
    }

    public interface EndListener {
        void onAnimationEnd(BaseAnim anim, boolean canceled, float value, float velocity);
    }

    public abstract void start();

    public abstract void cancel();

    public abstract boolean isRunning();
}
