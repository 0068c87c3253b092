/*
 * A settings bar that clips its children to a rounded rectangle and animates showing or hiding.
 * animateShow runs four animators together: a tint on the passed button, a clip width moving
 * between 48dp and full width, a background fade, and a scale on the passed image. The clip
 * animator's updates write clipWidth and call invalidate, and dispatchDraw reads clipWidth and
 * collapsed to build the clip path. The shown flag drops repeated requests for the same state, and
 * a new request cancels a running set. darkMode is read when animateShow builds its colors.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.notes.R;
import com.android.notes.tuya.editnote.PadStateButton;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.LayoutDirectionUtils;
import com.android.notes.utils.DisplayUtils;

public class TuyaGuidelineSettingsView extends RelativeLayout {

    private ImageView backgroundView;

    private PadStateButton settingButton;

    /**
     * Eight values, an x/y radius pair per corner as Path.addRoundRect expects; initViews sets
     * each to 18dp.
     */
    private float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Until the first animation runs, clipWidth is 0 and collapsed is false, so dispatchDraw's
     * clip rectangle has zero width in either direction.
     */
    private int clipWidth;

    /**
     * Set true when the clip animation ends in either direction, making dispatchDraw use the
     * background's full measured width instead of clipWidth.
     */
    private boolean collapsed;

    private boolean shown;

    private AnimatorSet animatorSet;

    private static final PathInterpolator EASE_IN_OUT = new PathInterpolator(0.4f, 0f, 0.6f, 1f);
    private static final PathInterpolator EASE = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private static final PathInterpolator EASE_OUT = new PathInterpolator(0.25f, 0.07f, 0.25f, 1f);

    private boolean darkMode = false;

    public TuyaGuidelineSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TuyaGuidelineSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TuyaGuidelineSettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Children are attached to this view, so initViews must run afterwards for findViewById to
        // find them.
        LayoutInflater.from(context).inflate(R.layout.tuya_guideline_setting_bar_layout, this);
        initViews();
    }

    private void initViews() {
        backgroundView = findViewById(R.id.tuya_guideline_setting_bar_background_view);
        settingButton = findViewById(R.id.tuya_guideline_setting_bar_background_button);
        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = DisplayUtils.dpToPx(18f);
        }
    }

    private static void applyTint(PadStateButton button, ValueAnimator animation) {
        int color = (Integer) animation.getAnimatedValue();
        button.setTintColor(color);
    }

    /**
     * Hiding animates the value from 1 to 0, so it is inverted to keep progress going from 0 to 1.
     * Example: showing from 144px to 600px at value 0.5 gives 0.5*456+144 = 372; hiding from 600px
     * to 144px at value 0.75 gives progress 0.25 and 0.25*(-456)+600 = 486.
     */
    private void updateClipWidth(int targetWidth, int initialWidth, boolean show, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        if (!show) {
            progress = 1f - (float) animation.getAnimatedValue();
        }
        clipWidth = (int) (progress * (targetWidth - initialWidth)) + initialWidth;
        invalidate();
    }

    private static void applyScale(ImageView backgroundView, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        backgroundView.setScaleX(value);
        backgroundView.setScaleY(value);
    }

    private void updateColors(boolean isDarkMode) {
        if (isDarkMode) {
            settingButton.setTintColorList(R.color.setting_button_color_dark_model);
            backgroundView.setBackgroundColor(getResources().getColor(R.color.setting_bg_color_dark_model));
        } else {
            settingButton.setTintColorList(R.color.setting_button_color);
            backgroundView.setBackgroundColor(getResources().getColor(R.color.setting_bg_color));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        StaticUtils.switchCanvasNightMode(canvas, 0);
        // Clip children to a rounded rect whose width follows the reveal animation
        Path clipPath = new Path();
        // In RTL the rectangle is anchored at the background's right edge and grows leftwards;
        // otherwise it is anchored at the left edge.
        if (LayoutDirectionUtils.isRtl()) {
            clipPath.addRoundRect(new RectF(collapsed ? 0 : (backgroundView.getMeasuredWidth() - clipWidth), 0, backgroundView.getMeasuredWidth(), getHeight()), cornerRadii, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(new RectF(0, 0, collapsed ? backgroundView.getMeasuredWidth() : clipWidth, getHeight()), cornerRadii, Path.Direction.CW);
        }
        // Clipping before super.dispatchDraw makes every child draw inside the rounded shape.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

    /**
     * The settingButton parameter shadows the field: the tint animators act on the parameter,
     * while setEnabled acts on the field.
     */
    public void animateShow(final boolean show, final ImageView settingFrameLayout, final PadStateButton settingButton) {
        if (shown == show) {
            return;
        }
        // Disabling on hide keeps the button from reacting while it fades out.
        this.settingButton.setEnabled(show);
        shown = show;
        // Listeners of a cancelled animator still receive onAnimationEnd, so the previous run's
        // end actions execute before the new set starts.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        final float initialAlpha = show ? 0f : 1f;
        final float finalAlpha = show ? 1f : 0f;
        // The tint moves from this base color to the click color when showing, and back again when
        // hiding.
        final int initialColor = darkMode ? Color.WHITE
                : Color.BLACK;
        int startColor = show ? initialColor : getResources().getColor(R.color.setting_click_button_color);
        int endColor = show ? getResources().getColor(R.color.setting_click_button_color) : initialColor;
        ValueAnimator tintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        tintAnimator.setInterpolator(EASE_IN_OUT);
        tintAnimator.setDuration(300);
        tintAnimator.addUpdateListener(animation -> applyTint(settingButton, animation));
        tintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the animated tint ends, the button gets a dark-mode or light-mode tint list
                // again.
                settingButton.setTintColorList(darkMode ? settingButton.getWhiteColorTint() : settingButton.getDarkColorTint());
            }
        });

        // Starting from the current alpha lets an interrupted fade continue from where it stopped.
        ObjectAnimator backgroundAlphaAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", backgroundView.getAlpha(), finalAlpha);
        backgroundAlphaAnimator.setDuration(400);
        backgroundAlphaAnimator.setInterpolator(EASE_IN_OUT);
        backgroundAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundView.setAlpha(finalAlpha);
                if (!show) {
                    // The view goes invisible only after the fade ends, and onAnimationStart makes
                    // it visible first so the fade-in can be seen.
                    setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                setVisibility(VISIBLE);
            }
        });

        int initialWidth = show ? DisplayUtils.dpToPx(48f) : getWidth();
        int targetWidth = show ? getWidth() : DisplayUtils.dpToPx(48f);
        // The 0-to-1 or 1-to-0 alpha range doubles as the progress value that updateClipWidth maps
        // onto pixel widths.
        ValueAnimator clipWidthAnimator = ValueAnimator.ofFloat(initialAlpha, finalAlpha);
        clipWidthAnimator.setDuration(400);
        clipWidthAnimator.setInterpolator(EASE);
        final int finalTargetWidth = targetWidth;
        final int finalInitialWidth = initialWidth;
        clipWidthAnimator.addUpdateListener(animation -> updateClipWidth(finalTargetWidth, finalInitialWidth, show, animation));
        clipWidthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // collapsed is set after a hide as well as a show, but by then the background fade
                // has already made the view invisible.
                collapsed = true;
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                collapsed = false;
            }
        });

        // On show the image grows from zero to full size. On hide EASE_OUT gives a different curve
        // from the show.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(initialAlpha, finalAlpha);
        scaleAnimator.setDuration(400);
        scaleAnimator.setInterpolator(show ? EASE : EASE_OUT);
        scaleAnimator.addUpdateListener(animation -> applyScale(settingFrameLayout, animation));
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the exact final scale, because the last update may not land exactly on the
                // end value.
                settingFrameLayout.setScaleX(finalAlpha);
                settingFrameLayout.setScaleY(finalAlpha);
            }
        });

        // The tint lasts 300ms and the other three animators last 400ms, so the tint finishes
        // first.
        animatorSet.playTogether(tintAnimator, clipWidthAnimator, backgroundAlphaAnimator, scaleAnimator);
        animatorSet.start();
    }

    public ImageButton getTuyaSettingBtn() {
        return settingButton;
    }

    public void setRightMargin(int rightMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingButton.getLayoutParams();
        layoutParams.rightMargin = rightMargin;
        // Assigning the params back requests a new layout so the margin takes effect.
        settingButton.setLayoutParams(layoutParams);
    }

    public void setIsDarkMode(final boolean isDarkMode) {
        // The flag is stored for later animateShow calls, and the resting colors are applied now.
        this.darkMode = isDarkMode;
        updateColors(isDarkMode);
    }
}
