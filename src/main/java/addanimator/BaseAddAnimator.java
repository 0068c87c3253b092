/*
 * Animates the to-do rows of a content view after an add: the first row fades in, and every row
 * slides to its slot and resizes to the slot's height. The content height is split evenly among
 * the rows. All animators run together in one set with a shared duration and easing, and the
 * caller's listener hears the set's events. The set is kept so stop can end the latest one while
 * it runs.
 */
package addanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.android.notes.appwidget.effectwidget.entity.EffectTodoWidgetBean;
import com.android.notes.appwidget.effectwidget.view.EffectTodoContentView;
import com.android.notes.appwidget.effectwidget.view.EffectTodoItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * A to-do added on top of the effect widget's list (of up to three rows): the new first row fades
 * in while every row slides and shrinks into its slot of the new row count. The subclasses are
 * the cases by the count before the add.
 */
public class BaseAddAnimator {
    static final long DURATION = 350L;
    protected final Context context;
    private AnimatorSet set;

    public BaseAddAnimator(Context context) {
        this.context = context;
    }

    public void start(EffectTodoContentView content, Animator.AnimatorListener listener,
                      ArrayList<EffectTodoWidgetBean> newList) {
        List<EffectTodoItemView> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof EffectTodoItemView) {
                rows.add((EffectTodoItemView) child);
            }
        }
        // The count is at least 1, so a content view with no rows does not divide by zero.
        int count = Math.max(rows.size(), 1);
        // Slots are rounded up. For example, a height of 301 with 3 rows gives slots of 101, so
        // rows 0, 1 and 2 move to y 0, 101 and 202.
        int slot = (int) Math.ceil(content.getHeight() / (float) count);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            EffectTodoItemView row = rows.get(i);
            if (count == 1) {
                row.setOneInit();
            } else {
                row.setThreeOrTwo(count == 3);
            }
            // The first row is the new one. It is reset to invisible at the top, so its slide goes
            // from 0 to 0 and only the fade shows.
            if (i == 0) {
                row.setAlpha(0f);
                row.setTranslationY(0f);
                animators.add(ObjectAnimator.ofFloat(row, View.ALPHA, 0f, 1f));
            }
            animators.add(ObjectAnimator.ofFloat(row, View.TRANSLATION_Y, row.getTranslationY(), i * slot));
            animators.add(heightAnimator(row, slot));
        }
        set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(DURATION);
        set.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        set.addListener(listener);
        set.start();
    }

    /** Animates a row's height (its layout height) to target. */
    static ValueAnimator heightAnimator(View row, int target) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        // A layout height of MATCH_PARENT or WRAP_CONTENT is negative, so in those cases the
        // measured height is the start value.
        int from = params != null && params.height > 0 ? params.height : row.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(from, target);
        animator.addUpdateListener(a -> {
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            if (lp != null) {
                lp.height = (Integer) a.getAnimatedValue();
                // Setting the params again requests a new layout, so the row takes the new height
                // on each frame.
                row.setLayoutParams(lp);
            }
        });
        return animator;
    }

    public void stop() {
        // end() jumps every animator to its final value and calls the listener's end callback.
        if (set != null && set.isRunning()) {
            set.end();
        }
    }
}
