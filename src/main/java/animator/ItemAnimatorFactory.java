package animator;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

/** List animators that post a runnable on a handler once all their animations have finished. */
public class ItemAnimatorFactory {

    /** type 0 is the default animation; endRunnable runs after each batch of animations, startRunnable before. */
    public static RecyclerView.ItemAnimator create(int type, Handler handler, Runnable endRunnable, Runnable startRunnable) {
        return new com.android.notes.todo.view.TodoItemAnimator() {
            @Override
            public void runPendingAnimations() {
                if (startRunnable != null) {
                    handler.post(startRunnable);
                }
                super.runPendingAnimations();
                isRunning(() -> {
                    if (endRunnable != null) {
                        handler.post(endRunnable);
                    }
                });
            }
        };
    }
}
