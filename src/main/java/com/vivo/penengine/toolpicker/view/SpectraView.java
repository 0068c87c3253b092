/*
 * Shows the ic_spectra image scaled into the view with rounded corners and lets the user pick a
 * color from it with a circular selector. Positions keep a margin m = mSelectCircleRadius +
 * mSelectCircleShadowBlurRadius on each side, and the image fills the area inside it.
 * onSizeChanged builds the scaled bitmap and shader. Touch or choosePixelColor moves the selector
 * in view coordinates held in mCurrentX and mCurrentY, and onDraw samples the bitmap under it,
 * draws it and reports that color. A relative selection requested before the bitmap exists waits
 * in mPendingX and mPendingY.
 */
package com.vivo.penengine.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.DisplayUtil;

/**
 * 光谱视图控件，支持光谱的选择。
 * 光谱外观：圆角的光谱图，支持在光谱上触摸点选颜色。
 */
public class SpectraView extends View {

    /**
     * 默认的圆角半径
     */
    private static final int DEFAULT_CORNER_RADIUS = 8;

    /**
     * 默认的选择光标的半径
     */
    private static final int DEFAULT_SELECT_CIRCLE_RADIUS = 8;

    /**
     * 默认的选择光标的圆描边颜色
     */
    private static final int DEFAULT_SELECT_CIRCLE_BORDER_COLOR = 0xFFFFFFFF;

    /**
     * 默认的选择光标的圆偏移量
     */
    private static final int DEFAULT_SELECT_CIRCLE_OFFSET = 1;

    /**
     * 选择光标的阴影颜色
     */
    private static final int DEFAULT_SELECT_CIRCLE_SHADOW_COLOR = Color.argb(0.2f, 0.0f, 0.0f, 0.0f);

    /**
     * 选择光标的阴影模糊半径
     */
    private static final int DEFAULT_SELECT_CIRCLE_SHADOW_BLUR_RADIUS = 4;

    /**
     * 圆角半径
     */
    private float mCornerRadius;

    /**
     * 选择光标的半径
     */
    private float mSelectCircleRadius;

    /**
     * 选择光标的圆描边颜色
     */
    private int mSelectCircleBorderColor;

    /**
     * 选择光标的圆偏移量
     */
    private float mSelectCircleOffset;

    /**
     * 选择光标的阴影颜色
     */
    private int mSelectCircleShadowColor;

    /**
     * 选择光标的阴影模糊半径
     */
    private float mSelectCircleShadowBlurRadius;

    /**
     * 光谱的BitMap
     */
    private Bitmap mBitmap;

    /**
     * 光谱的BitMapShader
     */
    private BitmapShader mBitmapShader;

    /**
     * 绘制的Paint
     */
    private Paint mPaint;

    /**
     * 用于绘制的Rect
     */
    private RectF mRect;

    /**
     * 实时更新当前选择的点X轴坐标（越界取壁值）
     */
    private float mCurrentX = -1.0f;

    /**
     * 实时更新当前选择的点Y轴坐标（越界取壁值）
     */
    private float mCurrentY = -1.0f;

    /**
     * A fraction chosen before the bitmap exists, applied by onSizeChanged; NaN when none waits.
     */
    private float mPendingX = Float.NaN;
    /**
     * This value is read only when mPendingX is not NaN, which acts as the flag for both
     * coordinates.
     */
    private float mPendingY;

    /**
     * 颜色选择回调
     */
    private OnColorSelectCallback mCallback;

    public SpectraView(Context context) {
        this(context, null);
    }

    public SpectraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRect = new RectF();
        init(context, attrs);
    }

    /**
     * One paint draws the spectrum, the border circle and the colored circle, and onDraw resets
     * its shader, color and shadow for each of them.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpectraView);
        mCornerRadius = array.getDimension(
                R.styleable.SpectraView_spectra_corner_radius,
                DisplayUtil.dp2px(context, DEFAULT_CORNER_RADIUS));
        mSelectCircleRadius = array.getDimension(
                R.styleable.SpectraView_select_circle_radius,
                DisplayUtil.dp2px(context, DEFAULT_SELECT_CIRCLE_RADIUS));
        mSelectCircleBorderColor = array.getColor(
                R.styleable.SpectraView_select_circle_border_color,
                DEFAULT_SELECT_CIRCLE_BORDER_COLOR);
        mSelectCircleOffset = array.getDimension(
                R.styleable.SpectraView_select_circle_offset,
                DisplayUtil.dp2px(context, DEFAULT_SELECT_CIRCLE_OFFSET));
        mSelectCircleShadowColor = array.getColor(R.styleable.SpectraView_select_circle_shadow_color,
                DEFAULT_SELECT_CIRCLE_SHADOW_COLOR);
        mSelectCircleShadowBlurRadius = array.getDimension(
                R.styleable.SpectraView_select_circle_shadow_blur_radius,
                DisplayUtil.dp2px(context, DEFAULT_SELECT_CIRCLE_SHADOW_BLUR_RADIUS));
        array.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 选择该相对坐标所在处的颜色
     *
     * @param relativeX 选择的颜色的相对X轴坐标(0-1)
     * @param relativeY 选择的颜色的相对Y轴坐标(0-1)
     */
    public void choosePixelColor(float relativeX, float relativeY) {
        // Without a bitmap there is no size to scale by. The mapping is posted to run later and
        // reads mBitmap at that time; if it is still missing, onSizeChanged applies it.
        if (mBitmap == null) {
            post(() -> {
                if (mBitmap == null) {
                    // A later call made before layout overwrites this pair, so only the last
                    // request is replayed.
                    mPendingX = relativeX;
                    mPendingY = relativeY;
                    return;
                }
                mCurrentX = relativeX * mBitmap.getWidth() + mSelectCircleRadius +
                        mSelectCircleShadowBlurRadius;
                mCurrentY = relativeY * mBitmap.getHeight() + mSelectCircleRadius +
                        mSelectCircleShadowBlurRadius;
                invalidate();
            });
        } else {
            // Relative values map into view coordinates by scaling by the bitmap size and adding
            // the margin m. With m = 36 and a 228 px wide bitmap, relativeX 0.5 gives 0.5 * 228 +
            // 36 = 150.
            mCurrentX = relativeX * mBitmap.getWidth() + mSelectCircleRadius
                    + mSelectCircleShadowBlurRadius;
            mCurrentY = relativeY * mBitmap.getHeight() + mSelectCircleRadius
                    + mSelectCircleShadowBlurRadius;
            invalidate();
        }
    }

    /**
     * 获取当前选择的X轴相对坐标
     */
    public float getCurrentPixelX() {
        // Inverts the mapping in choosePixelColor. For a selector at the right clamp edge of a 300
        // px view with m = 36, this gives (264 - 36) / 228 = 1.
        return (mCurrentX - mSelectCircleRadius - mSelectCircleShadowBlurRadius) / mBitmap.getWidth();
    }

    /**
     * 获取当前选择的Y轴相对坐标
     */
    public float getCurrentPixelY() {
        return (mCurrentY - mSelectCircleRadius - mSelectCircleShadowBlurRadius) / mBitmap.getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shadow layer set for the colored circle on the previous draw is cleared here;
        // otherwise the spectrum would be drawn with it.
        mPaint.clearShadowLayer();
        canvas.save();
        // mRect starts at 0,0, so translating by m on both axes places the spectrum inside the
        // margins. The shader is sampled in the same translated space, so the bitmap origin lines
        // up with the rectangle's corner.
        canvas.translate(mSelectCircleRadius + mSelectCircleShadowBlurRadius,
                mSelectCircleRadius + mSelectCircleShadowBlurRadius);
        mPaint.setXfermode(null);
        mPaint.setShader(mBitmapShader);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        canvas.restore();
        // The shader is dropped so the circles below are filled with plain colors.
        mPaint.setShader(null);

        // -1 is the no-selection marker, set by the field initializers and by resetColor. Touch
        // positions are clamped into the margins instead.
        if (mCurrentX != -1) {
            // The border circle is drawn at full radius with no shadow. The colored circle is
            // smaller by mSelectCircleOffset, which leaves a ring of that width in the border
            // color.
            mPaint.setColor(mSelectCircleBorderColor);
            canvas.drawCircle(mCurrentX, mCurrentY, mSelectCircleRadius, mPaint);

            // View coordinates go back to bitmap pixels by removing m and truncating. The result
            // is clamped to 0..width-1 because Bitmap.getPixel throws outside the bitmap. A
            // selector at the right edge maps to 264 - 36 = 228, which becomes 227.
            int pixelX = (int) (mCurrentX - mSelectCircleRadius - mSelectCircleShadowBlurRadius);
            if (pixelX < 0) {
                pixelX = 0;
            } else if (pixelX >= mBitmap.getWidth()) {
                pixelX = mBitmap.getWidth() - 1;
            }

            int pixelY = (int) (mCurrentY - mSelectCircleRadius - mSelectCircleShadowBlurRadius);
            if (pixelY < 0) {
                pixelY = 0;
            } else if (pixelY >= mBitmap.getHeight()) {
                pixelY = mBitmap.getHeight() - 1;
            }

            int pixelColor = mBitmap.getPixel(pixelX, pixelY);
            mPaint.setColor(pixelColor);
            // Only the colored circle carries the shadow, and its blur radius is part of the
            // margin m.
            mPaint.setShadowLayer(mSelectCircleShadowBlurRadius, 0,
                    0, mSelectCircleShadowColor);
            canvas.drawCircle(mCurrentX, mCurrentY, mSelectCircleRadius - mSelectCircleOffset, mPaint);

            // The callback runs from onDraw, so it fires on every redraw while a selection exists,
            // not only when the selector moves.
            if (mCallback != null) {
                mCallback.onColorSelect(pixelColor);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The drawable is decoded again on each size change and scaled toward the view size minus
        // 2m on each axis. A 300 x 200 view with m = 36 asks for 228 x 128.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_spectra);

        float scaleWidth = (w - (mSelectCircleRadius + mSelectCircleShadowBlurRadius) * 2) * 1f /
                bitmap.getWidth();
        float scaleHeight = (h - (mSelectCircleRadius + mSelectCircleShadowBlurRadius) * 2) * 1f /
                bitmap.getHeight();
        mBitmap = BitmapUtil.scaleBitmap(bitmap, scaleWidth, scaleHeight);
        // If scaleBitmap returns the same object, that object is now mBitmap and must stay alive,
        // so only a separate source bitmap is recycled.
        if (!bitmap.equals(mBitmap)) {
            bitmap.recycle();
        }

        // mRect covers the same area as the scaled bitmap, placed at the origin and shifted by the
        // translate in onDraw.
        mRect.set(0, 0, w - (mSelectCircleRadius + mSelectCircleShadowBlurRadius) * 2,
                h - (mSelectCircleRadius + mSelectCircleShadowBlurRadius) * 2);
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        // The bitmap now exists, so this call takes the immediate branch. Clearing mPendingX
        // afterwards keeps a later size change from replaying it.
        if (!Float.isNaN(mPendingX)) {
            choosePixelColor(mPendingX, mPendingY);
            mPendingX = Float.NaN;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Every touch event, including the first down, moves the selector, clamped into m..width-m
        // and m..height-m. For example, with width 300 and m = 36, x = 10 becomes 36 and x = 290
        // becomes 264.
        if (x < mSelectCircleRadius + mSelectCircleShadowBlurRadius) {
            x = mSelectCircleRadius + mSelectCircleShadowBlurRadius;
        } else if (x > getWidth() - mSelectCircleRadius - mSelectCircleShadowBlurRadius) {
            x = getWidth() - mSelectCircleRadius - mSelectCircleShadowBlurRadius;
        }
        if (y < mSelectCircleRadius + mSelectCircleShadowBlurRadius) {
            y = mSelectCircleRadius + mSelectCircleShadowBlurRadius;
        } else if (y > getHeight() - mSelectCircleRadius - mSelectCircleShadowBlurRadius) {
            y = getHeight() - mSelectCircleRadius - mSelectCircleShadowBlurRadius;
        }
        mCurrentX = x;
        mCurrentY = y;
        invalidate();

        // Returning true consumes the down event, so the view keeps receiving the moves of the
        // same gesture.
        return true;
    }

    public void resetColor() {
        // Clearing the pending pair stops a selection requested before layout from reappearing on
        // the next size change. Setting -1 hides the selector and stops the callbacks.
        mPendingX = Float.NaN;
        mCurrentX = -1.0f;
        mCurrentY = -1.0f;
        invalidate();
    }

    /**
     * 设置颜色选择回调
     *
     * @param callback the callback
     */
    public void setOnColorSelectCallback(OnColorSelectCallback callback) {
        mCallback = callback;
    }

    /**
     * 颜色选择回调的接口
     */
    public interface OnColorSelectCallback {

        /**
         * 颜色选择回调
         *
         * @param color 选择到的色值
         */
        void onColorSelect(int color);
    }
}
