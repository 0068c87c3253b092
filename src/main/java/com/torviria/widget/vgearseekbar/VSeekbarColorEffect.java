/*
 * Adds light effects to a seekbar: a glow under the progress, a ring glow around the thumb, a
 * border light at the progress end, and an optional blurred material disc behind the thumb. The
 * constructor reads sizes from resources, refreshes the support flags, then builds the effects.
 * Touch events start a press or release animator; each frame calls updateEffects, which moves the
 * main and thumb effects and the border light to match the current progress and thumb size. onDraw
 * clips out the thumb circle when needed, then draws the effect layers around the subclass's
 * drawBelowThumb and drawAboveThumb hooks. Configuration and visibility changes rerun
 * refreshEffects so colors and flags follow the theme.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VLightEffectUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNightModeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;

import lighteffect.LightEffect;
import com.android.notes.utils.ReflectUtils;

abstract class VSeekbarColorEffect extends VBaseSeekbar {
    public VSeekbarColorEffect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VSeekbarColorEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Order matters here: refreshEffectState must run before initEffects, because isEffectEnabled
     * reads supportsAmbientLight and supportsNewAmbientLight, which stay false until it sets them,
     * so the effects would not be built.
     */
    public VSeekbarColorEffect(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // 初始化边框渐变色（用于渐变色支持）
        initBorderColors();
        borderStrokeWidth = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_border_inner_stroke_width);
        // 初始化特效相关参数
        effectBlurRadius = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_effect_blur_radius);
        thumbEffectBlurRadius = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_thumb_effect_blur_radius);
        thumbActiveEffectBlurRadius = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_thumb_active_effect_blur_radius);
        effectOffsetY = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_effect_offset_y);
        effectOffsetX = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_effect_offset_x);
        thumbEffectOffsetY = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_thumb_effect_offset_y);
        thumbEffectOffsetX = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_thumb_effect_offset_x);
        thumbActiveEffectOffsetY = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_thumb_active_effect_offset_y);
        thumbActiveEffectOffsetX = VResUtils.getDimensionPixelSize(context,R.dimen.torviria_seekbar_thumb_active_effect_offset_x);

        // The starting uiMode is stored so onConfigurationChanged and checkUiModeChange can spot a
        // later mode switch by comparing against it.
        ViewConfiguration configuration = ViewConfiguration.get(themeContext);
        touchSlop = configuration.getScaledTouchSlop();
        uiMode = themeContext.getResources().getConfiguration().uiMode;
        // 1. 初始化状态标志
        refreshEffectState();

        // Both ids come from the view id and key every geometry, color, blur and show or hide call
        // made on mainEffect and thumbEffect.
        mainEffectId = getId();
        thumbEffectId = getId() + getId();
        VLogUtils.d(logTag," VSeekbarColorEffect isSupportAmbientLight:" + supportsAmbientLight +
                " isSupportVibrancy:" + supportsVibrancy);
        initEffects();
    }

    // ============================ 常量定义 ============================

    private final String logTag = "VSeekbarColorEffect_vseekbar_6.1.0.3";

    // 进度特效颜色与透明度（渐变）
    private final int[] mainEffectColors = new int[2];
    // Thumb特效颜色与透明度（渐变）
    private final int[] thumbEffectColors = new int[2];

    /**
     * These defaults equal the day values in refreshEffectState. The arrays are changed in place
     * there and passed to setColors each time the colors are applied.
     */
    private final float[] mainEffectAlphas = {0.40f, 0.34f};
    private final float[] thumbEffectAlphas = {1.0f, 0.65f};
    private final float[] pressedThumbAlphas = {0.7f, 0.3f};
    /**
     * Two stops, one for each entry of the two-entry color and alpha arrays.
     */
    private final float[] effectPositions = {0.0f, 1.0f};

    // Thumb尺寸变换比例
    private final float pressedScale = 0.8f;
    /**
     * Used only for the ring radius when the thumb effect is first built; later frames use
     * pressedScale or 1.0 instead.
     */
    private final float thumbScale = 0.8f;

    // 最大透明度/缩放比例
    private final float maxAlpha = 1.0f;
    // 动画时长
    private final long animDuration = 200;

    // 按压动画是否已触发
    private boolean pressAnimating = false;

    // ============================ 成员变量 ============================
    // 材质模糊特效
    private Paint clipPaint;
    // 材质模糊特效
    private Path thumbClipPath;

    // 主特效（底部矩形）
    private LightEffect mainEffect;
    // Thumb特效
    private LightEffect thumbEffect;
    // 按压动画
    private ValueAnimator pressAnimator;
    // 松开动画
    private ValueAnimator releaseAnimator;
    // 边框特效（自适应）
    private LightEffect borderLightEffect;
    // 边框渐变色
    private int[] borderStrokeColors;
    // 触摸中心
    protected PointF touchCenter;
    // Thumb位置
    protected PointF thumbPoint;


    // 是否支持夜间/模糊等视觉特效
    private boolean nightMode;
    /**
     * These flags stay false unless refreshEffectState finds the theme supported, which keeps
     * isEffectEnabled false.
     */
    private boolean supportsVibrancy = false;
    private boolean supportsAmbientLight = false;
    private boolean materialSupported = false;
    private boolean thumbMaterialEnabled = false;
    protected boolean showEffectColor = true;
    private boolean showBorderLight = true;

    /**
     * 特效层绘制模式常量
     */
    private final int effectModeNone = 0;
    private final int effectModeFirst = 1;
    private final int effectModeSecond = 2;

    /**
     * Nine entries, the same count as borderStrokeColors. updateBorderLight replaces the array
     * with the result of calculatePositions.
     */
    private float[] lightPositions = new float[9];
    /**
     * Cleared while dragging with a shrunken thumb, so drawThumbEffect can skip the ring.
     */
    private boolean thumbVisible = true;
    /**
     * Set only by updateBorderLight, and checked by drawBorderLight before drawing.
     */
    private boolean borderLightVisible = false;
    private boolean dragging = false;
    private boolean supportsNewAmbientLight = false;
    /**
     * Reset on configuration and visibility changes so the next onDraw applies the canvas night
     * mode again.
     */
    private boolean nightModeApplied = false;
    private boolean clipThumbRect = false;
    private int borderStrokeWidth;

    // 特效参数
    private final float effectBlurRadius;
    private final float thumbEffectBlurRadius;
    private final float thumbActiveEffectBlurRadius;
    /**
     * Base offsets apply at rest or while pressed; the thumb active offsets below apply while
     * dragging and not pressed.
     */
    private final int effectOffsetY, effectOffsetX;
    private final int thumbEffectOffsetY, thumbEffectOffsetX;
    private final int thumbActiveEffectOffsetY, thumbActiveEffectOffsetX;
    private final int touchSlop;
    private int uiMode;
    private final int mainEffectId;
    private final int thumbEffectId;

    /**
     * Builds a nine-stop stroke gradient: the first four stops come from the bright-side colors
     * and the last five from the dark-side colors, with some stops repeated. With no themeContext
     * the previous array is kept.
     */
    private void initBorderColors() {
        if (themeContext == null) {
            return;
        }
        int[] colors = new int[9];
        colors[0] = VResUtils.getColor(themeContext,R.color.torviria_seekbar_border_inner_stroke_color_bright_side1);
        int brightSide2 = VResUtils.getColor(themeContext,R.color.torviria_seekbar_border_inner_stroke_color_bright_side2);
        int brightSide3 = VResUtils.getColor(themeContext,R.color.torviria_seekbar_border_inner_stroke_color_bright_side3);
        int darkSide1 = VResUtils.getColor(themeContext,R.color.torviria_seekbar_border_inner_stroke_color_dark_side1);
        int darkSide2 = VResUtils.getColor(themeContext,R.color.torviria_seekbar_border_inner_stroke_color_dark_side2);
        int darkSide3 = VResUtils.getColor(themeContext,R.color.torviria_seekbar_border_inner_stroke_color_dark_side3);
        colors[1] = brightSide2;
        colors[2] = brightSide2;
        colors[3] = brightSide3;
        colors[4] = darkSide1;
        colors[5] = darkSide1;
        colors[6] = darkSide2;
        colors[7] = darkSide2;
        colors[8] = darkSide3;
        borderStrokeColors = colors;
    }

    /**
     * When the theme is not supported, nothing is changed, so every flag and alpha keeps its
     * earlier value.
     */
    private void refreshEffectState() {
        if (themeContext != null && GearUtils.isSupported(themeContext)) {
            nightMode = VNightModeUtils.isNightMode(themeContext);
            supportsNewAmbientLight = VLightEffectUtils.isSupportNewAmbientLight();
            supportsAmbientLight = VLightEffectUtils.getGlobalLightEffectEnabled(themeContext);
            // Vibrancy needs ambient light as well, so turning off global light effects also turns
            // off the material blur through isMaterialSupported.
            supportsVibrancy = VBlurUtils.isSupportTransparentColor(themeContext) && supportsAmbientLight;

            // Night mode raises every alpha except thumbEffectAlphas[0], which stays 1.0 in both
            // modes.
            if (nightMode) {
                mainEffectAlphas[0] = 0.5f;
                mainEffectAlphas[1] = 0.44f;
                thumbEffectAlphas[1] = 0.85f;
                pressedThumbAlphas[0] = 0.8f;
                pressedThumbAlphas[1] = 0.5f;
            } else {
                mainEffectAlphas[0] = 0.4f;
                mainEffectAlphas[1] = 0.34f;
                thumbEffectAlphas[1] = 0.65f;
                pressedThumbAlphas[0] = 0.7f;
                pressedThumbAlphas[1] = 0.3f;
            }

        }
    }

    /**
     * Does nothing while the border effect has not been built.
     */
    private void animateBorderLight(boolean show) {
        if (show) {
            if (borderLightEffect != null) {
                borderLightEffect.show();
            }
        } else {
            if (borderLightEffect != null) {
                borderLightEffect.hide();
            }
        }
    }

    /**
     * Does nothing while the main effect has not been built.
     */
    private void animateMainEffect(boolean show) {
        if (show) {
            if (mainEffect != null) {
                mainEffect.show(mainEffectId);
            }
        } else {
            if (mainEffect != null) {
                mainEffect.hide(mainEffectId);
            }
        }
    }

    /**
     * Places the border light at the end of the progress and records whether it should be drawn.
     * Changes made to showBorderLight are picked up on the next call.
     */
    private void updateBorderLight() {
        if (!showBorderLight) return;
        int progressWidth = getProgressWidth();
        int posX = 0;
        int w = 0;
        int h = 0;
        int progressHeight = trackHeight;
        // The light sits half a thumb past the progress end and stays hidden until it passes
        // currentThumbSize. With currentThumbSize 40, a progress width of 20 gives posX 40
        // (hidden) and 21 gives 41 (shown).
        posX = progressWidth + currentThumbSize / 2;
        // The light is a square with sides equal to trackHeight, centered on itself.
        w = progressHeight;
        if (posX <= currentThumbSize) {
            borderLightVisible = false;
            posX = 0;
            w = 0;
            h = 0;
        } else {
            borderLightVisible = true;
            h = w;
        }

        // When hidden, the effect keeps its last geometry; drawBorderLight checks
        // borderLightVisible and does not draw it.
        if (!borderLightVisible) return;
        if (borderLightEffect != null) {
            float cx = w / 2f;
            float cy = h / 2f;
            float[] positions = VLightEffectUtils.calculatePositions(posX, w);
            lightPositions = positions;
            borderLightEffect.setBorderColors(borderStrokeColors, positions).setCenter(cx, cy).setPosition(posX, w);
        }
    }

    /**
     * Both points are set to half the track width and half the view height, not to the touch
     * coordinates. touchCenter and thumbPoint are created in initMainEffect.
     */
    private void updateTouchCenter() {
        float width = getTrackWidth(false) / 2f;
        float height = getHeight() / 2f;
        thumbPoint.x = width;
        thumbPoint.y = height;
        touchCenter.x = thumbPoint.x;
        touchCenter.y = thumbPoint.y;
    }

    /**
     * The material call is made by reflection; a failure is only logged.
     */
    private void clearMaterial() {
        try {
            ReflectUtils.invoke((Object) this, "clearMaterial");
        } catch (Exception e) {
            VLogUtils.d(logTag," clearMaterial fail");
        }
    }

    /**
     * Draws the whole widget. In RTL with mirroring the canvas is flipped horizontally, so x can
     * use the same start-based formula. x and y are the thumb center.
     */
    private void drawContent(Canvas canvas) {
        int saveCount = canvas.save();
        boolean isRtl = isLayoutRtl() && mirrorForRtl;
        float x, y;
        if (isRtl) {
            canvas.translate(getWidth(), 0);
            canvas.scale(-1, 1);

            x = getPaddingStart() + getTrackWidth(true);
            y = getHeight() / 2f;

        }else {
            canvas.translate(0, 0);
            x = getPaddingStart() + getTrackWidth(true);
            y = getHeight() / 2f;
        }

        // The extra half pixel widens the clip hole so the disc drawn later covers the hole's
        // edge.
        float radius = getThumbInnerRadius() + 0.5f;
        // The inner save limits the thumb-hole clip to the track and effect layers. It is restored
        // before the material disc is drawn, so the disc fills the hole.
        int count = canvas.save();
        if (clipThumbRect) {
            // The path is created here only when clipThumbRect is set; otherwise updateMaterial
            // creates it.
            if (thumbClipPath == null) {
                thumbClipPath = new Path();
            }
        }
        if (((this.isMaterialSupported() && materialSupported) || clipThumbRect) && this.thumbClipPath != null) {
            this.thumbClipPath.reset();
            this.thumbClipPath.addCircle(x, y, radius, Path.Direction.CW);
            // DIFFERENCE removes the thumb circle from everything drawn until the restore below.
            canvas.clipPath(this.thumbClipPath, Region.Op.DIFFERENCE);
        }

        // The base seekbar drawing runs only when the effects are off; with effects on, the layers
        // and subclass hooks draw instead.
        if (!isEffectEnabled() && hasTrack()) {
            super.onDraw(canvas);
        }
        drawEffectLayers(canvas, clipThumbRect);
        canvas.restoreToCount(count);

        if (this.isMaterialSupported() && materialSupported && clipPaint != null) {
            setPaintVibrancy();
            canvas.drawCircle(x, y, radius, clipPaint);
        }

        // With clipThumbRect set, drawEffectLayers skips drawAboveThumb, so it is drawn here after
        // the clip is removed and can cover the thumb area.
        if (clipThumbRect) {
            drawAboveThumb(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws one effect shifted by the start padding. Mode None is the main effect, moved right by
     * a quarter thumb and kept at the top. The other modes are centered on the track with no
     * horizontal shift.
     */
    private void drawEffectLayer(Canvas canvas, LightEffect effect, int mode) {
        if (canvas == null || effect == null || !isEffectEnabled()) return;
        // In mode None the layer is shifted right by a quarter of currentThumbSize and kept at
        // the top. The other modes are centered vertically on the track instead. With height 60
        // and trackHeight 20, offsetY is 20.
        float offsetY = (getHeight() - trackHeight) / 2f;
        float offsetX = currentThumbSize / 4f;
        if (mode == effectModeSecond || mode == effectModeFirst) {
            offsetX = 0;
        } else {
            offsetY = 0;
        }
        int saveCount = canvas.save();
        canvas.translate(getPaddingStart() + offsetX, offsetY);
        effect.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Returns if a release is already running, and cancels a running press. The animator is built
     * once and then reused; its listeners are cleared before each start so they do not build up.
     */
    private void startReleaseAnimation() {
        if (releaseAnimator != null && releaseAnimator.isRunning()) return;
        if (pressAnimator != null && pressAnimator.isRunning()) pressAnimator.cancel();
        if (releaseAnimator == null) {
            releaseAnimator = ValueAnimator.ofFloat(0f, 1f);
            releaseAnimator.setDuration(200L);
            releaseAnimator.setInterpolator(new PathInterpolator(0.25f, 0.45f, 0.30f, 1f));
        }
        // Only the animator's timing drives the effects; its animated value is not read, and each
        // frame simply calls updateEffects.
        if (releaseAnimator == null) return;
        releaseAnimator.removeAllUpdateListeners();
        releaseAnimator.removeAllListeners();
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateEffects();
            }
        };
        // The border light is hidden as soon as the release starts, and the main glow is hidden
        // only when it ends.
        final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateMainEffect(false);
                animateBorderLight(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animateBorderLight(false);
            }
        };
        releaseAnimator.addUpdateListener(updateListener);
        releaseAnimator.addListener(listener);
        releaseAnimator.start();
    }

    /**
     * Scales effectOffsetY linearly with the track height: 0 at minHeightDimen and the full offset
     * at maxHeightDimen. With min 10, max 30, track 20 and offset 6 it gives 0.5 × 6 = 3.
     */
    private float getEffectOffsetY() {
        return (float) (trackHeight - minHeightDimen) / (maxHeightDimen - minHeightDimen) * effectOffsetY;
    }

    /**
     * getTrackWidth(false) is 0 while the start stretch runs; the max keeps any negative width at
     * 0.
     */
    private int getProgressWidth() {
        return Math.max(getTrackWidth(false), 0);
    }

    /**
     * isInit is true only when the thumb effect is first built.
     */
    private float getThumbOffsetY(boolean isInit) {
        // At init the base offset is used. While dragging and not pressed, the active offset
        // applies. Otherwise the base offset is scaled by currentThumbSize / thumbSize, for
        // example 30 / 40 × 8 = 6.
        return isInit ? thumbEffectOffsetY : (((!isPressed() && dragging) ? thumbActiveEffectOffsetY : ((float) currentThumbSize / thumbSize) * thumbEffectOffsetY));
    }

    /**
     * Builds the main glow once, sized to the progress, plus a border effect that starts hidden.
     * touchCenter and thumbPoint are created again on every call, because refreshEffects calls
     * this again.
     */
    private void initMainEffect() {
        if (!isEffectEnabled()) return;
        refreshDimensions();
                float width = getProgressWidth();//基于刻度区域的宽
        float height = trackHeight;//基于刻度区域的高
        if (mainEffect == null) {
            LightEffect effect = LightEffect.create(this, 0).build();
            mainEffect = effect.setGeometry(mainEffectId, width, height,
                            width / 2f,
                            height / 2f + effectOffsetY,//基于刻度区域的坐标

                            width / 2f, height / 2f,
                            maxHeightDimen / 2f, maxHeightDimen / 2f)
                    .setColors(mainEffectId, mainEffectColors, mainEffectAlphas, effectPositions)
                    .setBlur(mainEffectId, effectBlurRadius).setAnimated(false, 1).setDuration(mainEffectId, 300);
        }

        touchCenter = new PointF();
        thumbPoint = new PointF();

        if (borderLightEffect == null) {
            borderLightEffect = LightEffect.create(this, 1)
                    .setLayer().setShadow(2, 1, 0, 0)
                    .setStrokeWidth(borderStrokeWidth).setAdaptive(true).hide();
        }
    }

    /**
     * Builds the thumb ring once, at the thumb center plus the base offsets, and shows it at once.
     * Unlike the main glow, it stays shown rather than following press and release.
     */
    private void initThumbEffect() {
        if (!isEffectEnabled()) return;
        if (thumbEffect == null) {
                        float x = getPaddingStart() + getTrackWidth(true) + thumbEffectOffsetX;
            float y = getHeight() / 2f + getThumbOffsetY(true);
            float radius = thumbSize / 2f * thumbScale;
            LightEffect effect = LightEffect.create(this, 0).build();
            thumbEffect = effect.setRingGeometry(thumbEffectId, thumbSize, thumbSize, radius, x, y)
                    .setColors(thumbEffectId, thumbEffectColors, thumbEffectAlphas, effectPositions)
                    .setBlur(thumbEffectId, thumbEffectBlurRadius).setAnimated(false, 1)
                    .show(thumbEffectId);
        }
    }

    /**
     * A first color of 0 counts as no color. resetEffectColors copies thumbColor here, so a
     * thumbColor of 0 turns off the main glow and the border light.
     */
    private boolean isMainEffectEmpty() {
        return mainEffectColors == null || mainEffectColors.length == 0 || mainEffectColors[0] == 0;
    }

    private boolean isThumbEffectEmpty() {
        return thumbEffectColors == null || thumbEffectColors.length == 0 || thumbEffectColors[0] == 0;
    }

    /**
     * Does nothing unless the material is both supported and turned on, and the disc paint exists.
     */
    private void setPaintVibrancy() {
        // 材质 API 为隐藏 API，通过反射调用，失败时忽略
        if (this.isMaterialSupported() && clipPaint != null && materialSupported) {
            try {
                ReflectUtils.invoke((Object) clipPaint, "setVibrancyEffect", true);
            } catch (Exception e) {
                VLogUtils.e(logTag,"setPaintVibrancyEffect fail");
            }
        }
    }

    /**
     * Cancels a running release, then starts the press only once per gesture. pressAnimating stays
     * true until ACTION_UP or ACTION_CANCEL clears it, so later MOVE events do not restart the
     * press.
     */
    private void startPressAnimation() {
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.cancel();
        }
        if (pressAnimating || (pressAnimator != null && pressAnimator.isRunning())) return;

        if (!isEffectEnabled()) return;

        pressAnimating = true;
        if (pressAnimator == null) {
            pressAnimator = ValueAnimator.ofFloat(0f, 1f);
            pressAnimator.setDuration(200L);
            pressAnimator.setInterpolator(new PathInterpolator(0.25f,0.45f,
                    0.30f, 1f));
        }

        // The animator is reused between gestures, so old listeners are removed before new ones
        // are added.
        if (pressAnimator == null) return;
        pressAnimator.removeAllListeners();
        pressAnimator.removeAllUpdateListeners();

        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateEffects();
            }
        };
        // Showing the main glow and border light at the start makes them appear for the whole
        // press. drawMainEffect and drawBorderLight also require isPressed().
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animateMainEffect(true);
                animateBorderLight(true);
            }
        };
        pressAnimator.addListener(listener);
        pressAnimator.addUpdateListener(updateListener);
        pressAnimator.start();
    }

    /**
     * Empty color sets are skipped so an effect is not recolored with 0.
     */
    private void applyEffectColors() {
        if (mainEffect != null && !isMainEffectEmpty()) {
            mainEffect.setColors(mainEffectId, mainEffectColors, mainEffectAlphas, effectPositions);
        }
        if (thumbEffect != null && !isThumbEffectEmpty()) {
            thumbEffect.setColors(thumbEffectId, thumbEffectColors, thumbEffectAlphas, effectPositions);
        }
    }

    /**
     * Called on every animation frame, MOVE event and thumb change.
     */
    private void updateEffects() {
        updateEffectPositions();
        updateBorderLight();
    }

    // ============================ 核心特效方法 ============================

    private void updateEffectPositions() {
        if (!showEffectColor) return;
        if (mainEffect != null && !isMainEffectEmpty()) {
            float width = getTrackWidth(false) / 2f;
            float height = getHeight() / 2;
            float offsetX = effectOffsetX;
            float offsetY = height + getEffectOffsetY();
            // The main effect width is 0 with no progress, otherwise progress plus half a thumb. A
            // progress width of 100 with currentThumbSize 40 gives 120.
            float targetScale = (getProgressWidth() == 0) ? 0 : getProgressWidth() + currentThumbSize / 2f;//基于刻度区域
            float ratioX = 1.0f;
            float ratioY = 0.8f;
            float anchorX = trackHeight / 2f;
            float anchorY = trackHeight / 2f;
            mainEffect.setPivot(mainEffectId, anchorX, anchorY)//基于刻度区域的锚点坐标
                    .setBlur(mainEffectId, effectBlurRadius)
                    .setTransform(mainEffectId, ratioX * targetScale, ratioY * trackHeight, offsetX + width, offsetY);//基于刻度区域的坐标
        }
        // A currentThumbSize of 0 skips the ring; this also keeps radius from being 0.
        if (thumbEffect != null && currentThumbSize != 0 && !isThumbEffectEmpty()) {
            float thumbSize = currentThumbSize;
            float radius = thumbSize / 2f;
            float x = 0;
            float y = getHeight() / 2f + getThumbOffsetY(false);
            float thumbOffsetX = thumbEffectOffsetX;
            if (!isPressed()) {
                if (dragging) {
                    thumbOffsetX = thumbActiveEffectOffsetX;
                }
            }
            // startStretchDistance is taken off so the ring follows the thumb while the start
            // stretch runs.
            x = getPaddingStart() + thumbPosition + thumbOffsetX - startStretchDistance ;
            // The ring radius is half the current thumb size, times 1.0 while dragging unpressed
            // and times 0.8 otherwise: a thumb of 40 gives 20 or 16. The 0.05 floor keeps it
            // positive.
            float targetScale = (!isPressed() && dragging) ? 1.0f : pressedScale;
            float scale = thumbSize / 2f * targetScale;
            float radiusX = scale;
            radiusX = Math.max(radiusX, 0.05f);
            // While pressed the alphas are left as they were last set; only the unpressed states
            // choose between the drag set and the rest set.
            if (!isPressed()) {
                if (dragging) {
                    thumbEffect.setColors(thumbEffectId, thumbEffectColors, pressedThumbAlphas, effectPositions);
                } else {
                    thumbEffect.setColors(thumbEffectId, thumbEffectColors, thumbEffectAlphas, effectPositions);
                }
            }
            // The larger active blur applies only while dragging and not pressed, the same case
            // that uses the active offsets.
            float blurRadius = (isPressed() || !dragging) ? thumbEffectBlurRadius : thumbActiveEffectBlurRadius;
            thumbEffect.setBlur(thumbEffectId, blurRadius).setTransformAll(thumbEffectId, radius * 2f, radius * 2f, radiusX, x, y);
        }
    }

    /**
     * Stores the new mode and reapplies the material only when the mode actually changed.
     */
    private void checkUiModeChange(Configuration newConfig) {
        if (newConfig == null) return;
        if (uiMode != newConfig.uiMode) {
            uiMode = newConfig.uiMode;
            if (this.isMaterialSupported()) {
                updateMaterial();
            }
        }
    }

    /**
     * Rebuilds state in order: the flags first, because the init methods check isEffectEnabled,
     * then any missing effects, then the colors.
     */
    private void refreshEffects() {
        refreshEffectState();
        initThumbEffect();
        initMainEffect();
        resetEffectColors();
    }

    // ============================ 抽象方法（子类实现） ============================
    protected abstract void drawBelowThumb(Canvas canvas);
    protected abstract void drawAboveThumb(Canvas canvas);

    // 以下为公有方法/重写部分
    @Override
    protected void onThumbChanged(int currentState, Drawable from, float fromAlpha, int duration) {
        super.onThumbChanged(currentState, from, fromAlpha, duration);
        updateEffects();
    }

    @Override
    public void onLayoutChanged(int currentState, int duration, int offset) {
        super.onLayoutChanged(currentState, duration, offset);
        resetEffectColors();
    }


    /**
     * The main glow takes thumbColor and the thumb ring takes paintColor, each as a flat two-stop
     * gradient.
     */
    @Override
    protected void resetEffectColors() {
        if (!isEffectEnabled()) return;
        mainEffectColors[0] = thumbColor;
        mainEffectColors[1] = thumbColor;
        thumbEffectColors[0] = paintColor;
        thumbEffectColors[1] = paintColor;
        applyEffectColors();
    }

    /**
     * Every listed condition must hold; for example a custom thumb, or effects turned off by
     * setShowEffectColor, turns off all the effects.
     */
    @Override
    protected boolean isEffectEnabled() {
        return themeContext != null && !useStateThumbStyle && (!customThumbSet || customThumb == null)
                && vigourStyle && isProgressInThumbCenter && GearUtils.isSupported(themeContext)
                && supportsAmbientLight && showEffectColor && supportsNewAmbientLight;
    }

    /**
     * The glow is drawn only while pressed, even though press and release also show and hide it.
     */
    protected void drawMainEffect(Canvas canvas) {
        // 底部矩形特效
        if (isPressed() && !isMainEffectEmpty()) {
            drawEffectLayer(canvas, mainEffect, effectModeNone);
        }
    }
    /**
     * Needs the press state, the setter flag, a position past the thumb, and both color sets.
     */
    protected void drawBorderLight(Canvas canvas) {
        if(isPressed()&& showBorderLight&& borderLightVisible && !isMainEffectEmpty() && !isThumbEffectEmpty()) {
            drawEffectLayer(canvas, borderLightEffect, effectModeFirst);
        }
    }

    /**
     * While pressed with a shrunken thumb, the ring is skipped unless the start stretch is
     * running. It is drawn without translation because its coordinates already include the
     * padding.
     */
    protected void drawThumbEffect(Canvas canvas) {
        // Thumb椭圆特效
        if (canvas == null || !isEffectEnabled() || isThumbEffectEmpty()) return;
        if (isPressed()) {
            if (!thumbVisible && (!isStretching || !isStartStretch)) return;
        }
        if (thumbEffect != null) thumbEffect.draw(canvas);
    }
    /**
     * Order: thumb ring, main glow, then the subclass's below-thumb drawing, all before the border
     * and above-thumb layers.
     */
    protected void drawEffectLayers(Canvas canvas, boolean clipThumbRect) {
        drawThumbEffect(canvas);
        drawMainEffect(canvas);
        drawBelowThumb(canvas);
        // When the track is at least as tall as the thumb, the border light goes over the
        // above-thumb drawing; otherwise it goes under it.
        final boolean trackHeightGEThumbSize = trackHeight >= currentThumbSize;
        if (trackHeightGEThumbSize) {
            if (!clipThumbRect) drawAboveThumb(canvas);
            drawBorderLight(canvas);
        } else {
            drawBorderLight(canvas);
            if (!clipThumbRect) drawAboveThumb(canvas);
        }
    }

    /**
     * During the start stretch this returns the negative stretch distance at init and 0 otherwise.
     * Otherwise it is the padded width plus the stretch, times the scale, rounded: width 300,
     * padding 20 + 20, stretch 0, scale 0.5 gives 130.
     */
    protected int getTrackWidth(boolean isInit) {
        if (isStretching && isStartStretch) {
            return isInit ? -startStretchDistance : 0;
        }
        return (int) (((getWidth() - getPaddingStart() - getPaddingEnd() + getStretchWidth()) * getScale()) + 0.5f);
    }

    //#region 材质模糊特效 / Thumb背景处理

    protected void updateMaterial() {
        if (!this.isMaterialSupported()) return;
        try {
            materialSupported = (boolean) ReflectUtils.invoke((Object) this, "setMaterial", 0, 3);
        } catch (Exception e) {
            materialSupported = false;
        }

        // 未启用材质时不初始化 clipPaint/clipPath
        if (!materialSupported) return;

        if (clipPaint == null) {
            clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            clipPaint.setStrokeWidth(VResUtils.getDimensionPixelSize(themeContext,R.dimen.torviria_seekbar_clip_circle_stroke_width));
        }
        if (thumbClipPath == null) {
            thumbClipPath = new Path();
        }
        int color = VResUtils.getColor(themeContext,R.color.torviria_seekbar_color_seekbar_thumb_rom13_5);
        clipPaint.setColor(color);
        // Night mode uses a lower saturation than day mode.
        float saturation = nightMode ? 0.2f : 0.3f;
        try {
            ReflectUtils.invoke((Object) this, "setVibrancyEffect", 0, 1);
            ReflectUtils.invoke((Object) this, "setMaterialCustomized", 0.1f, 0.0f, color, saturation, 0, 0, 0.0f, 0, 1.0f, 0);
            ReflectUtils.invoke((Object) this, "setVibrancyEffectOptLevel", 4);
        } catch (Exception e) {
            // If any of the three setup calls fails, the partial material is cleared so none is
            // left half set up.
            clearMaterial();
            materialSupported = false;
            VLogUtils.e(logTag," initBlurMaterial fail");
        }
        VLogUtils.d(logTag,"是否支持材质模糊 isSupport = " + materialSupported);
    }

    /**
     * The material is set up before the effects; each step checks its own support flags.
     */
    protected void initEffects() {
        //初始化材质模糊特效
        updateMaterial();
        initThumbEffect();
        initMainEffect();
    }
    /**
     * The uiMode check against the stored value must come before checkUiModeChange, which
     * overwrites the stored value; in the other order the border colors would never be rebuilt.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        nightModeApplied = false;
        if (uiMode != newConfig.uiMode) initBorderColors();
        refreshEffects();
        this.checkUiModeChange(newConfig);
    }
    /**
     * The canvas night mode is set once after each reset, then drawing goes to drawContent.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!nightModeApplied) {
            VReflectionUtils.setCanvasNightMode(canvas, 0);
            nightModeApplied = true;
        }
        this.drawContent(canvas);
    }

    /**
     * Returns true in every branch, including when effects are off; in that case nothing else is
     * done here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEffectEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A press starts only when the touch lands within one current thumb size of
                    // the thumb.
                    this.updateTouchCenter();
                    int paddingStart = getPaddingStart();
                    int paddingEnd = getPaddingEnd();
                    int width = getWidth() - paddingStart - paddingEnd;
                    // The press starts only when thumbPosition lies within currentThumbSize of
                    // touchDownX. In RTL it is measured from the right padding.
                    if (isLayoutRtl() && mirrorForRtl) {
                        paddingEnd = getPaddingRight();
                        // Mirrored test: with width 200, paddingRight 10 and thumbPosition 50,
                        // this checks touchDownX against 160.
                        if (Math.abs(this.touchDownX - paddingEnd - width + this.thumbPosition) <= currentThumbSize) {
                            this.startPressAnimation();
                        }
                    } else {
                        if (Math.abs(this.touchDownX - getPaddingLeft() - this.thumbPosition) <= currentThumbSize) {
                            this.startPressAnimation();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Any MOVE counts as a drag, even one within the touch slop.
                    this.dragging = true;
                    this.updateTouchCenter();
                    // Moving past the touch slop from touchDownX also starts the press.
                    if (Math.abs(event.getX() - this.touchDownX) > this.touchSlop) {
                        this.startPressAnimation();
                    }
                    // The thumb counts as hidden while currentThumbSize is smaller than
                    // thumbSize.
                    this.thumbVisible = this.currentThumbSize >= this.thumbSize;
                    this.updateEffects();
                    return true;
                case MotionEvent.ACTION_UP:
                // Both cases fall through to default and return true. pressAnimating is cleared
                // after the release starts, so the next ACTION_DOWN can press again.
                case MotionEvent.ACTION_CANCEL:
                    this.dragging = false;
                    this.thumbVisible = true;
                    this.startReleaseAnimation();
                    this.pressAnimating = false;
                default:
                    return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Becoming visible forces the night mode to be applied again. Every visibility change
     * refreshes the effects.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) nightModeApplied = false;
        refreshEffects();
    }

    /**
     * Needs the thumb material setter, vibrancy support, the new ambient light and a supported
     * theme.
     */
    protected boolean isMaterialSupported() {
        return thumbMaterialEnabled && supportsVibrancy && supportsNewAmbientLight && GearUtils.isSupported(themeContext);
    }

    /**
     * Redraws at once, because drawContent reads this flag on every frame.
     */
    public void setClipThumbRect(boolean clipThumbRect) {
        this.clipThumbRect = clipThumbRect;
        invalidate();
    }

    /**
     * No redraw is requested; the new value takes effect on the next updateBorderLight and draw.
     */
    public void setShowBorderLight(boolean show) {
        showBorderLight = show;
    }

    /**
     * Turning it off only changes the flag, which turns isEffectEnabled off and stops the drawing.
     * Turning it on rebuilds any missing effects and the material.
     */
    public void setShowEffectColor(boolean isShowEffectColor) {
        if(showEffectColor == isShowEffectColor){
            return;
        }
        showEffectColor = isShowEffectColor;
        VLogUtils.d(logTag," setShowEffectColor isShowEffectColor:" + isShowEffectColor);
        if (isShowEffectColor) {
            // 重新初始化所有特效
            initEffects();
        }
    }

    /**
     * Material setup runs again on each real change; updateMaterial does nothing unless
     * isMaterialSupported is true.
     */
    public void setShowThumbMaterial(boolean isNeedThumbMaterial) {
        if(thumbMaterialEnabled == isNeedThumbMaterial){
            return;
        }
        thumbMaterialEnabled = isNeedThumbMaterial;
        VLogUtils.d(logTag," setNeedThumbMaterial isSupportVibrancy:" + supportsVibrancy);
        updateMaterial();
    }

    /**
     * A range change can change the colors, so they are reapplied.
     */
    @Override
    public void onRangeChanged(int currentState, int duration, int offset) {
        super.onRangeChanged(currentState, duration, offset);
        resetEffectColors();
    }



    /**
     * Without a progress drawable, the base drawing is skipped even when the effects are off.
     */
    private boolean hasTrack() {
        return getProgressDrawable() != null;
    }

    /** The border's stroke is read again, as a theme or density change may have changed it. */
    private void refreshDimensions() {
        borderStrokeWidth = VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_seekbar_border_inner_stroke_width);
    }
}
