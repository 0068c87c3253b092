/*
 * Shows one pen of a drawing toolbar as up to three stacked images (shadow, color tip, pen body),
 * picked from PenViewConfig by pen type and rebuilt by refreshPenImages whenever the type, height
 * or night mode changes. The order of addView calls sets the stacking: shadow at the bottom, then
 * the color tip, then the pen body on top. setPenData turns a PenData into selection, tint, alpha
 * and style image. Selection moves the whole view vertically, either at once or with a two-stage
 * overshoot animation that also fades the shadow, and selectAnimatorSet is shared so a new change
 * can stop the previous one.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.notes.paintingkit.utils.PenUtils;
import com.android.notes.paintingkit.utils.SelectionStateHelper;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.animation.BezierInterpolator;
import com.android.notes.paintingkit.ui.entity.PenViewConfig;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ViewUtils2;

import com.android.notes.paintingkit.manager.PenManager;

public class PenStyleView extends FrameLayout {

    private static final String TAG = "PenStyleView";

    private static final int DEFAULT_PADDING = DensityUtils2.dpToPx(14.0f);

    /**
     * Pen body image, the topmost child; setPenStyle can replace its drawable with a style
     * resource.
     */
    private ImageView penImageView;

    /**
     * Color tip image; setPenStyleColor and setPenStyleAlpha tint it even when it is not attached,
     * which happens for pens that PenData.isColorPen rejects.
     */
    private ImageView colorImageView;

    /**
     * Shadow image, attached only outside night mode and when needShowShadow is set; its alpha and
     * visibility are driven by the selection methods.
     */
    private ImageView shadowImageView;

    private int penType;

    /**
     * Alpha in the 0..255 range of ImageView.setImageAlpha, read from XML with a default of 255
     * (opaque).
     */
    private int curPenStyleAlpha;

    private int curPenStyleColor;

    private boolean selected;

    private boolean needShowShadow;

    /**
     * Height given to each child image by setImgLayoutParams; changed through setCurItemHeight.
     */
    private int penImgHeight;
    /**
     * Vertical offset applied while the pen is not selected; a selected pen sits at translation 0.
     */
    private int penTranslationY;

    /**
     * Kept in a field so a later selection change can end or cancel an animation that is still
     * running.
     */
    private AnimatorSet selectAnimatorSet;

    public PenStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Detaches the children before they are added again, because addView throws if the view
     * already has a parent; views that are not attached are skipped.
     */
    private void removeImageViews() {
        if (shadowImageView != null && shadowImageView.getParent() instanceof PenStyleView) {
            removeView(shadowImageView);
        }
        if (penImageView != null && penImageView.getParent() instanceof PenStyleView) {
            removeView(penImageView);
        }
        if (colorImageView != null && colorImageView.getParent() instanceof PenStyleView) {
            removeView(colorImageView);
        }
    }

    // 初始化构造集合中需要的参数
    private void initAttributes(Context context, AttributeSet attrs) {
        // If reading the attributes throws, every field not yet assigned keeps its Java default,
        // so penImgHeight could stay 0 and selected stay false.
        TypedArray typeArray = null;
        try {
            typeArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitPenStyleView);
            penType = typeArray.getInt(R.styleable.PaintingkitPenStyleView_paintingkit_pen_type, 1);
            curPenStyleAlpha = typeArray.getInt(R.styleable.PaintingkitPenStyleView_paintingkit_pen_alpha_value, 255);
            // 默认颜色为黑色
            curPenStyleColor = typeArray.getColor(R.styleable.PaintingkitPenStyleView_paintingkit_pen_stroke_color, 0xFF000000);
            penTranslationY = typeArray.getDimensionPixelOffset(R.styleable.PaintingkitPenStyleView_paintingkit_pen_translationY_value,
                    getResources().getDimensionPixelOffset(R.dimen.paintingkit_pen_translationY_default_value));
            selected = typeArray.getBoolean(R.styleable.PaintingkitPenStyleView_paintingkit_pen_is_selected, false);
            needShowShadow = typeArray.getBoolean(R.styleable.PaintingkitPenStyleView_paintingkit_pen_need_show_shadow, true);
            penImgHeight =  typeArray.getDimensionPixelOffset(R.styleable.PaintingkitPenStyleView_paintingkit_pen_img_height, DensityUtils2.dpToPx(50));
        } catch (Exception ex) {
            LogUtils2.error(TAG, ex.getMessage());
        } finally {
            if (typeArray != null) {
                typeArray.recycle();
            }
        }
        // Gravity of the foreground drawable only; the children are placed by the gravity set in
        // setImgLayoutParams.
        setForegroundGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        penImageView = new ImageView(context);
        colorImageView = new ImageView(context);
        shadowImageView = new ImageView(context);
        // The three ImageViews must exist before this call, which fills and attaches them.
        refreshPenImages();
        ViewUtils2.applyViewMode(this, 0);
    }

    /**
     * First stage of the slide, running from the start position to the overshoot point.
     */
    private void onSlideInUpdate(ValueAnimator animation) {
        float floatValue = (float) animation.getAnimatedValue();
        setTranslationY(floatValue);
    }

    /**
     * Second stage, running from the overshoot point to the resting position; it is kept separate
     * from the first listener only for clarity.
     */
    private void onSlideOutUpdate(ValueAnimator animation) {
        float floatValue = (float) animation.getAnimatedValue();
        setTranslationY(floatValue);
    }

    private void onShadowAlphaUpdate(ValueAnimator animation) {
        if (shadowImageView != null) {
            float floatValue = (float) animation.getAnimatedValue();
            shadowImageView.setAlpha(floatValue);
        }
    }

    /**
     * Reuses the view's existing params when present. Every image gets WRAP_CONTENT width,
     * penImgHeight height and top-center gravity, so the shadow, tip and body line up over each
     * other.
     */
    private void setImgLayoutParams(ImageView imageView) {
        if (imageView != null) {
            LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        penImgHeight);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = penImgHeight;
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            imageView.setLayoutParams(layoutParams);
        }
    }

    private void setSelectedNoneAnim(boolean isSelected) {
        // cancel stops the animation where it is, and the lines below then jump straight to the
        // final state.
        if (selectAnimatorSet != null && selectAnimatorSet.isRunning()) {
            selectAnimatorSet.cancel();
        }
        setTranslationY(isSelected ? 0 : penTranslationY);
        if (shadowImageView != null) {
            // Alpha is reset to 1 because a cancelled fade may have left it partly transparent.
            shadowImageView.setAlpha(1f);
            shadowImageView.setVisibility(isSelected ? VISIBLE : GONE);
        }
    }

    /**
     * The argument is the state before the change. Example with penTranslationY 30 px and 2 dp = 6
     * px: was selected gives 0 → 36 → 30 (the pen drops with a bounce); was unselected gives 30 →
     * -6 → 0.
     */
    private void setSelectedWithAnim(final boolean isSelected) {
        if (selectAnimatorSet != null && selectAnimatorSet.isRunning()) {
            // 如果还在执行动画则直接结束动画
            selectAnimatorSet.end();
        }
        // end jumps the old set to its final values; the new set always starts from positions
        // computed from isSelected, not from the current translation.
        selectAnimatorSet = new AnimatorSet();
        int dpValue = DensityUtils2.dpToPx(2);
        float initialTransY = isSelected ? 0 : penTranslationY;
        float translationY;
        if (isSelected) {
            translationY = penTranslationY + dpValue;
        } else {
            translationY = -dpValue;
        }
        float endTransY = isSelected ? penTranslationY : 0;
        // 位移动画第一段，移动到超出目标位置的回弹点
        ValueAnimator slideInAnimator = ValueAnimator.ofFloat(initialTransY, translationY);
        slideInAnimator.addUpdateListener(this::onSlideInUpdate);
        slideInAnimator.setInterpolator(new BezierInterpolator(0.2f, 0f, 0.3f, 1f));
        slideInAnimator.setDuration(283L);
        // 位移动画第二段，回到最终位置
        ValueAnimator slideOutAnimator = ValueAnimator.ofFloat(translationY, endTransY);
        slideOutAnimator.addUpdateListener(this::onSlideOutUpdate);
        slideOutAnimator.setInterpolator(new BezierInterpolator(0.13f, 0f, 0.23f, 1f));
        // The delay equals the first stage's duration, so playTogether runs the two slides back to
        // back for 566 ms in total.
        slideOutAnimator.setStartDelay(283L);
        slideOutAnimator.setDuration(283L);

        // Leaving the selected state fades the shadow from 1 to 0 and then hides it; entering it
        // fades from 0 to 1 over 167 ms.
        final float initialAlpha = isSelected ? 1f : 0f;
        float finalAlpha = isSelected ? 0f : 1f;
        // 实现阴影变化透明度动画
        ValueAnimator shadowAlphaAnimator = ValueAnimator.ofFloat(initialAlpha, finalAlpha);
        shadowAlphaAnimator.addUpdateListener(this::onShadowAlphaUpdate);
        shadowAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The shadow is made visible at the start because it may be GONE from an earlier
                // deselection and would otherwise not show while it fades in.
                if (shadowImageView != null) {
                    shadowImageView.setAlpha(initialAlpha);
                    shadowImageView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hidden only after a fade-out, meaning the pen was selected before and is now
                // unselected.
                if (shadowImageView != null && isSelected) {
                    shadowImageView.setVisibility(GONE);
                }
            }
        });
        shadowAlphaAnimator.setInterpolator(new LinearInterpolator());
        shadowAlphaAnimator.setDuration(167L);

        selectAnimatorSet.playTogether(slideInAnimator, slideOutAnimator, shadowAlphaAnimator);
        selectAnimatorSet.start();
    }

    // 获取笔是否选中的状态
    public boolean isPenSelected() {
        return selected;
    }

    // 获取当前画笔的透明度
    public int getCurPenStyleAlpha() {
        return curPenStyleAlpha;
    }

    // 获取当前画笔的颜色
    public int getCurPenStyleColor() {
        return curPenStyleColor;
    }

    // 获取当前笔的类别
    public int getPenType() {
        return penType;
    }

    // 切换夜间模式更新的画笔图片
    public void updateNightPenImage() {
        Context context = getContext();
        PenViewConfig penViewConfig = PenViewConfig.getPenViewConfig(penType);
        int penImgId = penViewConfig.getPenImgIdNight();
        removeImageViews();
        // 把笔头的颜色图片添加到View上
        if (PenData.isColorPen(penType)) {
            int colorImgId = penViewConfig.getColorImgId();
            if (colorImageView == null) {
                colorImageView = new ImageView(context);
            }
            colorImageView.setImageDrawable(context.getDrawable(colorImgId));
            this.addView(colorImageView);
        }
        if (penImageView == null) {
            penImageView = new ImageView(context);
        }
        penImageView.setImageDrawable(context.getDrawable(penImgId));
        this.addView(penImageView);
    }

    /**
     * Animates only when asked and the state really changes; otherwise the view snaps to the
     * target. The old value of this.selected is passed on purpose, because setSelectedWithAnim
     * expects the previous state.
     */
    public void setPenSelected(boolean selected, boolean needAnim) {
        if (needAnim && this.selected != selected) {
            setSelectedWithAnim(this.selected);
        } else {
            setSelectedNoneAnim(selected);
        }
        // Assigned only after the old value has been used above.
        this.selected = selected;
        SelectionStateHelper.setSelectedState(this, selected);
    }

    // 更新笔图片,夜间模式有单独的笔图片
    public void refreshPenImages() {
        final Context context = getContext();
        final boolean isNightModeActivated = ViewUtils2.isNightMode(context);
        final PenViewConfig penViewConfig = PenViewConfig.getPenViewConfig(penType);
        // 获取到笔本身的图片
        final int penImgId = isNightModeActivated ? penViewConfig.getPenImgIdNight() : penViewConfig.getPenImgId();
        final int shadowImgId = penViewConfig.getShadowImgId();
        // Removing first lets this method run again without duplicate-parent errors from addView.
        removeImageViews();
        if (shadowImageView == null) {
            shadowImageView = new ImageView(context);
        }
        shadowImageView.setImageDrawable(context.getDrawable(shadowImgId));
        setImgLayoutParams(shadowImageView);
        // 把笔阴影添加到View上
        if (needShowShadow && !isNightModeActivated) {
            this.addView(shadowImageView);
        }
        // 带颜色的笔需要添加笔头的颜色图片
        if (PenData.isColorPen(penType)) {
            int colorImgId = penViewConfig.getColorImgId();
            if (colorImageView == null) {
                colorImageView = new ImageView(context);
            }
            colorImageView.setImageDrawable(context.getDrawable(colorImgId));
            setImgLayoutParams(colorImageView);
            this.addView(colorImageView);
        }
        // 把当前笔图片添加到View上
        if (penImageView == null) {
            penImageView = new ImageView(context);
        }
        penImageView.setImageDrawable(context.getDrawable(penImgId));
        setImgLayoutParams(penImageView);
        this.addView(penImageView);
    }

    // 设置item的高度
    public void setCurItemHeight(int height) {
        this.penImgHeight = height;
        refreshPenImages();
        invalidate();
    }

    /**
     * The pen counts as selected when its type matches the current pen type, or when both types
     * belong to the group that PenUtils.isGroupedPenType accepts. The change is applied without
     * animation.
     */
    public void setPenData(PenData penData) {
        PenManager penManager = PenManager.getInstance();
        int currentPenType = penManager.getCurrentPenType(getContext());
        boolean isUseful = PenUtils.isGroupedPenType(currentPenType) && PenUtils.isGroupedPenType(penType);
        setPenSelected(currentPenType == penType || isUseful, false);
        setPenStyleColor(PenUtils.convertColor(penData.getColor()));
        setPenStyleAlpha(PenUtils.calculateAlpha(penData.getAlphaValue(), penData.getAlphaMode(),true));

        final int styleId = penData.getStyleIndex();
        // The style index is used to look up PenData.getStyleResIds and is used only when it is
        // non-negative and the style type is supported.
        if (styleId >= 0 && PenUtils.isStyleSupported(penData.getStyleType())) {
            setPenStyle(PenData.getStyleResIds().get(styleId));
        }
    }

    /**
     * Replaces the body drawable only; the next refreshPenImages puts back the image from
     * PenViewConfig.
     */
    public void setPenStyle(int resId) {
        LogUtils2.debug(TAG, "setPenStyle, styleId= " + resId);
        if (penImageView != null) {
            penImageView.setImageResource(resId);
        }
    }

    /**
     * Sets the alpha of the tip drawable only, leaving the body and shadow opaque.
     */
    public void setPenStyleAlpha(int alpha) {
        this.curPenStyleAlpha = alpha;
        colorImageView.setImageAlpha(alpha);
    }

    /**
     * Applies the tint again when the color differs from the stored one, or when the tip has no
     * PorterDuffColorFilter holding the stored color. A matching color is skipped only if the
     * filter really shows it.
     */
    public void setPenStyleColor(int color) {
        LogUtils2.debug(TAG, "setPenStyleColor, penStyleColor = " + color + ",  mCurPenStyleColor=" + curPenStyleColor);
        if (color != curPenStyleColor || !(colorImageView.getColorFilter() instanceof PorterDuffColorFilter)
                || ((PorterDuffColorFilter) colorImageView.getColorFilter()).getColor() != this.curPenStyleColor) {
            this.curPenStyleColor = color;
            colorImageView.setColorFilter(color);
        } else {
            LogUtils2.debug(TAG, "setPenStyleColor: same color");
        }
    }

    // 设置切换到的笔类型
    public void setPenStyleType(int penType) {
        // Changing the type rebuilds every child image from the new PenViewConfig.
        this.penType = penType;
        refreshPenImages();
    }
}
