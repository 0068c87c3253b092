/*
 * Wraps its children in a soft shadow by drawing a rounded rectangle with a paint shadow layer
 * into a bitmap and installing that bitmap as the layout's background. Shadow settings come from
 * XML attributes at construction, and the blur radius and offsets also set the padding so children
 * sit inside the shadow margin. Each setter stores its value and calls invalidateShadow, which
 * clears the background and requests a layout; onLayout or onSizeChanged then rebuilds the bitmap
 * at the current size. createShadowBitmap also rebuilds the shared mPath, which onDraw strokes as
 * a thin border, so the border follows the most recent shadow shape.
 */
package com.vivo.penengine.common.view;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.PathUtil;

import java.util.Arrays;

public class BoxShadowLayout extends FrameLayout {
    private static final float DEFAULT_SHADOW_BORDER_SIZE = 0.5f;
    private static final int DEFAULT_BLUR_RADIUS = 2;
    private static final int DEFAULT_SHADOW_RADIUS = 2;
    private static final int DEFAULT_SHADOW_COLOR = 0x22000000;
    private static final int DEFAULT_SHADOW_OFFSET_X = 0;
    private static final int DEFAULT_SHADOW_OFFSET_Y = 0;

    public enum RadiusMode {
        /**
         * NONE(0)
         */
        NONE(0),
        /**
         * LEFT(1)
         */
        LEFT(1),
        /**
         * TOP(2)
         */
        TOP(2),
        /**
         * RIGHT(3)
         */
        RIGHT(3),
        /**
         * BOTTOM(4)
         */
        BOTTOM(4),
        /**
         * ALL(5)
         */
        ALL(5);

        RadiusMode(int value) {
            this.nativeInt = value;
        }

        final int nativeInt;
    }

    /**
     * Corner radius of the shadow rectangle, not its blur; createShadowBitmap receives it as
     * cornerRadius.
     */
    private float mShadowRadius;
    /**
     * Blur of the shadow layer in pixels, and the base of the padding on every side.
     */
    private float mBlurRadius;
    private float mShadowOffsetX;
    private float mShadowOffsetY;
    private RadiusMode mRadiusMode;
    private int mShadowColor;
    private Path mPath;
    /**
     * Size of the drawn shadow rectangle; both start at 0 in initAttributes, so callers must set
     * them before a rebuild or the rectangle has no area.
     */
    public float shadowWidth;
    public float shadowHeight;
    /**
     * When true (the default), every size change with a non-zero size rebuilds the shadow bitmap.
     */
    private boolean mInvalidateShadowOnSizeChanged = true;
    /**
     * Set by invalidateShadow and cleared by whichever of onLayout or onSizeChanged rebuilds
     * first, so one request leads to one rebuild.
     */
    private boolean mForceInvalidateShadow = false;
    private Paint mPaint;
    private int mBorderColor;

    public BoxShadowLayout(Context context) {
        this(context, null);
    }

    public BoxShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setWillNotDraw(false) is needed so the FrameLayout calls onDraw, which strokes the border
     * path.
     */
    public BoxShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        initView(context, attrs);
    }

    /**
     * The bitmap covers the whole view (w by h), while the rectangle inside it is shadowWidth by
     * shadowHeight, placed after the left and top margin that refreshPadding also gives the
     * children.
     */
    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius,
                                      float dx, float dy, int shadowColor, int fillColor) {
        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        VReflectionUtils.setCanvasNightMode(canvas, 0);

        // With blur 6 and offset x 2, the rectangle starts at x = 4, the same as the left padding;
        // a negative result is clamped to 0.
        float shadowLeft = Math.max(0, mBlurRadius - mShadowOffsetX);
        float shadowTop = Math.max(0, mBlurRadius - mShadowOffsetY);

        //draw shadow
        RectF shadowRect = new RectF(shadowLeft, shadowTop, shadowLeft + this.shadowWidth, shadowTop + this.shadowHeight);
        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(fillColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        // Resetting the shared path keeps the border drawn in onDraw to only the latest shape.
        mPath.reset();
        // Eight values as four x/y pairs; a mode that does not set a pair leaves it at 0, a square
        // corner.
        float[] radius = new float[8];

        if (mRadiusMode == RadiusMode.LEFT) {
            // LEFT rounds the second and third pairs (indices 2 to 5).
            for (int i = 2; i < 6; i++) {
                radius[i] = cornerRadius;
            }
        } else if (mRadiusMode == RadiusMode.TOP) {
            for (int i = 4; i < 8; i++) {
                radius[i] = cornerRadius;
            }
        } else if (mRadiusMode == RadiusMode.RIGHT) {
            // RIGHT rounds the first and fourth pairs, the complement of LEFT.
            radius[0] = radius[1] = radius[6] = radius[7] = cornerRadius;
        } else if (mRadiusMode == RadiusMode.BOTTOM) {
            for (int i = 0; i < 4; i++) {
                radius[i] = cornerRadius;
            }
        } else if (mRadiusMode == RadiusMode.NONE) {
            Arrays.fill(radius, cornerRadius);
        }

        PathUtil.addRoundRect(mPath, shadowRect, radius, Path.Direction.CCW);
        canvas.drawPath(mPath, shadowPaint);

        return output;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attribute dimensions come back in pixels; each default is a dp constant converted with
        // dp2px.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.BoxShadowLayout);
        try {
            mShadowRadius = attr.getDimension(R.styleable.BoxShadowLayout_shadow_radius, DisplayUtil.dp2px(context, DEFAULT_SHADOW_RADIUS));
            mBlurRadius = attr.getDimension(R.styleable.BoxShadowLayout_blur_radius, DisplayUtil.dp2px(context, DEFAULT_BLUR_RADIUS));
            mShadowOffsetX = attr.getDimension(R.styleable.BoxShadowLayout_shadow_offset_x, DisplayUtil.dp2px(context, DEFAULT_SHADOW_OFFSET_X));
            mShadowOffsetY = attr.getDimension(R.styleable.BoxShadowLayout_shadow_offset_y, DisplayUtil.dp2px(context, DEFAULT_SHADOW_OFFSET_Y));
            mShadowColor = attr.getColor(R.styleable.BoxShadowLayout_shadow_color, DEFAULT_SHADOW_COLOR);
            int nativeInt = attr.getInt(R.styleable.BoxShadowLayout_radius_mode, RadiusMode.NONE.nativeInt);
            if (nativeInt == RadiusMode.LEFT.nativeInt) {
                this.mRadiusMode = RadiusMode.LEFT;
            } else if (nativeInt == RadiusMode.RIGHT.nativeInt) {
                this.mRadiusMode = RadiusMode.RIGHT;
            } else if (nativeInt == RadiusMode.TOP.nativeInt) {
                this.mRadiusMode = RadiusMode.TOP;
            } else if (nativeInt == RadiusMode.BOTTOM.nativeInt) {
                this.mRadiusMode = RadiusMode.BOTTOM;
            } else if (nativeInt == RadiusMode.NONE.nativeInt) {
                this.mRadiusMode = RadiusMode.NONE;
            } else {
                // Any mode value from XML other than 0 to 4 is treated as ALL.
                this.mRadiusMode = RadiusMode.ALL;
            }
            shadowWidth = 0;
            shadowHeight = 0;
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            attr.recycle();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        // Attributes must be read before refreshPadding, which uses the blur and offsets.
        initAttributes(context, attrs);
        refreshPadding();

        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true); //消除锯齿
        mPaint.setDither(true); //防抖动
        mPaint.setStyle(Paint.Style.STROKE); //设置画笔的样式,描边
        // The border is 0.5dp wide and white until setBorderColor changes it.
        mPaint.setStrokeWidth(DisplayUtil.dp2px(getContext(), DEFAULT_SHADOW_BORDER_SIZE)); //设置画笔的宽度
        mPaint.setColor(Color.WHITE); //设置画笔的颜色
    }

    /**
     * Shifts the content opposite to the shadow offset: blur 6 and offset x 2 give left padding 4
     * and right padding 8, with fractions truncated by the int cast. Only initView calls this, so
     * later setters do not change the padding.
     */
    private void refreshPadding() {
        setPadding(
                (int) (mBlurRadius - mShadowOffsetX),
                (int) (mBlurRadius - mShadowOffsetY),
                (int) (mBlurRadius + mShadowOffsetX),
                (int) (mBlurRadius + mShadowOffsetY));
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(int w, int h) {
        // Passes mShadowRadius as the corner radius and mBlurRadius as the shadow-layer blur, with
        // a transparent fill.
        Bitmap bitmap = createShadowBitmap(
                w, h, mShadowRadius, mBlurRadius, mShadowOffsetX, mShadowOffsetY,
                mShadowColor, Color.TRANSPARENT);

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        setBackground(drawable);
    }

    public float getBlurRadius() {
        return mBlurRadius;
    }

    public RadiusMode getRadiusMode() {
        return mRadiusMode;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public float getShadowOffsetX() {
        return mShadowOffsetX;
    }

    public float getShadowOffsetY() {
        return mShadowOffsetY;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    /**
     * Clearing the background lets onSizeChanged treat it as missing, and requestLayout makes
     * onLayout rebuild it from the new bounds even when the size is unchanged.
     */
    public void invalidateShadow() {
        mForceInvalidateShadow = true;
        setBackground(null);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes the path built by the last createShadowBitmap call; before the first rebuild the
        // path is empty and nothing is drawn.
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mForceInvalidateShadow) {
            mForceInvalidateShadow = false;
            // The bitmap takes the view's full size from its layout bounds.
            setBackgroundCompat(right - left, bottom - top);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero or negative sizes are skipped because Bitmap.createBitmap rejects them. Otherwise a
        // rebuild happens when no background exists, on every resize while the flag is on, or when
        // one is forced.
        if (w > 0 && h > 0 && (getBackground() == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow)) {
            mForceInvalidateShadow = false;
            setBackgroundCompat(w, h);
        }
    }

    public void setBlurRadius(float dp) {
        // Stored unchanged beside the pixel values read from attributes.
        mBlurRadius = dp;
        invalidateShadow();
    }

    public void setBorderColor(int color) {
        // mBorderColor starts at 0, so a first call with 0 returns here and the border stays
        // white.
        if (this.mBorderColor == color) {
            return;
        }
        this.mBorderColor = color;
        mPaint.setColor(mBorderColor);
        invalidate();
    }

    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    public void setRadiusMode(RadiusMode mode) {
        if (this.mRadiusMode == mode) {
            return;
        }
        mRadiusMode = mode;
        invalidateShadow();
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        invalidateShadow();
    }

    public void setShadowOffset(float dx, float dy) {
        mShadowOffsetX = dx;
        mShadowOffsetY = dy;
        invalidateShadow();
    }

    public void setShadowRadius(float radius) {
        mShadowRadius = radius;
        invalidateShadow();
    }
}
