/*
 * A color picker that draws a spectrum bitmap as a rounded rectangle inset by a margin m =
 * selectCircleRadius + shadowBlurRadius on every side, leaving room for the selection circle and
 * its shadow. The selection lives in circleX/circleY in view coordinates, with -1 meaning none.
 * Touches set it directly, clamped to the spectrum. selectAtFraction takes fractions of the bitmap
 * size and, if the bitmap does not exist yet, defers them through post and the pending fields
 * until onSizeChanged builds it. Each onDraw samples the bitmap pixel under the circle, fills the
 * circle with it and reports it to the callback.
 */
package com.vivo.doodle.toolpicker.view;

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
import util.DensityUtils;

public class SpectraView extends View {
    /**
     * Black at 20% alpha.
     */
    private static final int DEFAULT_SHADOW_COLOR = Color.argb(0.2f, 0f, 0f, 0f);
    private Paint paint;

    /**
     * The spectrum scaled to the drawable area; null until the first onSizeChanged. Both the
     * shader and the pixel sampling use it.
     */
    private Bitmap bitmap;
    private BitmapShader shader;

    /** 圆角大小 */
    private float spectraCornerRadius;
    /** 选择圆圈半径 */
    private float selectCircleRadius;
    /** 被选中的圆圈偏移距离 */
    private float selectCircleOffset;
    /** 选择圆圈边框颜色 */
    private int selectCircleBorderColor;
    /** 选中圈底部阴影的颜色。 */
    private int shadowColor;
    /** 阴影半径。 */
    private float shadowBlurRadius;

    // 选择圆圈圆心的 x 坐标
    private float circleX;
    // 选择圆圈圆心的 y 坐标
    private float circleY;

    /**
     * Spectrum bounds with the origin at the margin corner, since onDraw translates by m before
     * drawing it.
     */
    private RectF rect;

    // Fraction kept until onSizeChanged creates the bitmap; NaN when nothing is waiting.
    private float pendingPixelX = Float.NaN;
    private float pendingPixelY = Float.NaN;

    private ColorSelectCallback colorSelectCallback;

    public interface ColorSelectCallback {
        void onColorSelect(int selectColor);
    }

    public SpectraView(Context context) {
        this(context, null);
    }

    public SpectraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // -1 marks "no selection"; onDraw tests circleX against it.
        circleX = -1;
        circleY = -1;
        rect = new RectF();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpectraView);

        spectraCornerRadius = a.getDimension(R.styleable.SpectraView_spectra_corner_radius, DensityUtils.dpToPx(context, 8f));
        selectCircleRadius = a.getDimension(R.styleable.SpectraView_select_circle_radius, DensityUtils.dpToPx(context, 8f));
        selectCircleBorderColor = a.getColor(R.styleable.SpectraView_select_circle_border_color, Color.WHITE);
        selectCircleOffset = a.getDimension(R.styleable.SpectraView_select_circle_offset, DensityUtils.dpToPx(context, 1f));
        shadowColor = a.getColor(R.styleable.SpectraView_select_circle_shadow_color, DEFAULT_SHADOW_COLOR);
        shadowBlurRadius = a.getDimension(R.styleable.SpectraView_select_circle_shadow_blur_radius, DensityUtils.dpToPx(context, 4f));

        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /** 设置选择圆圈的位置，并刷新 */
    private void setCirclePosition(float pixelX, float pixelY) {
        if (bitmap == null) {
            pendingPixelX = pixelX;
            pendingPixelY = pixelY;
            return;
        }
        // Fraction to view coordinate: with bitmap width 200 and m = 12, pixelX 0.5 gives 100 + 12
        // = 112.
        circleX = pixelX * bitmap.getWidth() + selectCircleRadius + shadowBlurRadius;
        circleY = pixelY * bitmap.getHeight() + selectCircleRadius + shadowBlurRadius;
        invalidate();
    }

    public final void clearSelection() {
        // onSizeChanged checks only pendingPixelX, so clearing it cancels a stored fraction.
        pendingPixelX = Float.NaN;
        circleX = -1;
        circleY = -1;
        invalidate();
    }

    /**
     * Fractions are not clamped, so values outside 0..1 place the circle outside the spectrum.
     * onDraw still clamps the sampled pixel.
     */
    public final void selectAtFraction(float pixelX, float pixelY) {
        if (bitmap == null) {
            // Before onSizeChanged there is no bitmap, so the call is posted. If the bitmap is
            // still missing then, setCirclePosition keeps the fraction for onSizeChanged.
            post(() -> setCirclePosition(pixelX, pixelY));
        } else {
            circleX = (pixelX * bitmap.getWidth() + selectCircleRadius + shadowBlurRadius);
            circleY = (pixelY * bitmap.getHeight() + selectCircleRadius + shadowBlurRadius);
            invalidate();
        }
    }

    public float getCurrentPixelX() {
        // Inverse of the mapping in selectAtFraction: circleX 112 with m = 12 and width 200 gives
        // 0.5.
        return (circleX - selectCircleRadius - shadowBlurRadius) / bitmap.getWidth();
    }

    public float getCurrentPixelY() {
        return (circleY - selectCircleRadius - shadowBlurRadius) / bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared, and the previous draw left a shadow on it for the inner circle;
        // clearing it keeps the shadow off the spectrum.
        paint.clearShadowLayer();
        canvas.save();
        // Shifting by m lets rect and the shader both start at the origin, so the spectrum lines
        // up with the bitmap's pixels.
        canvas.translate(selectCircleRadius + shadowBlurRadius, selectCircleRadius + shadowBlurRadius);
        paint.setXfermode(null);
        // 绘制波谱
        paint.setShader(shader);
        canvas.drawRoundRect(rect, spectraCornerRadius, spectraCornerRadius, paint);
        canvas.restore();

        // Without the shader, the circles below are drawn in solid colors.
        paint.setShader(null);
        if (circleX != -1) {
            paint.setColor(selectCircleBorderColor);
            // The full-radius circle in the border color shows as a ring once the smaller inner
            // circle covers its middle; the ring is selectCircleOffset wide.
            canvas.drawCircle(circleX, circleY, selectCircleRadius, paint);

            // 计算坐标位置
            int makeSureX = (int) (circleX - selectCircleRadius - shadowBlurRadius);
            if (makeSureX < 0) {
                makeSureX = 0;
            } else if (makeSureX >= bitmap.getWidth()) {
                makeSureX = bitmap.getWidth() - 1;
            }
            int makeSureY = (int) (circleY - selectCircleRadius - shadowBlurRadius);
            if (makeSureY < 0) {
                makeSureY = 0;
            } else if (makeSureY >= bitmap.getHeight()) {
                makeSureY = bitmap.getHeight() - 1;
            }
            int circleColor = bitmap.getPixel(makeSureX, makeSureY);
            paint.setColor(circleColor);

            // 设置阴影
            paint.setShadowLayer(shadowBlurRadius, 0, 0, shadowColor);
            canvas.drawCircle(circleX, circleY, selectCircleRadius - selectCircleOffset, paint);

            // Called on every draw while a selection exists, not only when it changes, and runs
            // inside onDraw.
            if (colorSelectCallback != null) {
                colorSelectCallback.onColorSelect(circleColor);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 生成渐变
        Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_spectra);
        float scaleW = 1.0f * (w - (selectCircleRadius + shadowBlurRadius) * 2) / originBitmap.getWidth();
        float scaleH = 1.0f * (h - (selectCircleRadius + shadowBlurRadius) * 2) / originBitmap.getHeight();
        bitmap = BitmapUtil.scaleBitmap(originBitmap, scaleW, scaleH);
        // The decoded original is recycled only when equals reports that scaleBitmap returned a
        // different bitmap, so a bitmap still in use is not recycled.
        if (!originBitmap.equals(bitmap)) {
            originBitmap.recycle();
        }
        rect.set(0,
                0,
                w - (selectCircleRadius + shadowBlurRadius) * 2,
                h - (selectCircleRadius + shadowBlurRadius) * 2);
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        // A deferred fraction is replayed once the bitmap exists. The fields are cleared first so
        // setCirclePosition places the circle instead of storing it again. A circle placed by
        // touch is not rescaled on resize.
        if (!Float.isNaN(pendingPixelX)) {
            float px = pendingPixelX;
            float py = pendingPixelY;
            pendingPixelX = Float.NaN;
            pendingPixelY = Float.NaN;
            setCirclePosition(px, py);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Keeps the center within m of each edge, so the circle and its shadow stay inside the
        // view. For width 300 and m = 12, x = 5 becomes 12 and x = 295 becomes 288.
        if (x < selectCircleRadius + shadowBlurRadius) {
            x = selectCircleRadius + shadowBlurRadius;
        } else if (x > getWidth() - selectCircleRadius - shadowBlurRadius) {
            x = getWidth() - selectCircleRadius - shadowBlurRadius;
        }
        if (y < selectCircleRadius + shadowBlurRadius) {
            y = selectCircleRadius + shadowBlurRadius;
        } else if (y > getHeight() - selectCircleRadius - shadowBlurRadius) {
            y = getHeight() - selectCircleRadius - shadowBlurRadius;
        }
        circleX = x;
        circleY = y;
        invalidate();
        // Returning true for every action, including down, keeps the gesture's later events
        // coming, so each move and the final up reposition the circle.
        return true;
    }

    /**
     * The callback is invoked from onDraw, so it fires on each redraw while something is selected.
     */
    public void setOnColorSelectCallback(ColorSelectCallback callback) {
        colorSelectCallback = callback;
    }
}
