package com.android.notes.todo.view;

import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Follows the soft keyboard's animation: each frame reports how far it has come (percent), the
 * keyboard height above the baseline and the animation's duration.
 */
public abstract class WindowInsetsAnimationCallback extends WindowInsetsAnimation.Callback {

    public WindowInsetsAnimationCallback() {
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
    }

    /** The height the keyboard is measured from, or -1 to measure from the window's bottom. */
    public abstract int getBaseline();

    public abstract void onDistanceChange(int fraction, int height, int duration);

    @NonNull
    @Override
    public WindowInsets onProgress(@NonNull WindowInsets insets, @NonNull List<WindowInsetsAnimation> runningAnimations) {
        for (WindowInsetsAnimation animation : runningAnimations) {
            if ((animation.getTypeMask() & WindowInsets.Type.ime()) == 0) {
                continue;
            }
            int height = insets.getInsets(WindowInsets.Type.ime()).bottom;
            int baseline = getBaseline();
            if (baseline >= 0) {
                height = Math.max(0, height - baseline);
            }
            onDistanceChange((int) (animation.getInterpolatedFraction() * 100), height, (int) animation.getDurationMillis());
        }
        return insets;
    }
}
