/*
 * Clickable "create" area of the widget. A tap opens the create page through VoiceTextUtils, and
 * the show and hide animators fade and scale the whole layout between hidden and full size through
 * setProgress. updateSimpleModeColor tints the icon, expected as the second child, according to
 * the theme's colour mode. Each animator call builds a new, unstarted ValueAnimator that the
 * caller must start.
 */
package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.appwidgets.R;

import common.AppLogger;

import param.ColorParameter;

import voice.VoiceTextUtils;

import theme.ThemeColorManager;

@RemoteViews.RemoteView
public class EffectCreateView extends RelativeLayout {

    private static final String TAG = "EffectCreateView";
    private PathInterpolator mPathInterpolator;

    public EffectCreateView(Context context) {
        super(context);
        initView();
    }

    public EffectCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EffectCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Shared by both animators. The control points (.25, .7) and (.3, 1) give a curve that
        // rises quickly and then eases into its end value.
        mPathInterpolator = new PathInterpolator(.25f, .7f, .3f, 1);
        // Registered in every constructor, so the click works however the view is created.
        setOnClickListener(v -> VoiceTextUtils.openCreatePage(getContext()));
    }

    /**
     * 获取隐藏动画
     *
     * @return ValueAnimator
     */
    public ValueAnimator getHideAni() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.setInterpolator(mPathInterpolator);
        // Drives setProgress from 1 down to 0, so the view ends GONE when the animation finishes.
        valueAnimator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            setProgress(value);
        });
        return valueAnimator;
    }

    /**
     * 获取显示动画
     *
     * @return ValueAnimator
     */
    public ValueAnimator getShowAni() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setInterpolator(mPathInterpolator);
        valueAnimator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            AppLogger.debug(TAG, "getShowAni , value = " + value);
            setProgress(value);
        });
        return valueAnimator;
    }

    /**
     * Clamps to 0..1 and applies the value to alpha and both scales together. For example, 1.2
     * shows the view at full size, while 0 or -0.1 hides it with GONE and sets alpha and scale to
     * 0.
     */
    public void setProgress(float value) {
        if (value <= 0) {
            setVisibility(View.GONE);
            value = 0;
        } else {
            setVisibility(View.VISIBLE);
        }
        if (value > 1) {
            value = 1;
        }
        setAlpha(value);
        setScaleX(value);
        setScaleY(value);
    }

    /**
     * 更新简单模式下点击区域图标的颜色
     */
    public void updateSimpleModeColor() {
        ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
        if (parameter == null) {
            AppLogger.warn(TAG, "updateSimpleModeColor   parameter is null");
            return;
        }
        // Relies on the icon being the child at index 1. getChildAt returns null when there is no
        // such child, which the null checks below tolerate, but a child of another type fails the
        // cast.
        ImageView icon = (ImageView) getChildAt(1);
        // Modes 1 and 2 take the icon colour from the theme parameter; any other mode uses the
        // app's click_to_add colour. SRC_ATOP keeps the icon's shape and replaces its colour.
        switch (parameter.colorMode) {
            case 1:
            case 2:
                if (icon != null) {
                    icon.setColorFilter(parameter.iconColor, PorterDuff.Mode.SRC_ATOP);
                }
                break;
            default:
                if (icon != null) {
                    icon.setColorFilter(getContext().getColor(R.color.click_to_add), PorterDuff.Mode.SRC_ATOP);
                }
                break;
        }
    }

}
