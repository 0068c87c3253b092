/*
 * Draws a FrameLayout with a blurred drop shadow and a rounded background, both baked into one
 * bitmap that becomes the view's background, plus a thin border painted in onDraw. The constructor
 * pads the view by blur radius plus offset on each axis so content stays inside the area without
 * shadow. Setters that affect the bitmap call resetShadow, which clears the background, flags a
 * rebuild and requests layout; onLayout or onSizeChanged then calls updateShadowBackground once
 * the size is positive. createShadowBitmap leaves shadowPath holding the background outline, which
 * onDraw strokes with borderPaint, so the border appears only after a bitmap has been built.
 */
package com.vivo.doodle.common.view;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.penengine.R;

import java.util.Arrays;

import util.DensityUtils;

/**
 * ShadowLayout，支持描边
 */
public class ShadowLayout extends FrameLayout {


    /**
     * 圆角模式，决定哪些角为圆角
     */
    public enum RadiusMode {
        /**
         * Values match the radius_mode attribute integers read in the constructor;
         * createShadowBitmap turns each into the set of corners that get shadowRadius.
         */
        NONE(0x0), LEFT(0x1), TOP(0x2), RIGHT(0x3), BOTTOM(0x4);

        final int value;

        RadiusMode(int value) {
            this.value = value;
        }
    }

    /**
     * Corner radius of both the shadow shape and the background shape.
     */
    private float shadowRadius;
    private float blurRadius;
    private float offsetY;
    private float offsetX;
    private int shadowColor;
    private int bgColor;
    private int borderColor = Color.WHITE;
    private RadiusMode radiusMode;
    private Path shadowPath;
    private Paint borderPaint;
    /**
     * When false, a size change rebuilds the bitmap only if no background is set or a rebuild is
     * pending.
     */
    private boolean invalidateOnSizeChanged = true;
    /**
     * Set by resetShadow and cleared by whichever of onLayout or onSizeChanged rebuilds first, so
     * one request leads to one build.
     */
    private boolean pendingRebuild = false;
    /**
     * Area inside the padding, refreshed on each size change; getTouchableRect returns this same
     * instance.
     */
    private Rect touchableRect = new Rect();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ShadowLayout);
        try {
            shadowRadius = typedArray.getDimension(
                    R.styleable.ShadowLayout_shadow_radius, DensityUtils.dpToPx(context, 2f));
            blurRadius = typedArray.getDimension(
                    R.styleable.ShadowLayout_blur_radius, DensityUtils.dpToPx(context, 2f));
            offsetX = typedArray.getDimension(
                    R.styleable.ShadowLayout_shadow_offset_x, DensityUtils.dpToPx(context, 0f));
            offsetY = typedArray.getDimension(
                    R.styleable.ShadowLayout_shadow_offset_y, DensityUtils.dpToPx(context, 0f));
            shadowColor = typedArray.getColor(
                    R.styleable.ShadowLayout_shadow_color, 0x22000000);
            bgColor = typedArray.getColor(
                    R.styleable.ShadowLayout_bg_color, Color.WHITE);

            // An integer matching no mode leaves radiusMode null, and createShadowBitmap then
            // rounds no corner.
            int radiusMode = typedArray.getInt(R.styleable.ShadowLayout_radius_mode,
                    RadiusMode.NONE.value);
            if (radiusMode == RadiusMode.TOP.value) {
                this.radiusMode = RadiusMode.TOP;
            } else if (radiusMode == RadiusMode.RIGHT.value) {
                this.radiusMode = RadiusMode.RIGHT;
            } else if (radiusMode == RadiusMode.LEFT.value) {
                this.radiusMode = RadiusMode.LEFT;
            } else if (radiusMode == RadiusMode.BOTTOM.value) {
                this.radiusMode = RadiusMode.BOTTOM;
            } else if (radiusMode == RadiusMode.NONE.value) {
                this.radiusMode = RadiusMode.NONE;
            }
        } finally {
            typedArray.recycle();
        }

        //为阴影留出来的边距
        int spaceX = (int) (blurRadius + Math.abs(offsetX));
        int spaceY = (int) (blurRadius + Math.abs(offsetY));
        this.setPadding(spaceX, spaceY, spaceX, spaceY);
        shadowPath = new Path();

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border stroke is 0.5 dp wide; its color starts white and changes only through
        // setBorderColor.
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 0.5f));
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * 创建阴影bitmap
     */
    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight,
                                      float shadowRadius, float blurRadius, float offsetX, float offsetY,
                                      int shadowColor) {
        //声明一个shadowWidth x shadowHeight的bitmap，用于放置shadow和背景
        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(output);
        VReflectionUtils.setCanvasNightMode(shadowCanvas, 0);
        //描述阴影的rect
        final RectF shadowRectF = new RectF(
                blurRadius,
                blurRadius,
                shadowWidth - blurRadius,
                shadowHeight - blurRadius);

        // Either sign shrinks the rect by the offset's magnitude at both ends, so the shape stays
        // centred. Height 100, blur 4 and offsetY -3 give top 7 and bottom 93; the shadow layer
        // then shifts the blur by the signed offset.
        if (offsetY > 0) {
            shadowRectF.top += offsetY;
            shadowRectF.bottom -= offsetY;
        } else if (offsetY < 0) {
            shadowRectF.top += Math.abs(offsetY);
            shadowRectF.bottom -= Math.abs(offsetY);
        }

        if (offsetX > 0) {
            shadowRectF.left += offsetX;
            shadowRectF.right -= offsetX;
        } else if (offsetX < 0) {
            shadowRectF.left += Math.abs(offsetX);
            shadowRectF.right -= Math.abs(offsetX);
        }

        // The fill is transparent, so the first draw shows only the shadow layer's blur.
        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(blurRadius, offsetX, offsetY, shadowColor);

        shadowPath.reset();
        float[] outerLiner = new float[8];

        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. LEFT
        // fills indices 2 to 5, rounding top-right and bottom-right; TOP rounds bottom-right and
        // bottom-left; RIGHT rounds top-left and bottom-left; BOTTOM rounds top-left and
        // top-right; NONE rounds every corner.
        if (radiusMode == RadiusMode.LEFT) {
            for (int i = 2; i < 6; i++) {
                outerLiner[i] = shadowRadius;
            }
        } else if (radiusMode == RadiusMode.TOP) {
            for (int i = 4; i < 8; i++) {
                outerLiner[i] = shadowRadius;
            }
        } else if (radiusMode == RadiusMode.RIGHT) {
            outerLiner[0] = shadowRadius;
            outerLiner[1] = shadowRadius;
            outerLiner[6] = shadowRadius;
            outerLiner[7] = shadowRadius;
        } else if (radiusMode == RadiusMode.BOTTOM) {
            for (int i = 0; i < 4; i++) {
                outerLiner[i] = shadowRadius;
            }
        } else if (radiusMode == RadiusMode.NONE) {
            Arrays.fill(outerLiner, shadowRadius);
        }
        shadowPath.addRoundRect(shadowRectF, outerLiner, Path.Direction.CCW);

        shadowCanvas.drawPath(shadowPath, shadowPaint);
        // Removing the shadow and switching to bgColor makes the second draw paint a solid
        // background over the inner part of the shadow.
        shadowPaint.clearShadowLayer();
        shadowPaint.setColor(bgColor);

        // 创建背景 RectF（可以看到的背景区域，用于剔除阴影）
        final RectF rectF = new RectF(
                this.getPaddingLeft(),           // 左侧去掉阴影边距
                this.getPaddingTop(),            // 上方去掉阴影边距
                this.getWidth() - this.getPaddingRight(),    // 右侧去掉阴影边距
                this.getHeight() - this.getPaddingBottom()); // 下方去掉阴影边距

        // The background rect is the padded content area taken from getWidth and getHeight rather
        // than from the bitmap size passed in. shadowPath keeps this outline after return, and
        // onDraw strokes it as the border.
        shadowPath.reset();
        shadowPath.addRoundRect(rectF, outerLiner, Path.Direction.CCW);
        shadowCanvas.drawPath(shadowPath, shadowPaint);    // 绘制主背景区域

        return output;
    }

    /**
     * 重新设置阴影
     */
    private void resetShadow() {
        pendingRebuild = true;
        // Dropping the background also makes the null check in onSizeChanged true, and
        // requestLayout leads to onLayout, where the pending rebuild runs.
        setBackground(null);
        requestLayout();
        invalidate();

    }

    /**
     * 更新阴影背景
     */
    private void updateShadowBackground(int width, int height) {
        // Allocates a new full-size ARGB_8888 bitmap on every call.
        Bitmap shadowBitmap = createShadowBitmap(
                width, height,
                shadowRadius, blurRadius, offsetX, offsetY, shadowColor);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), shadowBitmap);
        setBackground(drawable);
    }

    /**
     * 描边设置颜色
     *
     * @param borderColor 颜色
     */
    public void setBorderColor(int borderColor) {
        // The border is drawn live in onDraw rather than baked into the bitmap, so a color change
        // only needs a repaint.
        if (this.borderColor == borderColor) return;
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * 设置背景颜色
     *
     * @param bgColor 颜色
     */
    public void setBgColor(int bgColor) {
        // The background color is baked into the bitmap, so a change needs a rebuild; an equal
        // color returns early.
        if (this.bgColor == bgColor) return;
        this.bgColor = bgColor;
        resetShadow();
    }

    /**
     * 模糊半径
     */
    public void setBlurRadius(float blurRadius) {
        // Only the bitmap is rebuilt; the padding set in the constructor is left as it is.
        this.blurRadius = blurRadius;
        resetShadow();
    }

    /**
     * 获取模糊半径
     *
     * @return 半径
     */
    public float getBlurRadius() {
        return blurRadius;
    }

    /**
     * 视图大小变化时是否无效化阴影
     */
    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        this.invalidateOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    /**
     * 设置是否夜间模式
     */
    public void setIsNightMode(boolean isNightMode) {
        // Goes through setBgColor and setBorderColor, so an unchanged color triggers no rebuild or
        // repaint.
        int bgColor = getResources().getColor(isNightMode ? R.color.shadow_bg_night_color : R.color.shadow_bg_color);
        int borderColor = getResources().getColor(isNightMode ? R.color.shadow_border_night_color : R.color.shadow_border_color);
        setBgColor(bgColor);
        setBorderColor(borderColor);
    }

    /**
     * 设置圆角模式
     */
    public void setRadiusMode(RadiusMode radiusMode) {
        if (this.radiusMode == radiusMode) return;
        this.radiusMode = radiusMode;
        resetShadow();
    }

    /**
     * 获取圆角模式
     */
    public RadiusMode getRadiusMode() {
        return radiusMode;
    }

    /**
     * 设置阴影颜色
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        resetShadow();
    }

    /**
     * 获取阴影颜色
     */
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * 设置阴影半径
     */
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        resetShadow();
    }

    /**
     * 获取阴影半径
     */
    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * 获取可触边界
     */
    public Rect getTouchableRect() {
        return touchableRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first bitmap build shadowPath is empty, so nothing is stroked.
        canvas.drawPath(shadowPath, borderPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Needs both a pending request and a positive size; a zero-size pass keeps the flag for a
        // later layout.
        if (pendingRebuild && right - left > 0 && bottom - top > 0) {
            pendingRebuild = false;
            updateShadowBackground(right - left, bottom - top);
        }
    }

    /**
     * 视图尺寸变化回调
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the start and top padding on all sides, matching the symmetric padding the
        // constructor sets.
        touchableRect.set(getPaddingStart(), getPaddingTop(), getWidth() - getPaddingStart(), getHeight() - getPaddingTop());
        // Rebuilds for any positive size when there is no background, a pending request, or
        // invalidateOnSizeChanged is set; with that flag false and a bitmap already in place, a
        // resize keeps the old bitmap.
        boolean shouldUpdate = w > 0 && h > 0 &&
                (getBackground() == null || invalidateOnSizeChanged || pendingRebuild);

        if (shouldUpdate) {
            pendingRebuild = false;
            updateShadowBackground(w, h);
        }
    }
}
