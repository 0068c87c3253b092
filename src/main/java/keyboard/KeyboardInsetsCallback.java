/*
 * Works out the keyboard's height from the insets. During the animation, onProgress reports it on
 * every frame and can pad the panel by it. When the animation ends, onEnd reads the window's
 * current insets and reports the settled height and whether the keyboard is visible. An onChange
 * is added only when that height differs from the last settled one. A lifecycle observer clears
 * the listener on destroy, after which nothing is reported.
 */
package keyboard;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

/**
 * Follows the soft keyboard's show/hide animation: reports the keyboard height on every frame
 * (less the navigation bar), when it settles, and when it changes; can move a panel with it.
 * Stops reporting once the owner is destroyed.
 */
public class KeyboardInsetsCallback extends WindowInsetsAnimationCompat.Callback {

    public interface Listener {
        void onChange(int keyboardHeight);

        void onEnd(boolean visible, int keyboardHeight);

        /**
         * Receives the keyboard height in pixels for the current frame, as computed in onProgress.
         */
        void onProgress(int progress);
    }

    private final Activity activity;
    private final View panel;
    private final boolean movePanel;
    private Listener listener;
    /**
     * Starting at -1 makes the first onEnd always report onChange, even when the height is 0.
     */
    private int lastHeight = -1;

    public KeyboardInsetsCallback(int dispatchMode, Activity activity, LifecycleOwner owner, View panel,
                                  boolean movePanel, Listener listener) {
        super(dispatchMode);
        this.activity = activity;
        this.panel = panel;
        this.movePanel = movePanel;
        this.listener = listener;
        // Once the listener is cleared, onProgress still pads the panel but reports nothing, and
        // onEnd returns early.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                this.listener = null;
            }
        });
    }

    private int keyboardHeight(WindowInsetsCompat insets) {
        int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // For example, an IME inset of 900 with a 120 navigation bar gives 780. With the keyboard
        // hidden, 0 − 120 is clamped to 0.
        return Math.max(ime - bars, 0);
    }

    @NonNull
    @Override
    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets,
                                         @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
        int height = keyboardHeight(insets);
        if (movePanel && panel != null) {
            // Only the bottom padding changes, so the panel's content rises with the keyboard
            // while the other paddings are kept.
            panel.setPadding(panel.getPaddingLeft(), panel.getPaddingTop(), panel.getPaddingRight(), height);
        }
        if (listener != null) {
            listener.onProgress(height);
        }
        // The insets are passed back unchanged, so views further down still receive them.
        return insets;
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
        // The final height comes from the window's current root insets, not the animation object,
        // so it reflects where the keyboard actually settled.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
        if (insets == null || listener == null) {
            return;
        }
        int height = keyboardHeight(insets);
        if (height != lastHeight) {
            lastHeight = height;
            listener.onChange(height);
        }
        listener.onEnd(insets.isVisible(WindowInsetsCompat.Type.ime()), height);
    }
}
