package slideanim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;

/**
 * Runs a list row's slide: one animator from 0 to 1, played forward to open the row and in
 * reverse to close it. The slide state is 20000 (closed) or 30000 (open); a run sets it to the
 * state it goes to before it starts, so listeners read the target state.
 */
public class AnimViewBean {
    public static final int STATE_CLOSED = 20000;
    public static final int STATE_OPEN = 30000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int state = STATE_CLOSED;
    private boolean forward;

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isForward() {
        return forward;
    }

    public void startForward(long duration) {
        start(true, STATE_OPEN, duration);
    }

    public void startReverse(long duration) {
        start(false, STATE_CLOSED, duration);
    }

    private void start(boolean forward, int target, long duration) {
        if (animator.isRunning()) {
            animator.cancel();
        }
        this.forward = forward;
        state = target;
        animator.setDuration(duration);
        animator.start();
    }
}
