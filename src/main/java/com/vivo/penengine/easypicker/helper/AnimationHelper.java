/*
 * Drives every animation of the easy picker: showing and hiding it, switching brushes, switching
 * menus, settling after a scroll, and returning from a detail page. Each public do method builds a
 * new AnimatorSet from small per-purpose animators, stores it in a static field, and starts it;
 * the matching is method reads that field to report whether that kind is running. Most tool
 * animators run a plain 0-to-1 fraction and record each tool's start value and delta when the
 * animation starts, then write start + delta × fraction on every frame. Since the fields are
 * static, one picker's animations can block or cancel another's.
 */
package com.vivo.penengine.easypicker.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Pair;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.vivo.penengine.easypicker.EasyPicker;
import com.vivo.penengine.easypicker.menu.BaseMenu;
import com.vivo.penengine.easypicker.menu.HomePageMenu;
import com.vivo.penengine.easypicker.toolview.BaseToolView;
import com.vivo.penengine.easypicker.toolview.ShadowToolView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationHelper {
    /**
     * Overshoot scale reached at the end of the first attach phase; the second phase settles it
     * back to 1.
     */
    public static final float EASY_PICKER_ATTACH_SCALE_MAX = 1.04f;

    /**
     * Each field holds the most recently built set of its kind and is null until that kind first
     * runs; a finished set stays here and is replaced on the next run.
     */
    private static AnimatorSet sAttachEasyPickerAnimationSet;
    private static AnimatorSet sDetachEasyPickerAnimationSet;
    private static AnimatorSet sBrushSwitchAnimationSet;
    private static AnimatorSet sMenuSwitchAnimationSet;

    private static AnimatorSet sScrollFinishAnimationSet;
    private static AnimatorSet sDetailBackHomeAnimationSet;

    /**
     * Called once when a detach, menu switch, scroll settle or detail-to-home set ends.
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * The attach set is cancelled but kept, so isEasyPickerAttaching turns false while the field
     * stays non-null.
     */
    public static void cancelAttachAnimationIfNeed() {
        if(isEasyPickerAttaching()) {
            sAttachEasyPickerAnimationSet.cancel();
        }
    }

    public static void cancelDetachAnimationIfNeed() {
        if(isEasyPickerDetaching()) {
            sDetachEasyPickerAnimationSet.cancel();
        }
    }

    /**
     * Animator.cancel also delivers onAnimationEnd, so the old listener is still told once before
     * the listeners are removed and the field is cleared.
     */
    public static void cancelScrollFinishAnimationIfNeed() {
        if(isScrollFinishAnimationRunning()) {
            sScrollFinishAnimationSet.cancel();
            sScrollFinishAnimationSet.removeAllListeners();
            sScrollFinishAnimationSet = null;
        }
    }

    /**
     * Two phases run one after the other: fade and grow from 0 to 1.04 over 300 ms, then settle
     * from 1.04 to 1 over 400 ms, 700 ms in total. A call made while an attach or detach is
     * running is dropped, not queued.
     */
    public static void doAttachAnimation(final EasyPicker easyPicker) {
        if(isEasyPickerAttachOrDetachAnimationRunning()) {
            return;
        }

        sAttachEasyPickerAnimationSet = new AnimatorSet();
        // The property names are only keys for getAnimatedValue; the listener below copies the
        // values onto the picker by hand.
        final ValueAnimator pickerStartAnimator = ObjectAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("alpha", 0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleX", 0f, EASY_PICKER_ATTACH_SCALE_MAX),
                PropertyValuesHolder.ofFloat("scaleY", 0f, EASY_PICKER_ATTACH_SCALE_MAX));
        pickerStartAnimator.setDuration(300);
        pickerStartAnimator.setInterpolator(getEasyPickerAttachInterpolator());
        pickerStartAnimator.addUpdateListener(animation -> {
            easyPicker.setAlpha((float) animation.getAnimatedValue("alpha"));
            easyPicker.setScaleX((float) animation.getAnimatedValue("scaleX"));
            easyPicker.setScaleY((float) animation.getAnimatedValue("scaleY"));
        });

        // Alpha is left out here because the first phase has already reached 1.
        ValueAnimator pickerEndAnimator = ObjectAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("scaleX", EASY_PICKER_ATTACH_SCALE_MAX, 1f),
                PropertyValuesHolder.ofFloat("scaleY", EASY_PICKER_ATTACH_SCALE_MAX, 1f));
        pickerEndAnimator.setDuration(400);
        pickerEndAnimator.setInterpolator(getEasyPickerAttachReboundInterpolator());
        pickerEndAnimator.addUpdateListener(animation -> {
            easyPicker.setScaleX((float) animation.getAnimatedValue("scaleX"));
            easyPicker.setScaleY((float) animation.getAnimatedValue("scaleY"));
        });

        sAttachEasyPickerAnimationSet.playSequentially(pickerStartAnimator, pickerEndAnimator);
        sAttachEasyPickerAnimationSet.start();
    }

    /**
     * 调整笔时，工具View的旋转动画、偏移动画、阴影透明度动画
     *
     * @param homePageMenu
     */
    public static void doBrushSwitchAnimation(final HomePageMenu homePageMenu) {
        // A new brush switch takes over from a running one, and its tool animators read the
        // current offsets and angles when they start.
        if (isBrushSwitching()) {
            sBrushSwitchAnimationSet.cancel();
        }

        sBrushSwitchAnimationSet = new AnimatorSet();
        final ValueAnimator toolRotateAnimator = getToolRotateAnimator(homePageMenu);
        final ValueAnimator shadowAlphaAnimator = getBrushShadowAnimator(homePageMenu.getToolViewList());
        final ValueAnimator startAnimator = getBrushStretchAnimator(homePageMenu.getToolViewList(), false);
        final ValueAnimator reboundAnimator = getBrushStretchAnimator(homePageMenu.getToolViewList(), true);

        // Together with the next line this sets up the timing: shadow and rotation start with the
        // stretch, and the rebound starts when the stretch ends.
        sBrushSwitchAnimationSet.playTogether(startAnimator, shadowAlphaAnimator, toolRotateAnimator);
        sBrushSwitchAnimationSet.playSequentially(startAnimator, reboundAnimator);
        sBrushSwitchAnimationSet.start();
    }

    /**
     * Ignored while an attach or detach is running. A null listener is allowed; the callback only
     * fires when the whole set ends, about 500 ms after the call.
     */
    public static void doDetachAnimation(EasyPicker easyPicker, OnAnimationEndListener animationEndListener) {
        if(isEasyPickerAttachOrDetachAnimationRunning()) {
            return;
        }

        sDetachEasyPickerAnimationSet = new AnimatorSet();
        // Alpha and scale start from the picker's current values, not from 1, so the hide
        // continues from whatever state the picker is in.
        float pickerLastAlpha = easyPicker.getAlpha();
        // Both animators share the same property holders
        final PropertyValuesHolder[] pickerHolders = new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat("alpha", pickerLastAlpha, 0f),
                PropertyValuesHolder.ofFloat("scaleX", easyPicker.getScaleX(), 0f),
                PropertyValuesHolder.ofFloat("scaleY", easyPicker.getScaleY(), 0f)};
        // Both animators run all three holders, but this one applies only scale and the next
        // applies only alpha, so scale and alpha follow different curves over the same 400 ms.
        final ValueAnimator pickerScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(pickerHolders);
        pickerScaleAnimator.setDuration(400);
        pickerScaleAnimator.setInterpolator(getEasyPickerDetachInterpolator());
        pickerScaleAnimator.addUpdateListener(animation -> {
            easyPicker.setScaleX((float) animation.getAnimatedValue("scaleX"));
            easyPicker.setScaleY((float) animation.getAnimatedValue("scaleY"));
        });

        final ValueAnimator pickerAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(pickerHolders);
        pickerAlphaAnimator.setDuration(400);
        pickerAlphaAnimator.setInterpolator(getEasyPickerDetachAlphaInterpolator());
        pickerAlphaAnimator.addUpdateListener(animation -> {
            easyPicker.setAlpha((float) animation.getAnimatedValue("alpha"));
        });

        sDetachEasyPickerAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(animationEndListener != null) {
                    animationEndListener.onAnimationEnd();
                }
            }
        });
        sDetachEasyPickerAnimationSet.playTogether(pickerScaleAnimator, pickerAlphaAnimator);
        // Because of this delay, isEasyPickerDetaching uses isStarted rather than isRunning, so
        // the 100 ms wait already counts as detaching.
        sDetachEasyPickerAnimationSet.setStartDelay(100);
        sDetachEasyPickerAnimationSet.start();
    }

    /**
     * toolViewList fades in and stretches back to its target offsets while reverseToolViewList
     * fades out and the container rotates to its target angles. A call made while the previous one
     * is still running is ignored.
     */
    public static void doDetailBackHomeAnimation(EasyPicker easyPicker, List<BaseToolView> toolViewList, List<BaseToolView> reverseToolViewList, OnAnimationEndListener listener) {
        if (isDetailBackHomeAnimationRunning()) {
            return;
        }

        // The previous set is not running at this point, so dropping its listeners only stops it
        // holding on to the old callback.
        if (sDetailBackHomeAnimationSet != null) {
            sDetailBackHomeAnimationSet.removeAllListeners();
        }
        sDetailBackHomeAnimationSet = null;
        sDetailBackHomeAnimationSet = new AnimatorSet();

        final ValueAnimator shadowAlphaAnimator = getBrushShadowAnimator(toolViewList);
        final ValueAnimator startAnimator = getBrushStretchAnimator(toolViewList, false);
        final ValueAnimator reboundAnimator = getBrushStretchAnimator(toolViewList, true);
        final ValueAnimator animator = getContainerAnimator(easyPicker);
        final ValueAnimator centerToolAlphaAnimator = getToolAlphaAnimator(easyPicker, toolViewList, true);
        final ValueAnimator sideToolAlphaAnimator = getToolAlphaAnimator(easyPicker, reverseToolViewList, false);

        // As in the brush switch, the fades, container rotation, shadow and stretch start
        // together, and the rebound follows the stretch.
        sDetailBackHomeAnimationSet.playTogether(centerToolAlphaAnimator, sideToolAlphaAnimator, animator, startAnimator, shadowAlphaAnimator);
        sDetailBackHomeAnimationSet.playSequentially(startAnimator, reboundAnimator);

        sDetailBackHomeAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });

        sDetailBackHomeAnimationSet.start();
    }

    /**
     * A running switch is cancelled and replaced. Because cancel fires onAnimationEnd, the earlier
     * caller's listener still runs once, before the new set starts.
     */
    public static void doMenuSwitchAnimation(EasyPicker easyPicker, BaseMenu fromMenu, BaseMenu toMenu, OnAnimationEndListener listener) {
        if (isMenuSwitching()) {
            sMenuSwitchAnimationSet.cancel();
            sMenuSwitchAnimationSet.removeAllListeners();
            sMenuSwitchAnimationSet = null;
        }

        sMenuSwitchAnimationSet = new AnimatorSet();
        final ValueAnimator animator = getContainerAnimator(easyPicker);
        // The outgoing menu's tools fade from 1 to 0 in 150 ms and the incoming ones from 0 to 1
        // in 250 ms, all alongside the 350 ms container rotation.
        final ValueAnimator lastPageContentAnimator = getToolAlphaAnimator(easyPicker, fromMenu.getToolViewList(), false);
        final ValueAnimator currentPageContentAnimator = getToolAlphaAnimator(easyPicker, toMenu.getToolViewList(), true);
        sMenuSwitchAnimationSet.playTogether(currentPageContentAnimator, lastPageContentAnimator, animator);
        sMenuSwitchAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if(listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        sMenuSwitchAnimationSet.start();
    }

    /**
     * Moves tools to their target angles and the container to its target start and end angles,
     * both over 350 ms; a settle already in progress is cancelled first.
     */
    public static void doScrollFinishAnimation(EasyPicker easyPicker, HomePageMenu menu, OnAnimationEndListener listener) {
        cancelScrollFinishAnimationIfNeed();

        sScrollFinishAnimationSet = new AnimatorSet();
        final ValueAnimator toolRotateAnimator = getToolRotateAnimator(menu);
        final ValueAnimator containerSwitchAnimator = getContainerAnimator(easyPicker);
        // The listener uses the overload with the reverse flag, which AnimatorSet invokes when the
        // set ends.
        sScrollFinishAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        sScrollFinishAnimationSet.playTogether(toolRotateAnimator, containerSwitchAnimator);
        sScrollFinishAnimationSet.start();
    }

    /**
     * A 167 ms linear fade of each shadow tool's shadow alpha from its current to its target
     * value. Tools that are not ShadowToolView, or already at their target, are left out of the
     * cache.
     */
    private static ValueAnimator getBrushShadowAnimator(List<BaseToolView> toolViewList) {
        final HashMap<BaseToolView, Pair<Float, Float>> animationToolCache = new HashMap<>();
        final ValueAnimator templateAnimator = getTemplateAnimator(167L,
                new LinearInterpolator());
        templateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                for (BaseToolView toolView : toolViewList) {
                    if (toolView instanceof ShadowToolView) {
                        float real = ((ShadowToolView) toolView).getBrushRealShadowAlpha();
                        float target = ((ShadowToolView) toolView).getBrushTargetShadowAlpha();
                        if (real == target) {
                            continue;
                        }
                        // Stores the start value and the delta, e.g. real 0.2 and target 1 gives
                        // (0.2, 0.8), so at fraction 0.5 the alpha is 0.2 + 0.8 × 0.5 = 0.6.
                        animationToolCache.put(toolView, new Pair<>(real, target - real));
                    }
                }
            }
        });
        // Only cached tools are touched; each frame also re-applies the tool's style so the new
        // alpha becomes visible.
        templateAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (Map.Entry<BaseToolView, Pair<Float, Float>> entry : animationToolCache.entrySet()) {
                ((ShadowToolView) entry.getKey()).setBrushRealShadowAlpha(entry.getValue().first + entry.getValue().second * fraction);
                ((ShadowToolView) entry.getKey()).setUnFixedViewStyle();
            }
        });
        return templateAnimator;
    }

    /**
     * Moves each shadow tool's top offset toward its target over 283 ms. The stretch overshoots by
     * the rebound offset, and the rebound form covers only the remaining distance.
     */
    private static ValueAnimator getBrushStretchAnimator(List<BaseToolView> toolViewList, boolean isRebound) {
        final HashMap<BaseToolView, Pair<Float, Float>> animationToolCache = new HashMap<>();
        final ValueAnimator templateAnimator = getTemplateAnimator(283L,
                isRebound ? getEasyPickerSwitchBrushReboundInterpolator() : getEasyPickerSwitchBrushInterpolator());
        templateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Values are read when the animator starts, not when it is built, so the rebound
                // sees the offset the stretch left behind.
                final float havenReboundOffset = isRebound ? 0f : LocationHelper.getInstance().getBrushReboundOffset();
                for (BaseToolView toolView : toolViewList) {
                    if (toolView instanceof ShadowToolView) {
                        float real = ((ShadowToolView) toolView).getBrushRealOffsetTop();
                        float target = ((ShadowToolView) toolView).getBrushTargetOffsetTop();
                        if(real == target) {
                            continue;
                        }
                        // Selected tools overshoot upward and others downward. Example: real 10,
                        // target 40, offset 6, selected gives end 34 and delta 24; the rebound
                        // then reads real 34, adds no offset, and moves the last 6.
                        float reboundTarget = target + (((ShadowToolView) toolView).isToolSelected() ? -havenReboundOffset : havenReboundOffset);
                        animationToolCache.put(toolView, new Pair<>(real, reboundTarget - real));
                    }
                }
            }
        });

        // Each frame writes the offset and asks the tool to recompute its parameters.
        templateAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (Map.Entry<BaseToolView, Pair<Float, Float>> entry : animationToolCache.entrySet()) {
                ((ShadowToolView) entry.getKey()).setBrushRealOffsetTop(entry.getValue().first + entry.getValue().second * fraction);
                ((ShadowToolView) entry.getKey()).updateToolParams();
            }
        });
        return templateAnimator;
    }

    /**
     * 旋转动画
     */
    private static ValueAnimator getContainerAnimator(EasyPicker easyPicker) {
        // Unlike the fraction-based animators, this one reads the current and target angles now,
        // when it is built, not when it starts.
        LocationHelper layoutHelper = LocationHelper.getInstance();
        final ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("real", layoutHelper.getPickerStartAngle(), layoutHelper.getPickerTargetStartAngle()),
                PropertyValuesHolder.ofFloat("target", layoutHelper.getPickerEndAngle(), layoutHelper.getPickerTargetEndAngle()));
        animator.setDuration(350L);
        animator.setInterpolator(getEasyPickerMenuContainerSwitchInterpolator());
        // Both angles go to LocationHelper first, then the picker redraws its tool container from
        // them.
        animator.addUpdateListener(animation -> {
            layoutHelper.updatePickerContainerAngle((float) animation.getAnimatedValue("real"), (float) animation.getAnimatedValue("target"));
            easyPicker.updateToolContainer();
        });
        return animator;
    }

    /**
     * Tool rotation uses the same curve as the container, so tools and container move in step when
     * played together.
     */
    private static PathInterpolator getEasyPickerAppendBrushRotateInterpolator() {
        return getEasyPickerMenuContainerSwitchInterpolator();
    }

    /**
     * Each interpolator getter returns a new cubic PathInterpolator, so no instance is shared
     * between animators.
     */
    private static PathInterpolator getEasyPickerAttachInterpolator() {
        return new PathInterpolator(0.17f, 0.23f, 0.35f, 0.98f);
    }

    private static PathInterpolator getEasyPickerAttachReboundInterpolator() {
        return new PathInterpolator(0.14f, 0f, 0.42f, 1f);
    }

    private static PathInterpolator getEasyPickerDetachAlphaInterpolator() {
        return getEasyPickerMenuContentSwitchInterpolator();
    }

    private static PathInterpolator getEasyPickerDetachInterpolator() {
        return new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    }

    private static PathInterpolator getEasyPickerMenuContainerSwitchInterpolator() {
        return new PathInterpolator(0.37f, 0.46f, 0.36f, 1f);
    }

    private static PathInterpolator getEasyPickerMenuContentSwitchInterpolator() {
        return new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    }

    private static PathInterpolator getEasyPickerSwitchBrushInterpolator() {
        return new PathInterpolator(0.20f, 0.00f, 0.30f, 1f);
    }

    private static PathInterpolator getEasyPickerSwitchBrushReboundInterpolator() {
        return new PathInterpolator(0.13f, 0.00f, 0.23f, 1.00f);
    }


    /**
     * Shared base for the tool animators: its animated value is a 0-to-1 fraction that the callers
     * map onto their own start and delta values.
     */
    private static ValueAnimator getTemplateAnimator(long duration, BaseInterpolator interpolator) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(interpolator);
        return valueAnimator;
    }

    /**
     * Fades every listed tool, with no skip for tools already at the end value: in from 0 to 1
     * over 250 ms when isShow is set, out from 1 to 0 over 150 ms otherwise.
     */
    private static ValueAnimator getToolAlphaAnimator(EasyPicker easyPicker, List<BaseToolView> toolViewList, boolean isShow) {
        final HashMap<BaseToolView, Pair<Float, Float>> animationToolCache = new HashMap<>();
        final ValueAnimator templateAnimator = getTemplateAnimator(isShow ? 250L : 150L,
                getEasyPickerMenuContentSwitchInterpolator());
        templateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                for (BaseToolView toolView : toolViewList) {
                    final float start = isShow ? 0f : 1f;
                    final float end = isShow ? 1f : 0f;
                    animationToolCache.put(toolView, new Pair<>(start, end - start));
                }
            }
        });
        templateAnimator.addUpdateListener(animation -> {
            final float fraction = (float) animation.getAnimatedValue();
            for (Map.Entry<BaseToolView, Pair<Float, Float>> entry : animationToolCache.entrySet()) {
                float alpha = entry.getValue().first + entry.getValue().second * fraction;
                entry.getKey().setAlpha(alpha);
                // Tools of type 13 also pass their alpha to the picker's divider, so the divider
                // fades with them.
                if(entry.getKey().getToolType() == 13) {
                    easyPicker.setDividerAlpha(alpha);
                }
            }
        });
        return templateAnimator;
    }

    /**
     * Rotates each tool in the menu's current list from its real angle toward its target over 350
     * ms.
     */
    private static ValueAnimator getToolRotateAnimator(HomePageMenu menu) {
        final HashMap<BaseToolView, Pair<Float, Float>> animationToolCache = new HashMap<>();
        final ValueAnimator templateAnimator = getTemplateAnimator(350L, getEasyPickerAppendBrushRotateInterpolator());
        templateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                for (BaseToolView toolView : menu.getToolViewList()) {
                    float real = toolView.getToolRealAngle();
                    float target = toolView.getToolTargetAngle();
                    // Tools already at their target are skipped, so the frame loop below only
                    // touches tools that move.
                    if (real == target) {
                        continue;
                    }
                    animationToolCache.put(toolView, new Pair<>(real, target - real));
                }
            }
        });
        templateAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (Map.Entry<BaseToolView, Pair<Float, Float>> entry : animationToolCache.entrySet()) {
                entry.getKey().setToolRealAngle(entry.getValue().first + entry.getValue().second * fraction);
                // For type 13 the brush visible area is recomputed on every frame, since its angle
                // changes.
                if(entry.getKey().getToolType() == 13) {
                    menu.updateBrushVisibleArea();
                }
            }
            // Runs once per frame after all angles are written, even when no tool was cached.
            menu.updateMenuParams();
        });
        return templateAnimator;
    }

    /**
     * Same curve as the detach scale animation, returned as a new instance for callers outside
     * this class.
     */
    public static PathInterpolator getToolViewHoverInterpolator() {
        return new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    }

    /**
     * True if any of the five tracked sets is active; a detach still in its start delay counts as
     * active.
     */
    public static boolean isAnyAnimationRunning() {
        return isEasyPickerAttachOrDetachAnimationRunning() || isBrushSwitching()
                    || isMenuSwitching() || isScrollFinishAnimationRunning()
                    || isDetailBackHomeAnimationRunning();
    }

    public static boolean isBrushSwitching() {
        return sBrushSwitchAnimationSet != null && sBrushSwitchAnimationSet.isRunning();
    }

    public static boolean isDetailBackHomeAnimationRunning() {
        return sDetailBackHomeAnimationSet != null && sDetailBackHomeAnimationSet.isRunning();
    }

    public static boolean isEasyPickerAttachOrDetachAnimationRunning() {
        return isEasyPickerAttaching()
                || isEasyPickerDetaching();
    }

    public static boolean isEasyPickerAttaching() {
        return sAttachEasyPickerAnimationSet != null && sAttachEasyPickerAnimationSet.isRunning();
    }

    /**
     * isStarted covers the 100 ms start delay, during which isRunning would still be false.
     */
    public static boolean isEasyPickerDetaching() {
        return sDetachEasyPickerAnimationSet != null && sDetachEasyPickerAnimationSet.isStarted();
    }

    public static boolean isMenuSwitching() {
        return sMenuSwitchAnimationSet != null && sMenuSwitchAnimationSet.isRunning();
    }

    public static boolean isScrollFinishAnimationRunning() {
        return sScrollFinishAnimationSet != null && sScrollFinishAnimationSet.isRunning();
    }
}
