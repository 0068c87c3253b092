package moveanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.android.notes.appwidget.effectwidget.view.EffectTodoContentView;
import com.android.notes.appwidget.effectwidget.view.EffectTodoItemView;
import com.android.notes.appwidget.effectwidget.view.EmptyEffectTodoView;

import java.util.ArrayList;
import java.util.List;

/**
 * A to-do ticked done (or deleted) on the effect widget: its row shrinks and fades out while the
 * rows that stay (and a row appended from below, or the empty view when none stays) slide and grow
 * into their slots. The subclasses are the cases by row count and the removed row's place.
 */
public class BaseScaleTranslateAnimator {
    static final long DURATION = 350L;
    protected final Context context;
    private AnimatorSet set;

    public BaseScaleTranslateAnimator(Context context) {
        this.context = context;
    }

    /** removeIndex is the removed row's place in the list before (it is still a child here). */
    public void start(EffectTodoContentView content, Animator.AnimatorListener listener, int removeIndex) {
        View removed = null;
        List<View> staying = new ArrayList<>();
        int itemIndex = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof EffectTodoItemView && removed == null && isRemoved(content, child, itemIndex, removeIndex)) {
                removed = child;
            } else {
                staying.add(child);
            }
            if (child instanceof EffectTodoItemView) {
                itemIndex++;
            }
        }
        int rows = 0;
        for (View view : staying) {
            if (view instanceof EffectTodoItemView) {
                rows++;
            }
        }
        int slot = (int) Math.ceil(content.getHeight() / (float) Math.max(rows, 1));
        List<Animator> animators = new ArrayList<>();
        if (removed != null) {
            animators.add(ObjectAnimator.ofFloat(removed, View.ALPHA, removed.getAlpha(), 0f));
            animators.add(ObjectAnimator.ofFloat(removed, View.SCALE_Y, 1f, 0.8f));
        }
        int row = 0;
        for (View view : staying) {
            if (view instanceof EmptyEffectTodoView) {
                animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), 0f));
                continue;
            }
            EffectTodoItemView item = (EffectTodoItemView) view;
            if (rows == 1) {
                item.setOneInit();
            } else {
                item.setThreeOrTwo(rows == 3);
            }
            animators.add(ObjectAnimator.ofFloat(item, View.TRANSLATION_Y, item.getTranslationY(), row * slot));
            animators.add(heightAnimator(item, slot));
            row++;
        }
        set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(DURATION);
        set.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        View removedRow = removed;
        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (removedRow != null) {
                    removedRow.setAlpha(1f);
                    removedRow.setScaleY(1f);
                }
            }
        });
        set.addListener(listener);
        set.start();
    }

    /**
     * Whether the child is the removed row: by default the row at removeIndex; an append moved
     * the removed row to the first place.
     */
    protected boolean isRemoved(EffectTodoContentView content, View child, int itemIndex, int removeIndex) {
        return itemIndex == removeIndex;
    }

    static ValueAnimator heightAnimator(View row, int target) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        int from = params != null && params.height > 0 ? params.height : row.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(from, target);
        animator.addUpdateListener(a -> {
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            if (lp != null) {
                lp.height = (Integer) a.getAnimatedValue();
                row.setLayoutParams(lp);
            }
        });
        return animator;
    }

    public void stop() {
        if (set != null && set.isRunning()) {
            set.end();
        }
    }
}
