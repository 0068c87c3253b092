package slideanim;

import android.animation.Animator;

/**
 * Listener of a list row's slide: the animator's own events, plus the start and the end of the
 * slide with the slide state at that moment (20000 closed, 30000 open).
 */
public interface BaseResponse extends Animator.AnimatorListener {

    void onSlideStart(Animator animator, int state);

    void onSlideEnd(Animator animator, int state);
}
