package anim;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The to-do list's item animator: the list animator of {@link animator.ItemAnimatorFactory}
 * whose batches the listener hears start and end.
 */
public final class ItemAnimatorFactory {
    private ItemAnimatorFactory() {
    }

    public static RecyclerView.ItemAnimator create(int type, Handler handler, Runnable task, AnimListener listener) {
        return animator.ItemAnimatorFactory.create(type, handler, listener::onAnimationFinished,
                listener::onAnimationStarted);
    }
}
