/*
 * Renders a magnifier: a 47x47 pixel patch of the screenshot around the sampling point, enlarged
 * to the view width and clipped to an inner disk. The patch is framed by a ring painted in the
 * sampled pixel's color, a translucent inner ring and a crosshair at the center. updateView sets
 * the sampling point and recomputes the source and destination rectangles through calculate before
 * redrawing. The view holds the screenshot until recycleScreenshot recycles it, and
 * getCentralColor falls back to white when no usable bitmap is present.
 */
package com.vivo.penengine.common.view;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;

/**
 * @description 自定义颜色采样视图
 */
public class ColorPickerView extends View {

    private static final int CROSS_COLOR = 0xff999999;
    private static final int INNER_CIRCLE_COLOR_LIGHT = Color.valueOf(0.0f, 0.0f, 0.0f, 0.1f).toArgb();
    /**
     * Odd, so one pixel sits under the crosshair with 47 / 2 = 23 pixels on each side.
     */
    private static final int mGridN = 47;
    public final int WIDTH;
    public final int HEIGHT;
    private final int mInnerStrokeR;
    private final int mInnerStrokeWidth;
    private final int mColorStrokeWidth;
    private final int mOuterStrokeWidth;
    private final int mCrossWidth;
    private final int mCrossLength;
    private final float mCircleR;
    private final float mCircleX;
    private final float mCircleY;
    private final float mScaleFactor;
    private float mCenterX;
    private float mCenterY;
    public int maxX;
    public int maxY;
    private boolean mIsNightMode;
    public Rect mClippedRect;
    public Rect mClippedRectScaled;
    private Bitmap mScreenshot;
    private final Paint mInnerCirclePaint;
    private final Paint mColorCirclePaint;
    private final Paint mOuterCirclePaint;
    private final Paint mCrossPaint;
    private final Path mCircleBorderPath;
    private final Path mScreenshotPath;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        VReflectionUtils.setNightMode(this, 0);
        mIsNightMode = false;
        WIDTH = DisplayUtil.dp2px(context, 152);
        HEIGHT = DisplayUtil.dp2px(context, 152);
        mCircleR = DisplayUtil.dp2px(context, 76);
        mInnerStrokeR = DisplayUtil.dp2px(context, 60);
        mInnerStrokeWidth = DisplayUtil.dp2px(context, 4);
        mColorStrokeWidth = DisplayUtil.dp2px(context, 10);
        mOuterStrokeWidth = DisplayUtil.dp2px(context, 2);
        mCrossWidth = DisplayUtil.dp2px(context, 1);
        mCrossLength = DisplayUtil.dp2px(context, 20);
        // WIDTH is 152dp and the radius 76dp, so the circle is centered in the square view at (R,
        // R).
        mCircleX = mCircleR;
        mCircleY = mCircleX;
        // View pixels per source pixel; a 456-pixel width gives about 9.7, so each screenshot
        // pixel becomes a block of that size.
        mScaleFactor = 1.0f * WIDTH / mGridN;
        mClippedRect = new Rect();
        mClippedRectScaled = new Rect();

        mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerCirclePaint.setStyle(Paint.Style.STROKE);
        mInnerCirclePaint.setStrokeWidth(mInnerStrokeWidth);
        mInnerCirclePaint.setColor(INNER_CIRCLE_COLOR_LIGHT);

        mColorCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorCirclePaint.setStyle(Paint.Style.STROKE);
        mColorCirclePaint.setStrokeWidth(mColorStrokeWidth + 0.5f);

        mOuterCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterCirclePaint.setStyle(Paint.Style.STROKE);
        mOuterCirclePaint.setStrokeWidth(mOuterStrokeWidth);
        mOuterCirclePaint.setColor(0xffffffff);

        mCrossPaint = new Paint();
        mCrossPaint.setStyle(Paint.Style.STROKE);
        mCrossPaint.setStrokeWidth(mCrossWidth);
        mCrossPaint.setColor(CROSS_COLOR);

        mCircleBorderPath = new Path();
        mCircleBorderPath.addCircle(mCircleY, mCircleY, mCircleY, Path.Direction.CW);
        mScreenshotPath = new Path();
        // The screenshot is clipped to the 64dp disk inside the inner ring, while the outer path
        // bounds everything drawn after it.
        mScreenshotPath.addCircle(mCircleY, mCircleY, mInnerStrokeR + mInnerStrokeWidth, Path.Direction.CW);
        setBackgroundResource(R.drawable.bg_color_picker);
    }

    private void calculate() {
        // Start of the 47-pixel window, 23 pixels before the center, which can be negative near an
        // edge; the +1 and -1 in the row offset cancel.
        final int drawContentX = (int) mCenterX - mGridN / 2;
        final int drawContentY = (int) mCenterY + 1 - mGridN / 2 - 1;

        final int drawX = Math.max(drawContentX, 0);
        final int drawY = Math.max(drawContentY, 0);
        // The start is clamped to 0 and the extent keeps only the part inside the bitmap: center x
        // 10 gives content x -13, draw x 0 and width 34; center x 1070 in a 1080-wide bitmap gives
        // draw x 1047 and width min(33, 47) = 33.
        final int drawWidth = Math.min(maxX - drawX, drawContentX - drawX + mGridN);
        final int drawHeight = Math.min(maxY - drawY, drawContentY - drawY + mGridN);

        // Columns cut off at the leading edge become an offset in the destination, so the patch
        // stays aligned with the crosshair and the uncovered part shows the background; 13 missing
        // columns at a scale of 9.7 shift it by 126 pixels.
        final int drawXScaled = (int) (mScaleFactor * (drawX - drawContentX));
        final int drawYScaled = (int) (mScaleFactor * (drawY - drawContentY));
        final int drawWidthScaled = (int) (mScaleFactor * drawWidth);
        final int drawHeightScaled = (int) (mScaleFactor * drawHeight);

        mClippedRectScaled.set(drawXScaled, drawYScaled,
                drawXScaled + drawWidthScaled, drawYScaled + drawHeightScaled);
        mClippedRect.set(drawX, drawY, drawX + drawWidth, drawY + drawHeight);
    }

    public int getCentralColor() {
        if (!isScreenshotAvailable()) {
            return Color.WHITE;
        }
        // Reads the pixel under the truncated center, so the center must lie inside the
        // screenshot; Bitmap.getPixel throws on coordinates outside it.
        return mScreenshot.getPixel((int) mCenterX, (int) mCenterY);
    }

    public float getCircleR() {
        return mCircleR;
    }

    public boolean isScreenshotAvailable() {
        return mScreenshot != null && !mScreenshot.isRecycled();
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return super.onDragEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(mScreenshotPath);

        if (isScreenshotAvailable()) {
            canvas.drawBitmap(mScreenshot, mClippedRect, mClippedRectScaled, null);
        }
        // Restoring lifts the inner clip; the border clip that follows is never restored and
        // bounds the ring, the inner circle and the crosshair.
        canvas.restore();

        // draw border
        canvas.clipPath(mCircleBorderPath);
        // The ring shows the sampled color; a width of 10dp + 1 and a radius of 64dp + (10dp -
        // 0.5) / 2 make it span from 0.75 pixel inside the screenshot disk to 0.25 pixel past
        // 74dp, overlapping the disk's edge.
        mColorCirclePaint.setColor(getCentralColor());
        mColorCirclePaint.setStrokeWidth(mColorStrokeWidth + 1);
        canvas.drawCircle(mCircleX, mCircleY,
                mInnerStrokeR + mInnerStrokeWidth + (mColorStrokeWidth - 0.5f) / 2, mColorCirclePaint);
        // Centered at 62dp with a 4dp width, this stroke covers 60dp to 64dp, on top of the outer
        // rim of the screenshot disk.
        canvas.drawCircle(mCircleX, mCircleY,
                mInnerStrokeR + mInnerStrokeWidth / 2.0f, mInnerCirclePaint);
        canvas.drawLine(mCircleX - mCrossLength / 2.0f, mCircleY,
                mCircleX + mCrossLength / 2.0f, mCircleY, mCrossPaint);
        canvas.drawLine(mCircleX, mCircleY - mCrossLength / 2.0f, mCircleX,
                mCircleY + mCrossLength / 2.0f, mCrossPaint);
    }

    public void recycleScreenshot() {
        // A bitmap already recycled elsewhere is skipped, and the reference is dropped in either
        // case.
        if (isScreenshotAvailable()) {
            mScreenshot.recycle();
        }
        mScreenshot = null;
    }

    public void setIsNightMode(boolean isNightMode) {
        mIsNightMode = isNightMode;
    }

    public void setScreenshot(Bitmap screenshot) {
        mScreenshot = screenshot;
        // maxX and maxY bound the source rectangle in calculate; the rectangles are not recomputed
        // until the next updateView.
        maxX = screenshot.getWidth();
        maxY = screenshot.getHeight();
    }

    public void updateView(float cx, float cy) {
        mCenterX = cx;
        mCenterY = cy;
        calculate();
        invalidate();
    }
}
