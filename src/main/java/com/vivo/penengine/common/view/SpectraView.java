/*
 * Shows a color spectrum image inside a rounded rectangle and lets the user pick a color by
 * dragging a circular selector over it, or by hovering when touch exploration is on. Touch and
 * hover positions go through updateSelectorPosition, which clamps them and stores the selector
 * center. onDraw then samples the scaled bitmap under that center, paints the selector in that
 * color and reports it to the callback. mBitmap and the shader are built in onSizeChanged and are
 * null before then, so choosePixelColor defers itself until the bitmap exists. The spectrum is
 * inset on every side by the selector radius plus the shadow blur, which leaves room to draw the
 * selector at the edges.
 */
package com.vivo.penengine.common.view;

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
import android.view.accessibility.AccessibilityManager;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.DisplayUtil;

public class SpectraView extends View {

    private static final int DEFAULT_CORNER_RADIUS = 8;
    private static final int DEFAULT_SELECT_CIRCLE_RADIUS = 8;//光谱选择器半径
    private static final int DEFAULT_SELECT_CIRCLE_BORDER_COLOR = 0xFFFFFFFF;//光谱选择器边框颜色
    private static final int DEFAULT_SELECT_CIRCLE_OFFSET = 1;//光谱选择器偏移
    private static final int DEFAULT_SELECT_CIRCLE_SHADOW_BLUR_RADIUS = 4;//光谱选择器阴影半径
    private static final int DEFAULT_SELECT_CIRCLE_SHADOW_COLOR = Color.argb(0.2F, 0, 0, 0);//光谱选择器阴影颜色

    //光谱圆角
    private float mCornerRadius;
    /**
     * Selector radius plus shadow blur form the inset margin used throughout. Selector coordinates
     * are in view pixels, so subtracting this margin gives a bitmap pixel.
     */
    private float mSelectCircleRadius;
    private int mSelectCircleBorderColor;
    /**
     * Inset of the colored inner disk within the border disk; the visible ring is this wide.
     */
    private float mSelectCircleOffset;
    private float mSelectCircleShadowBlurRadius;
    private int mSelectCircleShadowColor;

    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    /**
     * Selector center in view coordinates. An mCurrentX of -1 means nothing is selected, and
     * onDraw then skips the selector and the callbacks.
     */
    private float mCurrentX = -1;
    private float mCurrentY = -1;
    // A fraction chosen before the bitmap exists, applied by onSizeChanged; NaN when none waits.
    private float mPendingX = Float.NaN;
    private float mPendingY;
    private Paint mPaint;

    private final RectF mRect = new RectF();
    private OnColorSelectCallback mCallback;
    /**
     * Set by a touch up, a cancel or a hover exit, and consumed by the next onDraw.
     */
    private boolean mIsTouchUp;

    private AccessibilityManager mAccessibilityManager;
    /**
     * Kept so that a newer selection can cancel an older announcement that is still queued.
     */
    private Runnable mAnnounceRunnable;

    public SpectraView(Context context) {
        this(context, null);
    }

    public SpectraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Debounces spoken feedback: each call cancels the queued announcement and schedules a new one
     * 100 ms later, so quick successive releases produce a single announcement for the last color.
     * The text is also stored as the content description, so the view describes the current color
     * when it gets focus.
     */
    private void announceColorForAccessibility(int pixelColor) {
        if (mAccessibilityManager == null || !mAccessibilityManager.isEnabled()) {
            return;
        }
        if (mAnnounceRunnable != null) {
            removeCallbacks(mAnnounceRunnable);
        }
        mAnnounceRunnable = () -> {
            String description = AccessibilityUtil.getSelectedColorText(getContext(), pixelColor);
            SpectraView.this.announceForAccessibility(description);
            setContentDescription(description);
        };
        postDelayed(mAnnounceRunnable, 100);
    }

    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpectraView);
        mCornerRadius = a.getDimension(R.styleable.SpectraView_spectra_corner_radius, DisplayUtil.dp2px(context, DEFAULT_CORNER_RADIUS));
        mSelectCircleRadius = a.getDimension(R.styleable.SpectraView_select_circle_radius, DisplayUtil.dp2px(context, DEFAULT_SELECT_CIRCLE_RADIUS));
        mSelectCircleBorderColor = a.getColor(R.styleable.SpectraView_select_circle_border_color, DEFAULT_SELECT_CIRCLE_BORDER_COLOR);
        mSelectCircleOffset = a.getDimension(R.styleable.SpectraView_select_circle_offset, DisplayUtil.dp2px(context, DEFAULT_SELECT_CIRCLE_OFFSET));
        mSelectCircleShadowColor = a.getColor(R.styleable.SpectraView_select_circle_shadow_color, DEFAULT_SELECT_CIRCLE_SHADOW_COLOR);
        mSelectCircleShadowBlurRadius = a.getDimension(R.styleable.SpectraView_select_circle_shadow_blur_radius, DisplayUtil.dp2px(context, DEFAULT_SELECT_CIRCLE_SHADOW_BLUR_RADIUS));
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);

        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Focusable and important for accessibility, so a screen reader can land on the view.
        setFocusable(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Clamps each axis to [margin, size - margin] so the whole selector and its shadow stay inside
     * the view. With a 24 px margin and a 300 px width, x = 10 becomes 24 and x = 290 becomes 276.
     * The invalidate makes onDraw sample the new position.
     */
    private void updateSelectorPosition(float currentX, float currentY, boolean isTouchUp) {
        if (currentX < mSelectCircleRadius + mSelectCircleShadowBlurRadius) {
            currentX = mSelectCircleRadius + mSelectCircleShadowBlurRadius;
        } else if (currentX > getWidth() - mSelectCircleRadius - mSelectCircleShadowBlurRadius) {
            currentX = getWidth() - mSelectCircleRadius - mSelectCircleShadowBlurRadius;
        }
        if (currentY < mSelectCircleRadius + mSelectCircleShadowBlurRadius) {
            currentY = mSelectCircleRadius + mSelectCircleShadowBlurRadius;
        } else if (currentY > getHeight() - mSelectCircleRadius - mSelectCircleShadowBlurRadius) {
            currentY = getHeight() - mSelectCircleRadius - mSelectCircleShadowBlurRadius;
        }
        mCurrentX = currentX;
        mCurrentY = currentY;
        mIsTouchUp = isTouchUp;
        invalidate();
    }

    /**
     * dimension:[0,1]
     *
     * @param x 色块x轴位置（比例）
     * @param y 色块y轴位置（比例）
     */
    public void choosePixelColor(float x, float y) {
        // Maps a fraction to view coordinates as bitmap size times fraction plus the margin. With
        // a 252 px wide bitmap and a 24 px margin, x = 0.5 gives 150.
        if (mBitmap == null) {
            // Without a bitmap, the work is retried on a later main-thread message. If the bitmap
            // still does not exist then, the fractions are parked for onSizeChanged.
            post(() -> {
                if (mBitmap == null) {
                    mPendingX = x;
                    mPendingY = y;
                    return;
                }
                mCurrentX = mBitmap.getWidth() * x + mSelectCircleRadius + mSelectCircleShadowBlurRadius;
                mCurrentY = mBitmap.getHeight() * y + mSelectCircleRadius + mSelectCircleShadowBlurRadius;
                invalidate();
            });
        } else {
            mCurrentX = mBitmap.getWidth() * x + mSelectCircleRadius + mSelectCircleShadowBlurRadius;
            mCurrentY = mBitmap.getHeight() * y + mSelectCircleRadius + mSelectCircleShadowBlurRadius;
            invalidate();
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // With touch exploration on, hovering moves the selector the way dragging does, and a
        // hover exit counts as the release. The event is consumed instead of going to the default
        // hover handling.
        if (mAccessibilityManager != null && mAccessibilityManager.isTouchExplorationEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                    updateSelectorPosition(event.getX(), event.getY(), false);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    updateSelectorPosition(event.getX(), event.getY(), true);
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    /**
     * Inverts the choosePixelColor mapping, (mCurrentX - margin) / bitmap width. It reads mBitmap,
     * so it needs a completed size change.
     */
    public float getCurrentPixelX() {
        return (mCurrentX - mSelectCircleRadius - mSelectCircleShadowBlurRadius) / mBitmap.getWidth();
    }

    public float getCurrentPixelY() {
        return (mCurrentY - mSelectCircleRadius - mSelectCircleShadowBlurRadius) / mBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.clearShadowLayer();
        canvas.save();
        // Shifts the canvas so the rectangle, which starts at (0,0), sits inside the margin. The
        // shader is sampled in this shifted space, so bitmap pixel (0,0) lands on the rectangle's
        // corner.
        canvas.translate(mSelectCircleRadius + mSelectCircleShadowBlurRadius, mSelectCircleRadius + mSelectCircleShadowBlurRadius);
        mPaint.setXfermode(null);
        mPaint.setShader(mBitmapShader);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        canvas.restore();

        mPaint.setShader(null);
        if (mCurrentX != -1) {
            // The border disk is drawn at full radius, and the color disk is drawn smaller on top
            // of it, which leaves a ring in the border color.
            mPaint.setColor(mSelectCircleBorderColor);
            canvas.drawCircle(mCurrentX, mCurrentY, mSelectCircleRadius, mPaint);

            // Converts the selector center back to a bitmap pixel and clamps it to valid indices,
            // because getPixel throws outside the bitmap. A center of 276 with a 24 px margin
            // gives 252, which a 252 px wide bitmap clamps to 251.
            int x = (int) (mCurrentX - mSelectCircleRadius - mSelectCircleShadowBlurRadius);
            if (x < 0) {
                x = 0;
            } else if (x >= mBitmap.getWidth()) {
                x = mBitmap.getWidth() - 1;
            }
            int y = (int) (mCurrentY - mSelectCircleRadius - mSelectCircleShadowBlurRadius);
            if (y < 0) {
                y = 0;
            } else if (y >= mBitmap.getHeight()) {
                y = mBitmap.getHeight() - 1;
            }
            int color = mBitmap.getPixel(x, y);

            mPaint.setColor(color);
            // Only the inner disk gets the shadow layer. The clearShadowLayer call at the top of
            // onDraw keeps the shadow off the spectrum on the next draw.
            mPaint.setShadowLayer(mSelectCircleShadowBlurRadius, 0, 0, mSelectCircleShadowColor);
            canvas.drawCircle(mCurrentX, mCurrentY, mSelectCircleRadius - mSelectCircleOffset, mPaint);

            // onColorSelect fires on every draw while a selection exists, not only after touches.
            // The up callback and announcement fire once per release; mIsTouchUp is cleared after.
            if (mCallback != null) {
                mCallback.onColorSelect(color);
                if (mIsTouchUp) {
                    mIsTouchUp = false;
                    mCallback.onSpectrumColorSelectForUp(color);
                    announceColorForAccessibility(color);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Decodes the spectrum again on every size change and scales it to the view size minus the
        // margin on both sides.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_spectra);
        float scaleWidth=(w - (mSelectCircleRadius + mSelectCircleShadowBlurRadius) * 2) / bitmap.getWidth();
        float scaleHeight=(h - (mSelectCircleRadius + mSelectCircleShadowBlurRadius) * 2)/bitmap.getHeight();
        mBitmap = BitmapUtil.scaleBitmap(bitmap, scaleWidth, scaleHeight);
        // The unscaled source is recycled only when scaling produced a separate bitmap. Recycling
        // it otherwise would free the bitmap that is now in use.
        if (!bitmap.equals(mBitmap)) {
            bitmap.recycle();
        }
        mRect.set(0, 0, w - (mSelectCircleRadius + mSelectCircleShadowBlurRadius) * 2, h - (mSelectCircleRadius + mSelectCircleShadowBlurRadius) * 2);
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        // Applies a fraction parked by choosePixelColor now that mBitmap exists. The fraction is
        // then cleared, so a later size change does not apply it again.
        if (!Float.isNaN(mPendingX)) {
            choosePixelColor(mPendingX, mPendingY);
            mPendingX = Float.NaN;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Under touch exploration, dispatchHoverEvent drives the selection, so touches are left to
        // the base class.
        if (mAccessibilityManager != null && mAccessibilityManager.isTouchExplorationEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        boolean isTouchUp = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from taking over the drag. The parent is allowed to
                // intercept again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                isTouchUp = true;
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        // Every action, including down and move, moves the selector; only up or cancel marks a
        // release.
        updateSelectorPosition(x, y, isTouchUp);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    //重置到初始状态
    public void resetColor() {
        // Also drops any parked fraction, so a size change after a reset does not restore an older
        // choice.
        mPendingX = Float.NaN;
        mCurrentX = -1;
        mCurrentY = -1;
        invalidate();
    }

    public void setOnColorSelectCallback(OnColorSelectCallback callback) {
        mCallback = callback;
    }

    /**
     * Both methods are called from onDraw on the UI thread with the sampled ARGB pixel.
     */
    public interface OnColorSelectCallback {

        void onColorSelect(int pixelColor);

        void onSpectrumColorSelectForUp(int pixelColor);

    }

}
