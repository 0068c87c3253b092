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

import document.DocumentManager;

import pdf.PdfPagePart;

import viewstate.SpeedDefaults;

/**
 * Each overridden layout or draw method defers to the parent implementation when useOldTemplate is
 * set. The rest applies only to the newer template.
 */
public class HandwrittenTemplateView extends HandwrittenOldTemplateView {

    private boolean unboundedAnimRunning = false;
    /**
     * circleBounds and contentBounds are scratch rects overwritten for every dot. They hold
     * meaningful values only during a draw call.
     */
    private final Rect circleBounds = new Rect();  //圆点背景
    private final Rect contentBounds = new Rect();
    private boolean isPdfBackground = false;
    private int position;
    private float dotRadius;
    private SpeedDefaults viewStateDelegate;

    public HandwrittenTemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandwrittenTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Works in view coordinates, but emits into a canvas whose origin is clipBounds' top-left,
     * scaled by mScaleFactor. Hence every coordinate becomes (value - clip origin) * mScaleFactor.
     */
    @Override
    protected void drawHorizontalLinesScaled(Canvas canvas, RectF clipBounds, float mScaleFactor) {
        if (useOldTemplate) {
            super.drawHorizontalLinesScaled(canvas, clipBounds, mScaleFactor);
            return;
        }
        // With zero spacing, the step shrinks to lineSize alone, and to zero if lineSize is also
        // zero, so the loops would not advance.
        if (gridSpacing == 0) {
            return;
        }
        linePaint.setStrokeWidth(lineSize * mScaleFactor);

        // An even count puts a line on the centre, and an odd count puts the centre halfway
        // between two lines. In portrait, horizontal lines are always centred.
        boolean isEvenSpacing = guidelineCount % 2 == 0;
        if (viewWidth <= viewHeight) {
            isEvenSpacing = true;
        }

        float left = leftMargin;
        float right = getWidth() - leftMargin;

        float startX = 0;
        // Lines stop at the left and right margins. When the clip starts left of the margin, the
        // line start is pushed right by the uncovered width.
        if (Float.compare(clipBounds.left, left) < 0) { //若画布左边小于点阵区域，则偏移
            startX = (left - clipBounds.left) * mScaleFactor;
        }
        float endX = clipBounds.width();
        if (Float.compare(clipBounds.right, right) >= 0) { //若画布右边大于点阵区域，则偏移
            endX = clipBounds.width() - (clipBounds.right - right) * mScaleFactor;
        }

        //画线
        float startY = viewHeight / 2f - (isEvenSpacing ? 0 : gridSpacing / 2f);
        // This walks upward from the centre. Lines below the clip are skipped rather than ending
        // the loop, because later values move up into it.
        for (float y = startY; y >= clipBounds.top; y -= gridSpacing + lineSize) {
            if (y > clipBounds.bottom) {
                continue;
            }
            canvas.drawLine(startX, (y - clipBounds.top) * mScaleFactor, endX, (y - clipBounds.top) * mScaleFactor, linePaint);
        }
        startY = viewHeight / 2f + (!isEvenSpacing ? gridSpacing / 2f : 0);
        // With a centred line, the lower walk starts one step down so the centre line is not drawn
        // twice.
        if (isEvenSpacing) {
            startY += gridSpacing + lineSize;
        }
        for (float y = startY; y <= clipBounds.bottom; y += gridSpacing + lineSize) {
            if (y < clipBounds.top) {
                continue;
            }
            canvas.drawLine(startX, (y - clipBounds.top) * mScaleFactor, endX, (y - clipBounds.top) * mScaleFactor, linePaint);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (useOldTemplate) {
            super.drawContent(canvas);
            return;
        }
        canvas.save();
        if (getParent() != null && (getParent() instanceof View)) {
            ((View) getParent()).getLocalVisibleRect(visibleRect);
        }
        // The parent's visible rect arrives in its scaled coordinates. Dividing by the parent's
        // scale and this view's scale maps it into this view's unscaled space. The +1 on right and
        // bottom covers what the int truncation drops.
        if (unbounded) {    //去除底边阴影和内容区域
            // While the unbounded animation runs, the rect is not clamped to the content rect, so
            // the whole visible area gets painted.
            if (!unboundedAnimRunning) {
                RectF contentRect = CanvasScaleManager.getInstance().getContentRect();
                visibleRect.left = (int) Math.max(visibleRect.left / ((View) getParent()).getScaleX() / getScaleX(), contentRect.left);
                visibleRect.top = (int) Math.max(visibleRect.top / ((View) getParent()).getScaleY() / getScaleY(), contentRect.top);
                visibleRect.right = (int) (Math.min(visibleRect.right / ((View) getParent()).getScaleX() / getScaleX(), contentRect.right) + 1);
                visibleRect.bottom = (int) (Math.min(visibleRect.bottom / ((View) getParent()).getScaleY() / getScaleY(), contentRect.bottom) + 1);
            } else {
                visibleRect.left = (int) (visibleRect.left / ((View) getParent()).getScaleX() / getScaleX());
                visibleRect.top = (int) (visibleRect.top / ((View) getParent()).getScaleY() / getScaleY());
                visibleRect.right = (int) (visibleRect.right / ((View) getParent()).getScaleX() / getScaleX() + 1);
                visibleRect.bottom = (int) (visibleRect.bottom / ((View) getParent()).getScaleY() / getScaleY() + 1);
            }
            // clipRect limits drawColor to the visible rect. An empty rect or a zero background
            // colour skips both the fill and the shadow.
            if (!visibleRect.isEmpty() && backgroundColor != 0) {
                canvas.clipRect(visibleRect);
                canvas.drawColor(backgroundColor);  //配合clipRect绘制矩形范围背景色
                canvas.drawRect(visibleRect, shadowPaint);  //配合clipRect绘制矩形范围背景色
            }
        } else {
            visibleRect.left = (int) (visibleRect.left / ((View) getParent()).getScaleX() / getScaleX());
            visibleRect.top = (int) (visibleRect.top / ((View) getParent()).getScaleY() / getScaleY());
            visibleRect.right = (int) (visibleRect.right / ((View) getParent()).getScaleX() / getScaleX() + 1);
            visibleRect.bottom = (int) (visibleRect.bottom / ((View) getParent()).getScaleY() / getScaleY() + 1);
        }
        // Only styles 1 to 4 draw anything. Other values in 5..10 fall through the switch with
        // nothing drawn. Every exit restores the canvas saved above.
        if (styleType <= 0 || styleType > 10) {
            canvas.restore();
            return;
        }

        switch (styleType) {
            case 1:
                drawEvenlySpacedLines(canvas, visibleRect);
                break;
            case 2:
                drawHorizontalLines(canvas, visibleRect);
                drawVerticalLines(canvas, visibleRect);
                break;
            case 3:
                drawDots(canvas, visibleRect);
                break;
            case 4:
                // Nothing in this class resets this flag, so getIsPdfBackground stays true once a
                // PDF page has been drawn.
                isPdfBackground = true;
                drawPdfBackground(canvas);
                break;
            default:
                break;
        }
        canvas.restore();
    }

    @Override
    protected void computeLayout() {
        if (useOldTemplate) {
            super.computeLayout();
            return;
        }
        if (lineColor != 0) {
            linePaint.setColor(lineColor);
            dotPaint.setColor(lineColor);
        }

        // Line width is 1dp scaled by widthScale, and the dot radius is half of 3dp. For example,
        // at density 2 and widthScale 1 these give 2px and 3px. Unbounded pages divide both by 40,
        // giving 0.05px and 0.075px.
        lineSize = 1 * DisplayUtils.dp2px(getContext(), 1) * widthScale;
        if (unbounded) {
            lineSize = lineSize / 40f;
        }
        dotRadius = DisplayUtils.dp2px(getContext(), 3) * widthScale / 2;
        if (unbounded) {
            dotRadius = dotRadius / 40f;
        }

        // This must run after lineSize is set, because the margins are computed from it.
        computeGridLayout(viewWidth, viewHeight);
    }

    @Override
    protected void drawEvenlySpacedLinesScaled(Canvas canvas, RectF clipBounds, float mScaleFactor) {
        if (useOldTemplate) {
            super.drawEvenlySpacedLinesScaled(canvas, clipBounds, mScaleFactor);
            return;
        }
        if (gridSpacing == 0) {
            return;
        }
        linePaint.setStrokeWidth(lineSize * mScaleFactor);

        //画全文的
        boolean isEvenSpacing = false;
        // Unlike the other styles, this centres a line when guidelineCount is odd, and orientation
        // plays no part.
        if ((guidelineCount - 1) % 2 == 0) {
            isEvenSpacing = true;
        }

        float left = leftMargin;
        float right = getWidth() - leftMargin;

        float startX = 0;
        if (Float.compare(clipBounds.left, left) < 0) { //若画布左边小于点阵区域，则偏移
            startX = (left - clipBounds.left) * mScaleFactor;
        }
        float endX = clipBounds.width();
        if (Float.compare(clipBounds.right, right) >= 0) { //若画布右边大于点阵区域，则偏移
            endX = clipBounds.width() - (clipBounds.right - right) * mScaleFactor;
        }

        //画线
        float startY = viewHeight / 2f - (isEvenSpacing ? 0 : gridSpacing / 2f);
        for (float y = startY; y >= clipBounds.top; y -= gridSpacing + lineSize) {
            if (y > clipBounds.bottom) {
                continue;
            }
            canvas.drawLine(startX, (y - clipBounds.top) * mScaleFactor, endX, (y - clipBounds.top) * mScaleFactor, linePaint);
        }
        startY = viewHeight / 2f + (!isEvenSpacing ? gridSpacing / 2f : 0);
        if (isEvenSpacing) {
            startY += gridSpacing + lineSize;
        }
        for (float y = startY; y <= clipBounds.bottom; y += gridSpacing + lineSize) {
            if (y < clipBounds.top) {
                continue;
            }
            canvas.drawLine(startX, (y - clipBounds.top) * mScaleFactor, endX, (y - clipBounds.top) * mScaleFactor, linePaint);
        }
    }

    @Override
    protected void drawDotsScaled(Canvas canvas, RectF clipBounds, float mScaleFactor) {
        if (useOldTemplate) {
            super.drawDotsScaled(canvas, clipBounds, mScaleFactor);
            return;
        }
        // The local radius is scaled for output. contentBounds is built from the unscaled field.
        float dotRadius = this.dotRadius * mScaleFactor;
        // rowFlag controls horizontal placement of dot columns, and columnFlag controls vertical
        // placement of rows. Portrait always centres rows vertically, and landscape always centres
        // columns horizontally.
        boolean rowFlag = guidelineCount % 2 == 0;  //偶数为true
        boolean columnFlag = guidelineCount % 2 == 0;   //偶数为true，奇数偏移
        if (viewWidth <= viewHeight) {
            columnFlag = true;
        } else {
            rowFlag = true;
        }
        //上下边界
        float top = !unbounded && !unboundedAnimRunning ? topMargin : Math.max(clipBounds.top, topMargin);
        float bottom = !unbounded && !unboundedAnimRunning ? viewHeight - topMargin : Math.min(clipBounds.bottom, viewHeight - topMargin);
        //内容区域左右边界
        float left = !unbounded && !unboundedAnimRunning ? leftMargin : Math.max(clipBounds.left, leftMargin);
        float right = !unbounded && !unboundedAnimRunning ? viewWidth - leftMargin : Math.min(clipBounds.right, viewWidth - leftMargin);

        // Padding by the radius lets dots whose centre lies on the edge still pass the contains
        // test.
        contentBounds.left = (int) (left - this.dotRadius);
        contentBounds.top = (int) (top - this.dotRadius);
        contentBounds.right = (int) (right + this.dotRadius);
        contentBounds.bottom = (int) (bottom + this.dotRadius);
        //竖排
        float centerRight = viewWidth / 2f - (!rowFlag ? gridSpacing / 2f : 0); //向左偏移一个高度的间隙
        // Four walks out from the centre cover the grid. Left columns include the centre column.
        // Right columns start one spacing further when rowFlag is true, so the centre column is
        // not repeated.
        for (float x = centerRight; x >= left; x -= gridSpacing) {
            float centerTop = viewHeight / 2f - (!columnFlag ? gridSpacing / 2f : 0); //从中间向上偏移一个高度
            for (float y = centerTop; y >= top; y -= gridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle((x - clipBounds.left) * mScaleFactor, (y - clipBounds.top) * mScaleFactor, dotRadius, dotPaint);
            }
            float centerBottom = viewHeight / 2f + (!columnFlag ? gridSpacing / 2f : 0); //垂直居中加上一个高度(偶数时)
            if (columnFlag) {
                centerBottom += gridSpacing;
            }
            for (float y = centerBottom; y <= bottom; y += gridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle((x - clipBounds.left) * mScaleFactor, (y - clipBounds.top) * mScaleFactor, dotRadius, dotPaint);
            }
        }
        //横排
        float centerLeft = viewWidth / 2f + (!rowFlag ? gridSpacing / 2f : 0); //向右偏移一个高度的间隙
        if (rowFlag) {
            centerLeft += gridSpacing;
        }
        for (float x = centerLeft; x <= right; x += gridSpacing) {
            float centerTopHor = viewHeight / 2f - (!columnFlag ? gridSpacing / 2f : 0); //从中间向上偏移一个高度
            for (float y = centerTopHor; y >= top; y -= gridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle((x - clipBounds.left) * mScaleFactor, (y - clipBounds.top) * mScaleFactor, dotRadius, dotPaint);
            }
            float centerBottomHor = viewHeight / 2f + (!columnFlag ? gridSpacing / 2f : 0); //垂直居中加上一个高度(偶数时)
            if (columnFlag) {
                centerBottomHor += gridSpacing;
            }
            for (float y = centerBottomHor; y <= bottom; y += gridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle((x - clipBounds.left) * mScaleFactor, (y - clipBounds.top) * mScaleFactor, dotRadius, dotPaint);
            }
        }
    }

    @Override
    protected void drawVerticalLinesScaled(Canvas canvas, RectF clipBounds, float mScaleFactor) {
        if (useOldTemplate) {
            super.drawVerticalLinesScaled(canvas, clipBounds, mScaleFactor);
            return;
        }
        if (gridSpacing == 0) {
            return;
        }
        linePaint.setStrokeWidth(lineSize * mScaleFactor);

        // For vertical lines, landscape forces a line onto the horizontal centre.
        boolean isEvenSpacing = guidelineCount % 2 == 0;
        if (viewWidth > viewHeight) {
            isEvenSpacing = true;
        }

        float top = topMargin + lineSize;
        float bottom = getHeight() - topMargin + lineSize;

        float startY = 0;
        if (Float.compare(clipBounds.top, top) < 0) { //若画布上边小于点阵区域，则偏移
            startY = (top - clipBounds.top) * mScaleFactor;
        }
        float endY = clipBounds.height();
        if (Float.compare(clipBounds.bottom, bottom) >= 0) { //若画布下边大于点阵区域，则偏移
            endY = clipBounds.height() - (clipBounds.bottom - bottom) * mScaleFactor;
        }

        //左半边
        float start = viewWidth / 2f - (isEvenSpacing ? 0 : gridSpacing / 2f);
        for (float x = start; x >= clipBounds.left; x -= gridSpacing + lineSize) {
            if (x > clipBounds.right) {
                continue;
            }
            canvas.drawLine((x - clipBounds.left) * mScaleFactor, startY, (x - clipBounds.left) * mScaleFactor, endY, linePaint);
        }
        //右半边
        start = viewWidth / 2f + (!isEvenSpacing ? gridSpacing / 2f : 0);
        if (isEvenSpacing) {
            start += gridSpacing + lineSize;
        }
        for (float x = start; x <= clipBounds.right; x += gridSpacing + lineSize) {
            if (x < clipBounds.left) {
                continue;
            }
            canvas.drawLine((x - clipBounds.left) * mScaleFactor, startY, (x - clipBounds.left) * mScaleFactor, endY, linePaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A delegate passed in through setViewStateDelegate before attach is kept. Otherwise it is
        // taken from a HandwrittenScaleView parent, if there is one.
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
        // Detach drops any delegate, including one set by hand, so the next attach fetches it
        // again from the parent.
        viewStateDelegate = null;
    }

    /**
     * Dots sit exactly gridSpacing apart. Lines step by gridSpacing plus their own width, matching
     * the drawing loops.
     */
    public float getSpaceDistance() {
        if (styleType == 3) {
            return gridSpacing;
        } else {
            return gridSpacing + lineSize;
        }
    }

    public float getTopMargin() {
        return topMargin;
    }

    public float getMarginLeft() {
        return leftMargin;
    }

    //更新画布大小
    public void setPageSize(float w, float h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    public void setIsUnbounded(boolean unbounded) {
        this.unbounded = unbounded;
        // Leaving unbounded restores the view background. While unbounded, drawContent paints the
        // background itself, limited to the visible rect.
        if (!unbounded) {
            setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Picking a page always switches the template to the PDF background style.
     */
    public void setPosition(int position) {
        styleType = 4;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * PDF背景图的绘制
     */
    private void drawPdfBackground(Canvas canvas) {
        // The page part bitmap is preferred, and the thumbnail is the fallback when no part
        // exists. If neither is usable (null or recycled), the high-res layer is skipped too.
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
            drawScaledBitmap(canvas, pdfPageBitmap);

            //绘制高分辨率图
            drawHighResBitmap(canvas);
        }
    }

    /**
     * 将缩略图等比缩放并居中绘制到视图中
     */
    private void drawScaledBitmap(Canvas canvas, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final int scaleBitmapWidth = bitmap.getWidth();
        final int scaleBitmapHeight = bitmap.getHeight();
        // Fit-centre. The smaller ratio keeps the whole bitmap visible, and the leftover space is
        // split evenly on both sides. For example, a 1000x1400 view with a 500x500 bitmap gives
        // scale min(2, 2.8) = 2, drawn at 1000x1000 with 0 px left and right and 200 px above and
        // below.
        final float scale = Math.min((float) viewWidth / scaleBitmapWidth,
                (float) viewHeight / scaleBitmapHeight);
        final float redundantXSpace = (viewWidth - scale * scaleBitmapWidth) * 0.5f;
        final float redundantYSpace = (viewHeight - scale * scaleBitmapHeight) * 0.5f;
        matrix.postScale(scale, scale);
        matrix.postTranslate(redundantXSpace, redundantYSpace);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
    }

    /**
     * 绘制高分辨率图
     */
    private void drawHighResBitmap(Canvas canvas) {
        if (viewStateDelegate == null) {
            LogUtils2.e("HandwrittenTemplateView", "drawHighPdfResPartBitmap failed, mViewStateDelegate invalid");
            return;
        }
        //达到1.2f才绘制高清背景图
        if (viewStateDelegate.getScale() <= 1.2f) {
            return;
        }
        PdfPagePart pdfPagePart = DocumentManager.getInstance().getHighResPagePart(position);
        if (pdfPagePart == null || !pdfPagePart.isValid()) {
            return;
        }
        Bitmap highResRenderBitmap = pdfPagePart.getBitmap();
        if (highResRenderBitmap == null || highResRenderBitmap.isRecycled()) {
            return;
        }
        //清晰图的绘制只能用缩放视图的matrix矩阵
        if (!viewStateDelegate.isPagePartValid(pdfPagePart)) {
            LogUtils2.w("HandwrittenTemplateView", "highResRenderBitmap invalid, request new bitmap");
            return;
        }
        Matrix matrix = new Matrix();
        // The high-res bitmap matches the scale view's matrix. Its inverse maps the bitmap back
        // into this view's unscaled canvas. A non-invertible matrix, such as one with zero scale,
        // draws nothing.
        if (viewStateDelegate.getScaleMatrix().invert(matrix)) { //获取缩放视图矩阵的逆矩阵，将缩略图尺寸重新恢复到原画布尺寸
            canvas.drawBitmap(highResRenderBitmap, matrix, bitmapPaint);
        }
    }

    /**
     * This is the unscaled counterpart of drawHorizontalLinesScaled. Lines are drawn in view
     * coordinates, offset from the centre by half or a whole lineSize so that the stroke sits
     * beside the centre rather than across it.
     */
    private void drawHorizontalLines(Canvas canvas, Rect visibleRect) {
        if (gridSpacing == 0) {
            return;
        }
        linePaint.setStrokeWidth(lineSize);

        boolean isEvenSpacing = guidelineCount % 2 == 0;
        if (viewWidth <= viewHeight) {
            isEvenSpacing = true;
        }
        //上下边界
        float top = !unbounded && !unboundedAnimRunning ? topMargin : Math.max(visibleRect.top, topMargin);
        float bottom = !unbounded && !unboundedAnimRunning ? viewHeight - topMargin : Math.min(visibleRect.bottom, viewHeight - topMargin);
        //内容区域左右边界
        float left = !unbounded && !unboundedAnimRunning ? leftMargin : Math.max(visibleRect.left, leftMargin);
        float right = !unbounded && !unboundedAnimRunning ? viewWidth - leftMargin : Math.min(visibleRect.right, viewWidth - leftMargin);

        //画线
        float startY = viewHeight / 2f - (isEvenSpacing ? lineSize / 2f : lineSize) - (isEvenSpacing ? 0 : gridSpacing / 2f);
        for (float y = startY; y >= top; y -= gridSpacing + lineSize) {
            if (y > bottom) {
                continue;
            }
            canvas.drawLine(left, y, right, y, linePaint);
        }
        startY = viewHeight / 2f + (isEvenSpacing ? lineSize / 2f : lineSize) + (!isEvenSpacing ? gridSpacing / 2f : 0);
        if (isEvenSpacing) {
            startY += gridSpacing + lineSize;
        }
        for (float y = startY; y <= bottom; y += gridSpacing + lineSize) {
            if (y < top) {
                continue;
            }
            canvas.drawLine(left, y, right, y, linePaint);
        }
    }

    private void drawVerticalLines(Canvas canvas, Rect visibleRect) {
        if (gridSpacing == 0) {
            return;
        }
        linePaint.setStrokeWidth(lineSize);

        boolean isEvenSpacing = guidelineCount % 2 == 0;
        if (viewWidth > viewHeight) {
            isEvenSpacing = true;
        }
        //上下边界
        float top = !unbounded && !unboundedAnimRunning ? topMargin : Math.max(visibleRect.top, topMargin);
        float bottom = !unbounded && !unboundedAnimRunning ? viewHeight - topMargin : Math.min(visibleRect.bottom, viewHeight - topMargin);
        //内容区域左右边界
        float left = !unbounded && !unboundedAnimRunning ? leftMargin : Math.max(visibleRect.left, leftMargin);
        float right = !unbounded && !unboundedAnimRunning ? viewWidth - leftMargin : Math.min(visibleRect.right, viewWidth - leftMargin);
        //左半边
        float start = viewWidth / 2f - (isEvenSpacing ? lineSize / 2f : lineSize) - (isEvenSpacing ? 0 : gridSpacing / 2f);
        for (float x = start; x >= left; x -= gridSpacing + lineSize) {
            if (x > right) {
                continue;
            }
            canvas.drawLine(x, top, x, bottom, linePaint);
        }
        //右半边
        start = viewWidth / 2f + (isEvenSpacing ? lineSize / 2f : lineSize) + (!isEvenSpacing ? gridSpacing / 2f : 0);
        if (isEvenSpacing) {
            start += gridSpacing + lineSize;
        }
        for (float x = start; x <= right; x += gridSpacing + lineSize) {
            if (x < left) {
                continue;
            }
            canvas.drawLine(x, top, x, bottom, linePaint);
        }
    }

    private void drawEvenlySpacedLines(Canvas canvas, Rect visibleRect) {
        if (gridSpacing == 0) {
            return;
        }
        linePaint.setStrokeWidth(lineSize);

        //画全文的
        boolean isEvenSpacing = (guidelineCount - 1) % 2 == 0;
        //上下边界
        float top = !unbounded && !unboundedAnimRunning ? topMargin : Math.max(visibleRect.top, topMargin);
        float bottom = !unbounded && !unboundedAnimRunning ? viewHeight - topMargin : Math.min(visibleRect.bottom, viewHeight - topMargin);
        //内容区域左右边界
        float left = !unbounded && !unboundedAnimRunning ? leftMargin : Math.max(visibleRect.left, leftMargin);
        float right = !unbounded && !unboundedAnimRunning ? viewWidth - leftMargin : Math.min(visibleRect.right, viewWidth - leftMargin);

        //画线
        float startY = viewHeight / 2f - (isEvenSpacing ? lineSize / 2f : lineSize) - (isEvenSpacing ? 0 : gridSpacing / 2f);
        for (float y = startY; y >= top; y -= gridSpacing + lineSize) {
            if (y > bottom) {
                continue;
            }
            canvas.drawLine(left, y, right, y, linePaint);
        }
        startY = viewHeight / 2f + (isEvenSpacing ? lineSize / 2f : lineSize) + (!isEvenSpacing ? gridSpacing / 2f : 0);
        if (isEvenSpacing) {
            startY += gridSpacing + lineSize;
        }
        for (float y = startY; y <= bottom; y += gridSpacing + lineSize) {
            if (y < top) {
                continue;
            }
            canvas.drawLine(left, y, right, y, linePaint);
        }
    }

    private void drawDots(Canvas canvas, Rect visibleRect) {
        if (gridSpacing == 0) {
            return;
        }
        boolean rowFlag = guidelineCount % 2 == 0;  //偶数为true
        boolean columnFlag = guidelineCount % 2 == 0;   //偶数为true，奇数偏移
        if (viewWidth <= viewHeight) {
            columnFlag = true;
        } else {
            rowFlag = true;
        }
        //上下边界
        float top = !unbounded && !unboundedAnimRunning ? topMargin : Math.max(visibleRect.top, topMargin);
        float bottom = !unbounded && !unboundedAnimRunning ? viewHeight - topMargin : Math.min(visibleRect.bottom, viewHeight - topMargin);
        //内容区域左右边界
        float left = !unbounded && !unboundedAnimRunning ? leftMargin : Math.max(visibleRect.left, leftMargin);
        float right = !unbounded && !unboundedAnimRunning ? viewWidth - leftMargin : Math.min(visibleRect.right, viewWidth - leftMargin);

        contentBounds.left = (int) (left - dotRadius);
        contentBounds.top = (int) (top - dotRadius);
        contentBounds.right = (int) (right + dotRadius);
        contentBounds.bottom = (int) (bottom + dotRadius);
        //竖排
        float centerRight = viewWidth / 2f - (!rowFlag ? dotRadius * 2 : dotRadius) - (!rowFlag ? gridSpacing / 2f : 0); //向左偏移一个高度的间隙
        for (float x = centerRight; x >= left; x -= gridSpacing) {
            float centerTop = viewHeight / 2f - (!columnFlag ? dotRadius * 2 : dotRadius) - (!columnFlag ? gridSpacing / 2f : 0); //从中间向上偏移一个高度
            for (float y = centerTop; y >= top; y -= gridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle(x, y, dotRadius, dotPaint);
            }
            float centerBottom = viewHeight / 2f + (!columnFlag ? dotRadius * 2 : dotRadius) + (!columnFlag ? gridSpacing / 2f : 0); //垂直居中加上一个高度(偶数时)
            if (columnFlag) {
                centerBottom += gridSpacing;
            }
            for (float y = centerBottom; y <= bottom; y += gridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle(x, y, dotRadius, dotPaint);
            }
        }
        //横排
        float centerLeft = viewWidth / 2f + (!rowFlag ? dotRadius * 2 : dotRadius) + (!rowFlag ? gridSpacing / 2f : 0); //向右偏移一个高度的间隙
        if (rowFlag) {
            centerLeft += gridSpacing;
        }
        for (float x = centerLeft; x <= right; x += gridSpacing) {
            float centerTopHor = viewHeight / 2f - (!columnFlag ? dotRadius * 2 : dotRadius) - (!columnFlag ? gridSpacing / 2f : 0); //从中间向上偏移一个高度
            for (float y = centerTopHor; y >= top; y -= gridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle(x, y, dotRadius, dotPaint);
            }
            float centerBottomHor = viewHeight / 2f + (!columnFlag ? dotRadius * 2 : dotRadius) + (!columnFlag ? gridSpacing / 2f : 0); //垂直居中加上一个高度(偶数时)
            if (columnFlag) {
                centerBottomHor += gridSpacing;
            }
            for (float y = centerBottomHor; y <= bottom; y += gridSpacing) {
                circleBounds.left = (int) (x - dotRadius);
                circleBounds.top = (int) (y - dotRadius);
                circleBounds.right = (int) (x + dotRadius);
                circleBounds.bottom = (int) (y + dotRadius);
                if (!contentBounds.contains(circleBounds)) {    //在指定画线范围外则跳过
                    continue;
                }
                canvas.drawCircle(x, y, dotRadius, dotPaint);
            }
        }
    }

    public void setViewStateDelegate(SpeedDefaults delegate) {
        this.viewStateDelegate = delegate;
    }

    /**
     * While this is true, every style limits drawing to the visible rect as if the page were
     * unbounded, and drawContent skips the content-rect clamp.
     */
    public void setUnboundedAnimRunning(boolean running) {
        unboundedAnimRunning = running;
    }

    public boolean getIsPdfBackground() {
        return isPdfBackground;
    }

    /**
     * Derives spacing and margins for both orientations. gridSpacing is 590dp split evenly over
     * guidelineCount cells. The margins read lineSize, so computeLayout sets lineSize before
     * calling this.
     */
    public void computeGridLayout(float width, float height) {
        if (width <= height) {
            leftMargin = DisplayUtils.dp2px(getContext(), 40);
            topMargin = DisplayUtils.dp2px(getContext(), 20);
            gridSpacing = DisplayUtils.dp2px(mContext, 590) * 1.0f / guidelineCount;
            boolean isEvenSpacing = guidelineCount % 2 == 0;
            if (styleType == 1) { //画全文
                // The remainder of the distance from the centre to the first line, taken modulo
                // one step, puts the top margin on the step pattern. If that leaves less than
                // 20dp, one step is added. For example, at density 2 with lineSize 2, gridSpacing
                // 98 and an even count on a 2000px height: (1000 - 2 - 49) % 100 = 49, which is
                // not below 40px, so it stays 49.
                topMargin = (height / 2f - (isEvenSpacing ? lineSize : lineSize / 2f) - (isEvenSpacing ? gridSpacing / 2f : 0)) % (gridSpacing + lineSize);
                if (topMargin < DisplayUtils.dp2px(getContext(), 20)) {
                    topMargin += gridSpacing + lineSize;
                }
            } else {    //画分开的
                // For the separate styles the margin snaps to half a line below the centre, so the
                // result does not depend on whether the count is even or odd.
                topMargin = (height / 2f - lineSize / 2f) % (gridSpacing + lineSize);
                if (topMargin < DisplayUtils.dp2px(getContext(), 20)) {
                    topMargin += gridSpacing + lineSize;
                }
                if (unbounded) {
                    leftMargin = (width / 2f - (isEvenSpacing ? lineSize / 2f : lineSize) - (isEvenSpacing ? 0 : gridSpacing / 2f)) % (gridSpacing + lineSize);
                    if (leftMargin < DisplayUtils.dp2px(getContext(), 40)) {
                        leftMargin += gridSpacing + lineSize;
                    }
                } else {
                    // When bounded, this centres exactly guidelineCount cells across the width.
                    // For example, a 1400px width with lineSize 2, step 120 and 10 cells gives
                    // (1400 - 2 - 1200) / 2 = 99.
                    leftMargin = (width - lineSize - (gridSpacing + lineSize) * guidelineCount) / 2f;
                }
            }
        } else {
            // Landscape uses 34dp/26dp minimums, and the axes swap roles. leftMargin snaps to the
            // step pattern, and topMargin centres the cells unless unbounded.
            leftMargin = DisplayUtils.dp2px(getContext(), 34);
            topMargin = DisplayUtils.dp2px(getContext(), 26);
            gridSpacing = DisplayUtils.dp2px(mContext, 590) * 1.0f / guidelineCount;
            boolean isEvenSpacing = guidelineCount % 2 == 0;
            if (styleType != 1) { //画分开的
                leftMargin = (width / 2f - lineSize / 2f) % (gridSpacing + lineSize);
                if (leftMargin < DisplayUtils.dp2px(getContext(), 34)) {
                    leftMargin += gridSpacing + lineSize;
                }
            }
            if (unbounded) {
                topMargin = (height / 2f - (isEvenSpacing ? lineSize / 2f : lineSize) - (isEvenSpacing ? 0 : gridSpacing / 2f)) % (gridSpacing + lineSize);
                if (topMargin < DisplayUtils.dp2px(getContext(), 26)) {
                    topMargin += gridSpacing + lineSize;
                }
            } else {
                topMargin = (height - lineSize - (gridSpacing + lineSize) * guidelineCount) / 2f;
            }
        }
    }
}
