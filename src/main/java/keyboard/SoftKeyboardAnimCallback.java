package keyboard;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

/**
 * Follows the soft keyboard's animation for a bar that sits on it: each frame moves the bar up by
 * the keyboard's height (when it follows the keyboard) and tells the listener the height; the end
 * tells whether the keyboard is open.
 */
public class SoftKeyboardAnimCallback extends WindowInsetsAnimationCompat.Callback {

    public interface Listener {
        void onChange(int diff);

        void onEnd(boolean open, int height);

        void onProgress(int height);
    }

    private final View bar;
    private final boolean followKeyboard;
    private final Listener listener;
    private int lastHeight;

    public SoftKeyboardAnimCallback(int mode, Activity activity, Activity host, View bar, boolean followKeyboard,
                                    Listener listener) {
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        this.bar = bar;
        this.followKeyboard = followKeyboard;
        this.listener = listener;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets,
                                         @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
        int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        if (followKeyboard && bar != null) {
            bar.setTranslationY(-height);
        }
        if (height != lastHeight) {
            listener.onChange(height - lastHeight);
            lastHeight = height;
        }
        listener.onProgress(height);
        return insets;
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
        listener.onEnd(lastHeight > 0, lastHeight);
    }
}
