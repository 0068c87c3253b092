package com.android.notes.paintingkit.ui.easypicker.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import com.android.notes.paintingkit.ui.animation.BezierInterpolator;
import com.android.notes.paintingkit.ui.easypicker.EasyPicker;
import com.android.notes.paintingkit.ui.easypicker.menu.BaseMenu;
import com.android.notes.paintingkit.ui.easypicker.menu.BrushMenu;
import com.android.notes.paintingkit.ui.easypicker.toolview.BaseToolView;
import com.android.notes.paintingkit.ui.easypicker.toolview.FavoriteBrushToolView;

import java.util.ArrayList;
import java.util.List;

/**
 * The easy picker's animations: showing and hiding the picker (scale and fade around its
 * center), switching menus (the old tools fade out, the new ones in), the brush arc settling
 * after a scroll or a switch, coming back home from a detail, and favourite brushes appearing or
 * leaving. Each kind is one at a time; its end action runs when it ends or is cancelled. With
 * animations off (the system's animator scale at 0) they end at once.
 */
public final class AnimationConfig {
    private static final long SHOW_HIDE_DURATION = 250L;
    private static final long SWITCH_DURATION = 200L;

    private static Animator showHideAnimator;
    private static Animator menuSwitchAnimator;
    private static Animator scrollFinishAnimator;
    private static Animator detailBackHomeAnimator;
    private static Animator favoriteAnimator;

    private AnimationConfig() {
    }

    public static TimeInterpolator createInterpolator() {
        return new BezierInterpolator(0.25f, 0.1f, 0.25f, 1f);
    }

    /** Animations are off: the tools jump to their places. */
    public static boolean shouldSkipAnimation() {
        return !ValueAnimator.areAnimatorsEnabled();
    }

    private static boolean running(Animator animator) {
        return animator != null && animator.isRunning();
    }

    public static boolean isAnimationRunning() {
        return running(showHideAnimator) || running(menuSwitchAnimator) || running(scrollFinishAnimator)
                || running(detailBackHomeAnimator) || running(favoriteAnimator);
    }

    public static boolean isMenuSwitching() {
        return running(menuSwitchAnimator);
    }

    public static boolean isScrollFinishRunning() {
        return running(scrollFinishAnimator);
    }

    public static boolean isDetailBackHomeRunning() {
        return running(detailBackHomeAnimator);
    }

    private static Animator start(Animator animator, Runnable end) {
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!done) {
                    done = true;
                    if (end != null) {
                        end.run();
                    }
                }
            }
        });
        animator.setInterpolator(createInterpolator());
        animator.start();
        if (shouldSkipAnimation()) {
            animator.end();
        }
        return animator;
    }

    private static Animator fade(List<? extends View> views, float from, float to, long duration) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> parts = new ArrayList<>();
        for (View view : views) {
            parts.add(ObjectAnimator.ofFloat(view, View.ALPHA, from, to));
        }
        if (parts.isEmpty()) {
            parts.add(ValueAnimator.ofFloat(0f, 1f));
        }
        set.playTogether(parts);
        set.setDuration(duration);
        return set;
    }

    /** The picker grows and fades in around its pivot (the ring's center). */
    public static void playShowAnimation(EasyPicker picker) {
        cancelShowHideAnimation();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(picker, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(picker, View.SCALE_X, 0.8f, 1f),
                ObjectAnimator.ofFloat(picker, View.SCALE_Y, 0.8f, 1f));
        set.setDuration(SHOW_HIDE_DURATION);
        showHideAnimator = start(set, null);
    }

    /** The picker shrinks and fades out; end runs after. */
    public static void playHideAnimation(EasyPicker picker, Runnable end) {
        cancelShowHideAnimation();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(picker, View.ALPHA, picker.getAlpha(), 0f),
                ObjectAnimator.ofFloat(picker, View.SCALE_X, picker.getScaleX(), 0.8f),
                ObjectAnimator.ofFloat(picker, View.SCALE_Y, picker.getScaleY(), 0.8f));
        set.setDuration(SHOW_HIDE_DURATION);
        showHideAnimator = start(set, end);
    }

    public static void cancelShowHideAnimation() {
        if (showHideAnimator != null) {
            showHideAnimator.cancel();
            showHideAnimator = null;
        }
    }

    /** The old menu's tools fade out while the new menu's fade in; end runs after. */
    public static void playMenuSwitchAnimation(EasyPicker picker, BaseMenu from, BaseMenu to, Runnable end) {
        cancelMenuSwitchAnimation();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fade(from.getTools(), 1f, 0f, SWITCH_DURATION), fade(to.getTools(), 0f, 1f, SWITCH_DURATION));
        menuSwitchAnimator = start(set, () -> {
            for (BaseToolView tool : from.getTools()) {
                tool.setAlpha(1f);
            }
            if (end != null) {
                end.run();
            }
        });
    }

    public static void cancelMenuSwitchAnimation() {
        if (menuSwitchAnimator != null) {
            menuSwitchAnimator.cancel();
            menuSwitchAnimator = null;
        }
    }

    /** The scrolled arc settles into its slots; end runs after. */
    public static void playScrollFinishAnimation(EasyPicker picker, BrushMenu menu, Runnable end) {
        cancelScrollFinishAnimation();
        ValueAnimator settle = ValueAnimator.ofFloat(0f, 1f).setDuration(SWITCH_DURATION);
        menu.layoutTools();
        scrollFinishAnimator = start(settle, end);
    }

    public static void cancelScrollFinishAnimation() {
        if (scrollFinishAnimator != null) {
            scrollFinishAnimator.cancel();
            scrollFinishAnimator = null;
        }
    }

    /** The arc moves to the switched pen. */
    public static void playSwitchPenAnimation(BrushMenu menu) {
        menu.layoutTools();
        menu.updateShadowTools();
    }

    /** Back home from a detail: the home's tools fade in, the hidden ones out; end runs after. */
    public static void playDetailBackHomeAnimation(EasyPicker picker, List<BaseToolView> tools,
                                                   List<BaseToolView> hidden, Runnable end) {
        if (detailBackHomeAnimator != null) {
            detailBackHomeAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fade(tools, 0f, 1f, SWITCH_DURATION), fade(hidden, 1f, 0f, SWITCH_DURATION));
        detailBackHomeAnimator = start(set, end);
    }

    /**
     * The favourite brushes fade in (increased to one) or out; the matching end action runs
     * after.
     */
    public static void playFavoriteCountAnimation(EasyPicker picker, List<FavoriteBrushToolView> favorites,
                                                  boolean increased, Runnable increaseEnd, Runnable decreaseEnd) {
        if (favoriteAnimator != null) {
            favoriteAnimator.cancel();
        }
        favoriteAnimator = start(fade(favorites, increased ? 0f : 1f, increased ? 1f : 0f, SWITCH_DURATION),
                increased ? increaseEnd : decreaseEnd);
    }

    /** Cancels every animation. */
    public static void release() {
        cancelShowHideAnimation();
        cancelMenuSwitchAnimation();
        cancelScrollFinishAnimation();
        if (detailBackHomeAnimator != null) {
            detailBackHomeAnimator.cancel();
            detailBackHomeAnimator = null;
        }
        if (favoriteAnimator != null) {
            favoriteAnimator.cancel();
            favoriteAnimator = null;
        }
    }
}
