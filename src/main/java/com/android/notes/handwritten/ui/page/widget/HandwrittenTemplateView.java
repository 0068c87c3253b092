/*
 * Draws the background template of a handwritten page: horizontal ruled lines, a square grid, a
 * dot matrix or a PDF page image, chosen by mStyleType, while mUseOldTemplate sends every
 * overridden drawing and layout call to the superclass instead. computeLayout sets the line width
 * and dot radius, then computeGridLayout derives the spacing and margins so the pattern is
 * anchored on the page centre. drawContent turns the parent's visible rectangle into unscaled page
 * coordinates and draws only inside it, while the *Scaled overrides draw the same patterns into a
 * target canvas mapped from a clip rectangle by a scale factor. PDF pages are fetched from
 * DocumentManager by position, and a sharper part is laid over the thumbnail once the view-state
 * delegate reports a scale above 1.2. mUnbounded and unboundedAnimRunning together decide whether
 * patterns cover the full margin box or only its visible part.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import canvas.CanvasScaleManager;

import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;

import pdf.DocumentManager;

import pdf.PdfPagePart;

import viewstate.ViewStateDelegate;

public class HandwrittenTemplateView extends HandwrittenOldTemplateView {

    /**
     * Set through setUnboundedAnimRunning. While true, drawContent skips clamping the visible rect
     * to the content rect, and the pattern methods clip to the visible rect even when mUnbounded
     * is false.
     */
    private boolean unboundedAnimRunning = false;
    /**
     * Scratch box reused for every dot in drawDots and drawDotsScaled; it holds the truncated
     * bounds of the dot being tested against contentBounds.
     */
    private final Rect circleBounds = new Rect();  //圆点背景
    /**
     * Pattern area widened by the dot radius on each side; a dot is drawn only when its whole
     * circleBounds fits inside this box.
     */
    private final Rect contentBounds = new Rect();
    /**
     * Becomes true the first time drawContent renders style 4, and nothing in this class sets it
     * back to false.
     */
    private boolean isPdfBackground = false;
    /**
     * Page index handed to DocumentManager for both the regular part, or its thumbnail fallback,
     * and the high-resolution part.
     */
    private int position;
    /**
     * Half of 3 dp scaled by mWidthScale, divided by 40 in unbounded mode; set only by
     * computeLayout, so it stays 0 until that runs.
     */
    private float dotRadius;
    /**
     * Supplies the zoom scale and adjust matrix for high-resolution PDF drawing; taken from a
     * HandwrittenScaleView parent on attach or from the setter, and cleared on detach.
     */
    private ViewStateDelegate viewStateDelegate;

    public HandwrittenTemplateView(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with a default style attribute of 0.
        this(context, attrs, 0);
    }

    public HandwrittenTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawHorizontalLinesScaled(Canvas canvas, RectF clipBounds, float mScaleFactor) {
        if (mUseOldTemplate) {
            super.drawHorizontalLinesScaled(canvas, clipBounds, mScaleFactor);
            return;
        }
        // Zero spacing means no grid was laid out, so nothing is drawn and the paint is left
        // untouched.
        if (mGridSpacing == 0) {
            return;
        }
        // Stroke width follows the target scale so lines keep their page thickness after mapping.
        mLinePaint.setStrokeWidth(mLineSize * mScaleFactor);

        boolean isEvenSpacing = mGuidelineCount % 2 == 0;
        if (mViewWidth <= mViewHeight) {
            isEvenSpacing = true;
        }

        // Horizontal extent uses getWidth() rather than mViewWidth, inset by the left margin on
        // both sides.
        float left = mLeftMargin;
        float right = getWidth() - mLeftMargin;

        float startX = 0;
        // When the clip starts left of the content edge, lines start that far in, in target
        // pixels. Example: clip.left 10, margin 40, scale 2 gives startX 60.
        if (Float.compare(clipBounds.left, left) < 0) { //若画布左边小于点阵区域，则偏移
            startX = (left - clipBounds.left) * mScaleFactor;
        }
        float endX = clipBounds.width();
        // When the clip reaches past the right content edge, the overshoot times the scale is cut
        // from the end of the line; otherwise the line runs to clipBounds.width().
        if (Float.compare(clipBounds.right, right) >= 0) { //若画布右边大于点阵区域，则偏移
            endX = clipBounds.width() - (clipBounds.right - right) * mScaleFactor;
        }

        //画线
        float startY = mViewHeight / 2f - (isEvenSpacing ? 0 : mGridSpacing / 2f);
        // Upward half, from the centre line toward clip.top; rows still below clip.bottom are
        // skipped, and each row is mapped to target y as (y - clip.top) * scale.
        for (float y = startY; y >= clipBounds.top; y -= mGridSpacing + mLineSize) {
            if (y > clipBounds.bottom) {
                continue;
            }
            canvas.drawLine(startX, (y - clipBounds.top) * mScaleFactor, endX, (y - clipBounds.top) * mScaleFactor, mLinePaint);
        }
        // Downward half. In the centred case it starts one full step below the centre so the
        // centre line is not drawn twice.
        startY = mViewHeight / 2f + (!isEvenSpacing ? mGridSpacing / 2f : 0);
        if (isEvenSpacing) {
            startY += mGridSpacing + mLineSize;
        }
        for (float y = startY; y <= clipBounds.bottom; y += mGridSpacing + mLineSize) {
            if (y < clipBounds.top) {
                continue;
            }
            canvas.drawLine(startX, (y - clipBounds.top) * mScaleFactor, endX, (y - clipBounds.top) * mScaleFactor, mLinePaint);
        }
    }

    /**
     * The visible rect comes from the parent in its own scaled coordinates; dividing by the
     * parent's and this view's scale gives page coordinates, and adding 1 to right and bottom
     * rounds outward after the int truncation. save and restore enclose the clip, so every exit
     * path restores the canvas.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        if (mUseOldTemplate) {
            super.drawContent(canvas);
            return;
        }
        canvas.save();
        // mVisibleRect is refreshed only when the parent is a View; otherwise it keeps its last
        // value.
        if (getParent() != null && (getParent() instanceof View)) {
            ((View) getParent()).getLocalVisibleRect(mVisibleRect);
        }
        if (mUnbounded) {    //去除底边阴影和内容区域
            if (!unboundedAnimRunning) {
                RectF contentRect = CanvasScaleManager.getInstance().getContentRect();
                // Unbounded and not animating: each edge is also clamped to the content rect from
                // CanvasScaleManager. Example: parent scaleX 2, own scaleX 1, visible left 200
                // gives 100, then the larger of that and contentRect.left.
                mVisibleRect.left = (int) Math.max(mVisibleRect.left / ((View) getParent()).getScaleX() / getScaleX(), contentRect.left);
                mVisibleRect.top = (int) Math.max(mVisibleRect.top / ((View) getParent()).getScaleY() / getScaleY(), contentRect.top);
                mVisibleRect.right = (int) (Math.min(mVisibleRect.right / ((View) getParent()).getScaleX() / getScaleX(), contentRect.right) + 1);
                mVisibleRect.bottom = (int) (Math.min(mVisibleRect.bottom / ((View) getParent()).getScaleY() / getScaleY(), contentRect.bottom) + 1);
            } else {
                mVisibleRect.left = (int) (mVisibleRect.left / ((View) getParent()).getScaleX() / getScaleX());
                mVisibleRect.top = (int) (mVisibleRect.top / ((View) getParent()).getScaleY() / getScaleY());
                mVisibleRect.right = (int) (mVisibleRect.right / ((View) getParent()).getScaleX() / getScaleX() + 1);
                mVisibleRect.bottom = (int) (mVisibleRect.bottom / ((View) getParent()).getScaleY() / getScaleY() + 1);
            }
            // Background and shadow are painted only for a non-empty rect and a non-zero colour;
            // the preceding clipRect limits drawColor to the visible area, and the later pattern
            // drawing stays inside the same clip.
            if (!mVisibleRect.isEmpty() && mBackgroundColor != 0) {
                canvas.clipRect(mVisibleRect);
                canvas.drawColor(mBackgroundColor);  //配合clipRect绘制矩形范围背景色
                canvas.drawRect(mVisibleRect, mShadowPaint);  //配合clipRect绘制矩形范围背景色
            }
        } else {
            // Bounded pages use the same conversion without clamping, and no background fill is
            // done here.
            mVisibleRect.left = (int) (mVisibleRect.left / ((View) getParent()).getScaleX() / getScaleX());
            mVisibleRect.top = (int) (mVisibleRect.top / ((View) getParent()).getScaleY() / getScaleY());
            mVisibleRect.right = (int) (mVisibleRect.right / ((View) getParent()).getScaleX() / getScaleX() + 1);
            mVisibleRect.bottom = (int) (mVisibleRect.bottom / ((View) getParent()).getScaleY() / getScaleY() + 1);
        }
        // Style values outside 1 to 10 return early after restoring the canvas; values 5 to 10
        // reach the default branch and draw nothing.
        if (mStyleType <= 0 || mStyleType > 10) {
            canvas.restore();
            return;
        }

        // 1 draws lines spaced from the centre, 2 a grid of horizontal and vertical lines, 3 a dot
        // matrix and 4 the PDF page of the current position.
        switch (mStyleType) {
            case 1:
                drawEvenlySpacedLines(canvas, mVisibleRect);
                break;
            case 2:
                drawHorizontalLines(canvas, mVisibleRect);
                drawVerticalLines(canvas, mVisibleRect);
                break;
            case 3:
                drawDots(canvas, mVisibleRect);
                break;
            case 4:
                isPdfBackground = true;
                drawPdfBackground(canvas);
                break;
            default:
                break;
        }
        canvas.restore();
    }

    /**
     * Must run before drawing, because computeGridLayout reads mLineSize and the draw methods read
     * dotRadius. Paint colours change only for a non-zero mLineColor, so a zero colour keeps
     * whatever the paints already had.
     */
    @Override
    protected void computeLayout() {
        if (mUseOldTemplate) {
            super.computeLayout();
            return;
        }
        if (mLineColor != 0) {
            mLinePaint.setColor(mLineColor);
            mDotPaint.setColor(mLineColor);
        }

        // One dp scaled by mWidthScale; unbounded mode divides it by 40. Example: if 1 dp is 3 px
        // and mWidthScale is 1, lines are 3 px wide, or 0.075 px when unbounded.
        mLineSize = 1 * DisplayUtils.dp2px(getContext(), 1) * mWidthScale;
        if (mUnbounded) {
            mLineSize = mLineSize / 40f;
        }
        dotRadius = DisplayUtils.dp2px(getContext(), 3) * mWidthScale / 2;
        if (mUnbounded) {
            dotRadius = dotRadius / 40f;
        }

        // Margins and spacing are recomputed from the stored page size, so setPageSize takes
        // effect only after this call.
        computeGridLayout(mViewWidth, mViewHeight);
    }

    /**
     * Same walk as drawHorizontalLinesScaled, but parity comes from mGuidelineCount - 1 with no
     * orientation override. An odd count such as 5 puts a line on the centre; an even count such
     * as 4 offsets the first lines half a spacing above and below it.
     */
    @Override
    protected void drawEvenlySpacedLinesScaled(Canvas canvas, RectF clipBounds, float mScaleFactor) {
        if (mUseOldTemplate) {
            super.drawEvenlySpacedLinesScaled(canvas, clipBounds, mScaleFactor);
            return;
        }
        if (mGridSpacing == 0) {
            return;
        }
        mLinePaint.setStrokeWidth(mLineSize * mScaleFactor);

        //画全文的
        boolean isEvenSpacing = false;
        if ((mGuidelineCount - 1) % 2 == 0) {
            isEvenSpacing = true;
        }

        float left = mLeftMargin;
        float right = getWidth() - mLeftMargin;

        float startX = 0;
        if (Float.compare(clipBounds.left, left) < 0) { //若画布左边小于点阵区域，则偏移
            startX = (left - clipBounds.left) * mScaleFactor;
        }
        float endX = clipBounds.width();
        if (Float.compare(clipBounds.right, right) >= 0) { //若画布右边大于点阵区域，则偏移
            endX = clipBounds.width() - (clipBounds.right - right) * mScaleFactor;
        }

        //画线
        float startY = mViewHeight / 2f - (isEvenSpacing ? 0 : mGridSpacing / 2f);
        for (float y = startY; y >= clipBounds.top; y -= mGridSpacing + mLineSize) {
            if (y > clipBounds.bottom) {
                continue;
            }
            canvas.drawLine(startX, (y - clipBounds.top) * mScaleFactor, endX, (y - clipBounds.top) * mScaleFactor, mLinePaint);
        }
        startY = mViewHeight / 2f + (!isEvenSpacing ? mGridSpacing / 2f : 0);
        if (isEvenSpacing) {
            startY += mGridSpacing + mLineSize;
        }
        for (float y = startY; y <= clipBounds.bottom; y += mGridSpacing + mLineSize) {
            if (y < clipBounds.top) {
                continue;
            }
            canvas.drawLine(startX, (y - clipBounds.top) * mScaleFactor, endX, (y - clipBounds.top) * mScaleFactor, mLinePaint);
        }
    }

    /**
     * Dots step by mGridSpacing alone, with no line width, and are placed in four passes: columns
     * left of the centre, then right of it, each walking up and then down from the vertical
     * centre. Positions are in page units and mapped into the target by (p - clip.left or top) *
     * scale.
     */
    @Override
    protected void drawDotsScaled(Canvas canvas, RectF clipBounds, float mScaleFactor) {
        if (mUseOldTemplate) {
            super.drawDotsScaled(canvas, clipBounds, mScaleFactor);
            return;
        }
        // Local radius is scaled for drawing and for circleBounds; contentBounds below is widened
        // by the field radius.
        float dotRadius = this.dotRadius * mScaleFactor;
        boolean rowFlag = mGuidelineCount % 2 == 0;  //偶数为true
        boolean columnFlag = mGuidelineCount % 2 == 0;   //偶数为true，奇数偏移
        // Only the axis matching the short side follows the guideline parity. In portrait a row of
        // dots always sits on the vertical centre; in landscape a column always sits on the
        // horizontal centre.
        if (mViewWidth <= mViewHeight) {
            columnFlag = true;
        } else {
            rowFlag = true;
        }
        //上下边界
        float top = !mUnbounded && !unboundedAnimRunning ? mTopMargin : Math.max(clipBounds.top, mTopMargin);
        // Bounded pages use the full margin box; unbounded or animating pages intersect it with
        // the clip so off-screen dots are never visited.
        float bottom = !mUnbounded && !unboundedAnimRunning ? mViewHeight - mTopMargin : Math.min(clipBounds.bottom, mViewHeight - mTopMargin);
        //内容区域左右边界
        float left = !mUnbounded && !unboundedAnimRunning ? mLeftMargin : Math.max(clipBounds.left, mLeftMargin);
        float right = !mUnbounded && !unboundedAnimRunning ? mViewWidth - mLeftMargin : Math.min(clipBounds.right, mViewWidth - mLeftMargin);

        contentBounds.left = (int) (left - this.dotRadius);
        contentBounds.top = (int) (top - this.dotRadius);
        contentBounds.right = (int) (right + this.dotRadius);
        contentBounds.bottom = (int) (bottom + this.dotRadius);
        //竖排
        float centerRight = mViewWidth / 2f - (!rowFlag ? mGridSpacing / 2f : 0); //向左偏移一个高度的间隙
        for (float x = centerRight; x >= left; x -= mGridSpacing) {
            float centerTop = mViewHeight / 2f - (!columnFlag ? mGridSpacing / 2f : 0); //从中间向上偏移一个高度
            for (float y = centerTop; y >= top; y -= mGridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                // Dots whose truncated box reaches outside contentBounds are skipped, which trims
                // partial dots at the pattern edges.
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle((x - clipBounds.left) * mScaleFactor, (y - clipBounds.top) * mScaleFactor, dotRadius, mDotPaint);
            }
            float centerBottom = mViewHeight / 2f + (!columnFlag ? mGridSpacing / 2f : 0); //垂直居中加上一个高度(偶数时)
            // In the centred case the downward walk starts one spacing lower so the centre row is
            // not drawn twice.
            if (columnFlag) {
                centerBottom += mGridSpacing;
            }
            for (float y = centerBottom; y <= bottom; y += mGridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle((x - clipBounds.left) * mScaleFactor, (y - clipBounds.top) * mScaleFactor, dotRadius, mDotPaint);
            }
        }
        //横排
        float centerLeft = mViewWidth / 2f + (!rowFlag ? mGridSpacing / 2f : 0); //向右偏移一个高度的间隙
        // Right-hand columns start at the next position past those of the left pass. Example:
        // width 800, spacing 40, centred case starts at 440; offset case starts at 420.
        if (rowFlag) {
            centerLeft += mGridSpacing;
        }
        for (float x = centerLeft; x <= right; x += mGridSpacing) {
            float centerTopHor = mViewHeight / 2f - (!columnFlag ? mGridSpacing / 2f : 0); //从中间向上偏移一个高度
            for (float y = centerTopHor; y >= top; y -= mGridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle((x - clipBounds.left) * mScaleFactor, (y - clipBounds.top) * mScaleFactor, dotRadius, mDotPaint);
            }
            float centerBottomHor = mViewHeight / 2f + (!columnFlag ? mGridSpacing / 2f : 0); //垂直居中加上一个高度(偶数时)
            if (columnFlag) {
                centerBottomHor += mGridSpacing;
            }
            for (float y = centerBottomHor; y <= bottom; y += mGridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle((x - clipBounds.left) * mScaleFactor, (y - clipBounds.top) * mScaleFactor, dotRadius, mDotPaint);
            }
        }
    }

    /**
     * Mirror of drawHorizontalLinesScaled along x. Here landscape pages force a column on the
     * centre, and the vertical extent runs from mTopMargin + mLineSize to getHeight() - mTopMargin
     * + mLineSize, mapped into target pixels the same way.
     */
    @Override
    protected void drawVerticalLinesScaled(Canvas canvas, RectF clipBounds, float mScaleFactor) {
        if (mUseOldTemplate) {
            super.drawVerticalLinesScaled(canvas, clipBounds, mScaleFactor);
            return;
        }
        if (mGridSpacing == 0) {
            return;
        }
        mLinePaint.setStrokeWidth(mLineSize * mScaleFactor);

        boolean isEvenSpacing = mGuidelineCount % 2 == 0;
        if (mViewWidth > mViewHeight) {
            isEvenSpacing = true;
        }

        float top = mTopMargin + mLineSize;
        float bottom = getHeight() - mTopMargin + mLineSize;

        float startY = 0;
        // Lines start lower when the clip begins above the top edge. Example: clip.top 0, top 22,
        // scale 2 gives startY 44.
        if (Float.compare(clipBounds.top, top) < 0) { //若画布上边小于点阵区域，则偏移
            startY = (top - clipBounds.top) * mScaleFactor;
        }
        float endY = clipBounds.height();
        if (Float.compare(clipBounds.bottom, bottom) >= 0) { //若画布下边大于点阵区域，则偏移
            endY = clipBounds.height() - (clipBounds.bottom - bottom) * mScaleFactor;
        }

        //左半边
        float start = mViewWidth / 2f - (isEvenSpacing ? 0 : mGridSpacing / 2f);
        // Left half walks from the centre toward clip.left; columns still right of clip.right are
        // skipped.
        for (float x = start; x >= clipBounds.left; x -= mGridSpacing + mLineSize) {
            if (x > clipBounds.right) {
                continue;
            }
            canvas.drawLine((x - clipBounds.left) * mScaleFactor, startY, (x - clipBounds.left) * mScaleFactor, endY, mLinePaint);
        }
        //右半边
        start = mViewWidth / 2f + (!isEvenSpacing ? mGridSpacing / 2f : 0);
        // The centred case starts the right half one full step right of centre so the centre
        // column is drawn once.
        if (isEvenSpacing) {
            start += mGridSpacing + mLineSize;
        }
        for (float x = start; x <= clipBounds.right; x += mGridSpacing + mLineSize) {
            if (x < clipBounds.left) {
                continue;
            }
            canvas.drawLine((x - clipBounds.left) * mScaleFactor, startY, (x - clipBounds.left) * mScaleFactor, endY, mLinePaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewStateDelegate == null) {
            ViewParent p = this.getParent();
            if (p instanceof HandwrittenScaleView) {
                viewStateDelegate = ((HandwrittenScaleView) p).getScaleViewStateDelegate();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so a detached view holds no delegate; the next attach fetches it again from the
        // parent.
        viewStateDelegate = null;
    }

    public float getSpaceDistance() {
        if (mStyleType == 3) {
            return mGridSpacing;
        } else {
            return mGridSpacing + mLineSize;
        }
    }

    public float getTopMargin() {
        return mTopMargin;
    }

    public float getMarginLeft() {
        return mLeftMargin;
    }

    //更新画布大小
    public void setPageSize(float w, float h) {
        // Only stores the size; margins and spacing change after computeLayout or
        // computeGridLayout runs.
        this.mViewWidth = w;
        this.mViewHeight = h;
    }

    @Override
    public void setIsUnbounded(boolean unbounded) {
        // Only switching to bounded re-applies the stored background colour; line width, dot
        // radius and margins keep their old values until computeLayout runs.
        this.mUnbounded = unbounded;
        if (!unbounded) {
            setBackgroundColor(mBackgroundColor);
        }
    }

    public void setPosition(int position) {
        // Giving a page position always switches the view to style 4, the PDF background.
        mStyleType = 4;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * PDF背景图的绘制
     */
    private void drawPdfBackground(Canvas canvas) {
        // The regular part's bitmap is preferred; the thumbnail is used only when no part exists,
        // so a part whose bitmap is null or recycled draws nothing.
        PdfPagePart pdfPagePart = DocumentManager.getInstance().getPagePart(position);
        Bitmap pdfPageBitmap;
        if (pdfPagePart == null) {
            LogUtils2.d("HandwrittenTemplateView", "drawPdfBackground pagePart is null, load thumbnail");
            pdfPageBitmap = DocumentManager.getInstance().getThumbnail(position);
        } else {
            pdfPageBitmap = pdfPagePart.getBitmap();
        }
        //绘制缩略图
        if (pdfPageBitmap != null && !pdfPageBitmap.isRecycled()) {
            // The high-resolution layer is drawn over the base image and only when a usable base
            // bitmap exists.
            drawScaledBitmap(canvas, pdfPageBitmap);

            //绘制高分辨率图
            drawHighResBitmap(canvas);
        }
    }

    /**
     * 将缩略图等比缩放并居中绘制到视图中
     */
    private void drawScaledBitmap(Canvas canvas, Bitmap bitmap) {
        // Fits the bitmap inside the view keeping its aspect ratio, then centres the leftover
        // space. Example: view 1000x1400, bitmap 500x800: scale min(2, 1.75) = 1.75, giving
        // 875x1400, shifted 62.5 px right and 0 down.
        Matrix matrix = new Matrix();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final int scaleBitmapWidth = bitmap.getWidth();
        final int scaleBitmapHeight = bitmap.getHeight();
        final float scale = Math.min((float) viewWidth / scaleBitmapWidth,
                (float) viewHeight / scaleBitmapHeight);
        final float redundantXSpace = (viewWidth - scale * scaleBitmapWidth) * 0.5f;
        final float redundantYSpace = (viewHeight - scale * scaleBitmapHeight) * 0.5f;
        matrix.postScale(scale, scale);
        matrix.postTranslate(redundantXSpace, redundantYSpace);
        canvas.drawBitmap(bitmap, matrix, mBitmapPaint);
    }

    /**
     * 绘制高分辨率图
     */
    private void drawHighResBitmap(Canvas canvas) {
        // Each guard returns silently or with a log, so a missing delegate, low zoom, missing or
        // invalid part, or a recycled bitmap leaves only the thumbnail on screen.
        if (viewStateDelegate == null) {
            LogUtils2.e("HandwrittenTemplateView", "drawHighPdfResPartBitmap failed, mViewStateDelegate invalid");
            return;
        }
        //达到1.2f才绘制高清背景图
        if (viewStateDelegate.getScale() <= 1.2f) {
            return;
        }
        // The high-resolution part is looked up by the same position as the base image.
        PdfPagePart pdfPagePart = DocumentManager.getInstance().getHighResPagePart(position);
        if (pdfPagePart == null || !pdfPagePart.isValid()) {
            return;
        }
        Bitmap highResRenderBitmap = pdfPagePart.getBitmap();
        if (highResRenderBitmap == null || highResRenderBitmap.isRecycled()) {
            return;
        }
        //清晰图的绘制只能用缩放视图的matrix矩阵
        if (!viewStateDelegate.isPartValid(pdfPagePart)) {
            // A part that does not match the delegate's current state is not drawn, because its
            // pixels belong to a different zoom.
            LogUtils2.w("HandwrittenTemplateView", "highResRenderBitmap invalid, request new bitmap");
            return;
        }
        Matrix matrix = new Matrix();
        // Matrix.invert returns false for a singular matrix, in which case nothing is drawn.
        if (viewStateDelegate.getAdjustMatrix().invert(matrix)) { //获取缩放视图矩阵的逆矩阵，将缩略图尺寸重新恢复到原画布尺寸
            canvas.drawBitmap(highResRenderBitmap, matrix, mBitmapPaint);
        }
    }

    private void drawHorizontalLines(Canvas canvas, Rect visibleRect) {
        if (mGridSpacing == 0) {
            return;
        }
        mLinePaint.setStrokeWidth(mLineSize);

        boolean isEvenSpacing = mGuidelineCount % 2 == 0;
        if (mViewWidth <= mViewHeight) {
            isEvenSpacing = true;
        }
        //上下边界
        float top = !mUnbounded && !unboundedAnimRunning ? mTopMargin : Math.max(visibleRect.top, mTopMargin);
        // Bounded pages draw across the full margin box; unbounded or animating pages intersect it
        // with the visible rect from drawContent.
        float bottom = !mUnbounded && !unboundedAnimRunning ? mViewHeight - mTopMargin : Math.min(visibleRect.bottom, mViewHeight - mTopMargin);
        //内容区域左右边界
        float left = !mUnbounded && !unboundedAnimRunning ? mLeftMargin : Math.max(visibleRect.left, mLeftMargin);
        float right = !mUnbounded && !unboundedAnimRunning ? mViewWidth - mLeftMargin : Math.min(visibleRect.right, mViewWidth - mLeftMargin);

        //画线
        float startY = mViewHeight / 2f - (isEvenSpacing ? mLineSize / 2f : mLineSize) - (isEvenSpacing ? 0 : mGridSpacing / 2f);
        // Rows above the top bound end the loop; rows below the bottom bound are skipped until the
        // walk reaches the visible range.
        for (float y = startY; y >= top; y -= mGridSpacing + mLineSize) {
            if (y > bottom) {
                continue;
            }
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
        startY = mViewHeight / 2f + (isEvenSpacing ? mLineSize / 2f : mLineSize) + (!isEvenSpacing ? mGridSpacing / 2f : 0);
        // A full extra step keeps the downward pass from repeating the row nearest the centre.
        if (isEvenSpacing) {
            startY += mGridSpacing + mLineSize;
        }
        for (float y = startY; y <= bottom; y += mGridSpacing + mLineSize) {
            if (y < top) {
                continue;
            }
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
    }

    /**
     * Column version of drawHorizontalLines: landscape pages force the centred case, and each
     * column spans the top and bottom bounds from the same box rules.
     */
    private void drawVerticalLines(Canvas canvas, Rect visibleRect) {
        if (mGridSpacing == 0) {
            return;
        }
        mLinePaint.setStrokeWidth(mLineSize);

        boolean isEvenSpacing = mGuidelineCount % 2 == 0;
        if (mViewWidth > mViewHeight) {
            isEvenSpacing = true;
        }
        //上下边界
        float top = !mUnbounded && !unboundedAnimRunning ? mTopMargin : Math.max(visibleRect.top, mTopMargin);
        float bottom = !mUnbounded && !unboundedAnimRunning ? mViewHeight - mTopMargin : Math.min(visibleRect.bottom, mViewHeight - mTopMargin);
        //内容区域左右边界
        float left = !mUnbounded && !unboundedAnimRunning ? mLeftMargin : Math.max(visibleRect.left, mLeftMargin);
        float right = !mUnbounded && !unboundedAnimRunning ? mViewWidth - mLeftMargin : Math.min(visibleRect.right, mViewWidth - mLeftMargin);
        //左半边
        float start = mViewWidth / 2f - (isEvenSpacing ? mLineSize / 2f : mLineSize) - (isEvenSpacing ? 0 : mGridSpacing / 2f);
        for (float x = start; x >= left; x -= mGridSpacing + mLineSize) {
            if (x > right) {
                continue;
            }
            canvas.drawLine(x, top, x, bottom, mLinePaint);
        }
        //右半边
        start = mViewWidth / 2f + (isEvenSpacing ? mLineSize / 2f : mLineSize) + (!isEvenSpacing ? mGridSpacing / 2f : 0);
        if (isEvenSpacing) {
            start += mGridSpacing + mLineSize;
        }
        // Right half starts past the centre column and stops at the right bound.
        for (float x = start; x <= right; x += mGridSpacing + mLineSize) {
            if (x < left) {
                continue;
            }
            canvas.drawLine(x, top, x, bottom, mLinePaint);
        }
    }

    /**
     * Used for style 1. It follows drawHorizontalLines, but an odd guideline count gives the
     * centred case and the page orientation does not change that.
     */
    private void drawEvenlySpacedLines(Canvas canvas, Rect visibleRect) {
        if (mGridSpacing == 0) {
            return;
        }
        mLinePaint.setStrokeWidth(mLineSize);

        //画全文的
        boolean isEvenSpacing = (mGuidelineCount - 1) % 2 == 0;
        //上下边界
        float top = !mUnbounded && !unboundedAnimRunning ? mTopMargin : Math.max(visibleRect.top, mTopMargin);
        float bottom = !mUnbounded && !unboundedAnimRunning ? mViewHeight - mTopMargin : Math.min(visibleRect.bottom, mViewHeight - mTopMargin);
        //内容区域左右边界
        float left = !mUnbounded && !unboundedAnimRunning ? mLeftMargin : Math.max(visibleRect.left, mLeftMargin);
        float right = !mUnbounded && !unboundedAnimRunning ? mViewWidth - mLeftMargin : Math.min(visibleRect.right, mViewWidth - mLeftMargin);

        //画线
        float startY = mViewHeight / 2f - (isEvenSpacing ? mLineSize / 2f : mLineSize) - (isEvenSpacing ? 0 : mGridSpacing / 2f);
        for (float y = startY; y >= top; y -= mGridSpacing + mLineSize) {
            if (y > bottom) {
                continue;
            }
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
        startY = mViewHeight / 2f + (isEvenSpacing ? mLineSize / 2f : mLineSize) + (!isEvenSpacing ? mGridSpacing / 2f : 0);
        if (isEvenSpacing) {
            startY += mGridSpacing + mLineSize;
        }
        for (float y = startY; y <= bottom; y += mGridSpacing + mLineSize) {
            if (y < top) {
                continue;
            }
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
    }

    /**
     * Unscaled dot matrix for style 3, drawn in page coordinates with the field radius. Besides
     * the half-spacing offset, the first dots sit one radius from centre in the centred case or
     * two radii in the offset case. Example: width 800, radius 3, spacing 40: offset case first
     * left column at 374, centred case at 397 with the right side starting at 443.
     */
    private void drawDots(Canvas canvas, Rect visibleRect) {
        if (mGridSpacing == 0) {
            return;
        }
        boolean rowFlag = mGuidelineCount % 2 == 0;  //偶数为true
        boolean columnFlag = mGuidelineCount % 2 == 0;   //偶数为true，奇数偏移
        if (mViewWidth <= mViewHeight) {
            columnFlag = true;
        } else {
            rowFlag = true;
        }
        //上下边界
        float top = !mUnbounded && !unboundedAnimRunning ? mTopMargin : Math.max(visibleRect.top, mTopMargin);
        // Same bound rules as the line methods: the full margin box when bounded, otherwise its
        // intersection with the visible rect.
        float bottom = !mUnbounded && !unboundedAnimRunning ? mViewHeight - mTopMargin : Math.min(visibleRect.bottom, mViewHeight - mTopMargin);
        //内容区域左右边界
        float left = !mUnbounded && !unboundedAnimRunning ? mLeftMargin : Math.max(visibleRect.left, mLeftMargin);
        float right = !mUnbounded && !unboundedAnimRunning ? mViewWidth - mLeftMargin : Math.min(visibleRect.right, mViewWidth - mLeftMargin);

        // Box widened by the radius so dots whose centres lie on a bound still fit.
        contentBounds.left = (int) (left - dotRadius);
        contentBounds.top = (int) (top - dotRadius);
        contentBounds.right = (int) (right + dotRadius);
        contentBounds.bottom = (int) (bottom + dotRadius);
        //竖排
        float centerRight = mViewWidth / 2f - (!rowFlag ? dotRadius * 2 : dotRadius) - (!rowFlag ? mGridSpacing / 2f : 0); //向左偏移一个高度的间隙
        for (float x = centerRight; x >= left; x -= mGridSpacing) {
            float centerTop = mViewHeight / 2f - (!columnFlag ? dotRadius * 2 : dotRadius) - (!columnFlag ? mGridSpacing / 2f : 0); //从中间向上偏移一个高度
            for (float y = centerTop; y >= top; y -= mGridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                // Dots whose truncated box reaches outside contentBounds are skipped.
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle(x, y, dotRadius, mDotPaint);
            }
            float centerBottom = mViewHeight / 2f + (!columnFlag ? dotRadius * 2 : dotRadius) + (!columnFlag ? mGridSpacing / 2f : 0); //垂直居中加上一个高度(偶数时)
            // In the centred case the downward walk starts one spacing lower so the row nearest
            // the centre is drawn once.
            if (columnFlag) {
                centerBottom += mGridSpacing;
            }
            for (float y = centerBottom; y <= bottom; y += mGridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle(x, y, dotRadius, mDotPaint);
            }
        }
        //横排
        float centerLeft = mViewWidth / 2f + (!rowFlag ? dotRadius * 2 : dotRadius) + (!rowFlag ? mGridSpacing / 2f : 0); //向右偏移一个高度的间隙
        // In the centred case the right-hand columns start one spacing further right so the centre
        // column is not repeated.
        if (rowFlag) {
            centerLeft += mGridSpacing;
        }
        for (float x = centerLeft; x <= right; x += mGridSpacing) {
            float centerTopHor = mViewHeight / 2f - (!columnFlag ? dotRadius * 2 : dotRadius) - (!columnFlag ? mGridSpacing / 2f : 0); //从中间向上偏移一个高度
            for (float y = centerTopHor; y >= top; y -= mGridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle(x, y, dotRadius, mDotPaint);
            }
            float centerBottomHor = mViewHeight / 2f + (!columnFlag ? dotRadius * 2 : dotRadius) + (!columnFlag ? mGridSpacing / 2f : 0); //垂直居中加上一个高度(偶数时)
            if (columnFlag) {
                centerBottomHor += mGridSpacing;
            }
            for (float y = centerBottomHor; y <= bottom; y += mGridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle(x, y, dotRadius, mDotPaint);
            }
        }
    }

    /**
     * Overrides any delegate taken from the parent; onDetachedFromWindow clears it again.
     */
    public void setViewStateDelegate(ViewStateDelegate delegate) {
        this.viewStateDelegate = delegate;
    }

    /**
     * Takes effect on the next draw, switching the pattern methods between full-box and
     * visible-rect bounds.
     */
    public void setUnboundedAnimRunning(boolean running) {
        unboundedAnimRunning = running;
    }

    public boolean getIsPdfBackground() {
        return isPdfBackground;
    }

    public void computeGridLayout(float width, float height) {
        if (width <= height) {
            mLeftMargin = DisplayUtils.dp2px(getContext(), 40);
            mTopMargin = DisplayUtils.dp2px(getContext(), 20);
            mGridSpacing = DisplayUtils.dp2px(mContext, 590) * 1.0f / mGuidelineCount;
            boolean isEvenSpacing = mGuidelineCount % 2 == 0;
            if (mStyleType == 1) { //画全文
                // Style 1 anchors its rows on the centre, so the top margin uses the same offsets
                // drawEvenlySpacedLines uses for its first row.
                mTopMargin = (height / 2f - (isEvenSpacing ? mLineSize : mLineSize / 2f) - (isEvenSpacing ? mGridSpacing / 2f : 0)) % (mGridSpacing + mLineSize);
                if (mTopMargin < DisplayUtils.dp2px(getContext(), 20)) {
                    mTopMargin += mGridSpacing + mLineSize;
                }
            } else {    //画分开的
                // Other portrait styles anchor the top margin on the centre line minus half a
                // stroke.
                mTopMargin = (height / 2f - mLineSize / 2f) % (mGridSpacing + mLineSize);
                if (mTopMargin < DisplayUtils.dp2px(getContext(), 20)) {
                    mTopMargin += mGridSpacing + mLineSize;
                }
                if (mUnbounded) {
                    mLeftMargin = (width / 2f - (isEvenSpacing ? mLineSize / 2f : mLineSize) - (isEvenSpacing ? 0 : mGridSpacing / 2f)) % (mGridSpacing + mLineSize);
                    if (mLeftMargin < DisplayUtils.dp2px(getContext(), 40)) {
                        mLeftMargin += mGridSpacing + mLineSize;
                    }
                } else {
                    mLeftMargin = (width - mLineSize - (mGridSpacing + mLineSize) * mGuidelineCount) / 2f;
                }
            }
        } else {
            // Landscape swaps the default margins to 34 dp left and 26 dp top; spacing is derived
            // the same way as in portrait.
            mLeftMargin = DisplayUtils.dp2px(getContext(), 34);
            mTopMargin = DisplayUtils.dp2px(getContext(), 26);
            mGridSpacing = DisplayUtils.dp2px(mContext, 590) * 1.0f / mGuidelineCount;
            boolean isEvenSpacing = mGuidelineCount % 2 == 0;
            if (mStyleType != 1) { //画分开的
                // In landscape, every style except 1 anchors the left margin on the centre column,
                // adding a step when the remainder is under 34 dp.
                mLeftMargin = (width / 2f - mLineSize / 2f) % (mGridSpacing + mLineSize);
                if (mLeftMargin < DisplayUtils.dp2px(getContext(), 34)) {
                    mLeftMargin += mGridSpacing + mLineSize;
                }
            }
            if (mUnbounded) {
                mTopMargin = (height / 2f - (isEvenSpacing ? mLineSize / 2f : mLineSize) - (isEvenSpacing ? 0 : mGridSpacing / 2f)) % (mGridSpacing + mLineSize);
                if (mTopMargin < DisplayUtils.dp2px(getContext(), 26)) {
                    mTopMargin += mGridSpacing + mLineSize;
                }
            } else {
                // Bounded landscape pages centre a block of mGuidelineCount rows vertically,
                // mirroring the portrait column case.
                mTopMargin = (height - mLineSize - (mGridSpacing + mLineSize) * mGuidelineCount) / 2f;
            }
        }
    }
}
