package common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import anim.AnimationHandle;

/**
 * The format widget's fades: a picture of a view to fade out in its place, a blur and a 0 to 1
 * animation with a callback on every frame and one at its end.
 */
public class AnimUtils {

    public interface OnUpdate {
        void onUpdate(ValueAnimator animator, float val, float proportion);
    }

    public interface OnEnd {
        void onEnd(ValueAnimator animator, boolean isAnimationCancel, float val, float proportion);
    }

    /**
     * A picture of the view as it is now, over it in root at the same place and size (index -1 adds
     * it last, on top).
     */
    public static View createSnapshotView(Context context, ViewGroup root, View view, int index) {
        ImageView snapshot = new ImageView(context);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            snapshot.setImageBitmap(bitmap);
        }
        snapshot.setX(view.getX());
        snapshot.setY(view.getY());
        root.addView(snapshot, index, new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        return snapshot;
    }

    /** No blur (null) for a radius of 0 or less. */
    public static RenderEffect createBlurEffect(float radius, Shader.TileMode mode) {
        return radius > 0 ? RenderEffect.createBlurEffect(radius, radius, mode) : null;
    }

    /** duration in seconds. */
    public static AnimationHandle createAnimation(float duration, OnUpdate onUpdate, OnEnd onEnd) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) (duration * 1000));
        animator.addUpdateListener(a -> onUpdate.onUpdate(a, (float) a.getAnimatedValue(), a.getAnimatedFraction()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.onEnd(animator, cancelled, (float) animator.getAnimatedValue(), animator.getAnimatedFraction());
            }
        });
        return new AnimationHandle(animator);
    }
}
