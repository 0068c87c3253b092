package animation;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's running view animations, cancelled together when the editor goes away.
 */
public final class AnimationHelper {
    private static final List<Animator> RUNNING = new ArrayList<>();

    private AnimationHelper() {
    }

    /** Cancels every animation still running and forgets them. */
    public static synchronized void clearAll() {
        for (Animator animator : new ArrayList<>(RUNNING)) {
            animator.cancel();
        }
        RUNNING.clear();
    }
}
