/*
 * Draws a page template behind handwritten content: evenly spaced lines, a grid or a dot matrix
 * for style types 1 to 3, or a drawable tinted with the line color for style types 11 to 50. On an
 * unbounded canvas it also draws a background color and shadow limited to the currently visible
 * region. applyTemplate stores the style, colors and page size, then initScale and computeLayout
 * derive the width scale, line size, margins, grid spacing and row and column counts that every
 * draw method reads. onDraw paints through drawContent, while viewToBitmap renders the same
 * patterns offscreen through the Scaled variants, which map view coordinates into the bitmap's
 * local space.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.utils.BitmapUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ViewUtils2;
import com.vivo.camerascan.utils.CommonUtils;

import canvas.CanvasScaleManager;

// 旧版本的模板绘制视图：横线、方格、点阵，以及不规则画布区域的背景与阴影

public class HandwrittenOldTemplateView extends AppCompatImageView {


    /**
     * Page size given to applyTemplate; computeLayout and the on-screen draw methods use it for
     * orientation (portrait when width is not greater than height) and line extents, while the
     * Scaled variants and the evenly spaced row height read getWidth and getHeight instead.
     */
    protected float mViewWidth;
    protected float mViewHeight;
    /**
     * Template style: 1 evenly spaced lines, 2 grid, 3 dots, 11 to 50 a tinted drawable; other
     * values draw only the background.
     */
    protected int mStyleType;
    protected Drawable mDrawable;
    protected int mBackgroundColor; // 该变量的赋值在 applyTemplate 中
    protected int mLineColor;
    /**
     * Stroke width in pixels; computeLayout replaces the XML value with 1dp times mWidthScale,
     * divided by 40 when unbounded.
     */
    protected float mLineSize;
    protected Paint mLinePaint;
    protected Paint mDotPaint;
    protected Paint mBitmapPaint;//写图片用的画笔
    protected Paint mShadowPaint;//画阴影的画笔
    /**
     * Offsets of the first grid line; computeLayout centers the pattern by adding half the
     * leftover space along the axis that does not set the spacing.
     */
    protected float mTopMargin;
    protected float mLeftMargin;
    /**
     * Number of grid gaps along each axis; the loops draw count plus one lines or dot rows.
     */
    protected int mRowCount;
    protected int mColumnCount;
    protected boolean mUnbounded; // 画布区域是否不规则
    /**
     * Ratio of view width to a reference page width, set only on large screens; it scales line
     * size, margins and dot radius.
     */
    protected float mWidthScale = 1.0f;
    protected boolean mUseOldTemplate = false;

    /**
     * Divisions across the page width in portrait or the height in landscape, and for style 1 the
     * number of evenly spaced lines.
     */
    protected int mGuidelineCount = 10;
    protected float mGridSpacing = 0.0f;
    /**
     * Parent zoom and translation captured in applyTemplate and updateScale; updateScale compares
     * them to skip redraws when nothing changed.
     */
    protected float mScale = 1;
    protected float mTranslateX;
    protected float mTranslateY;

    public HandwrittenOldTemplateView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Attributes are read before initPaints so the line and dot paints start with the XML line
     * size and color; without attributes both start at zero until applyTemplate supplies them.
     */
    public HandwrittenOldTemplateView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (attributeSet != null) {
            readAttributes(attributeSet);
        }
        initPaints();
    }

    /**
     * Draws rows 0 through mRowCount at mGridSpacing steps, offset by one line width. Example: top
     * margin 28, spacing 84 and line size 2 put row 2 at y = 28 + 168 + 2 = 198. When unbounded,
     * rows outside rect vertically are skipped and each span is clipped to rect horizontally.
     */
    private void drawHorizontalLines(Canvas canvas, Rect rect) {
        // 绘制水平线
        mLinePaint.setStrokeWidth(mLineSize);
        for (int i = 0; i <= mRowCount; i++) {
            float y = mTopMargin + (mGridSpacing * i) + mLineSize;
            float startX = mLeftMargin + mLineSize;
            float endX = mViewWidth - mLeftMargin + mLineSize;
            if (mUnbounded && rect != null) {
                if (Float.compare(y, rect.top) < 0 || Float.compare(y, rect.bottom) > 0) {
                    continue;
                }
                startX = Math.max(mLeftMargin, rect.left);
                endX = Math.min(mViewWidth - mLeftMargin, rect.right);
            }
            canvas.drawLine(startX, y, endX, y, mLinePaint);
        }
    }

    /**
     * Recomputes mLeftMargin from the 40dp or 34dp base without computeLayout's centering
     * remainder, and leaves that value in the shared field for the other draw methods.
     */
    private void drawEvenlySpacedLines(Canvas canvas, Rect rect) {
        // 绘制均匀间隔线
        if (mViewWidth <= mViewHeight) {
            mLeftMargin = DisplayUtils.dpToPx(getContext(), 40) * mWidthScale;
        } else {
            mLeftMargin = DisplayUtils.dpToPx(getContext(), 34) * mWidthScale;
        }
        if (mUnbounded) {
            mLeftMargin /= 40.0f;
        }
        mLinePaint.setStrokeWidth(mLineSize);
        // Row height is the view height divided by count plus one in integer math, so no line
        // touches the edges; a 1100 px view with 10 lines gives 100 px steps, with lines at 100 to
        // 1000 plus the line width.
        int height = getHeight() / (mGuidelineCount + 1);
        for (int i = 1; i <= mGuidelineCount; i++) {
            float y = (height * i) + mLineSize;
            float startX = mLeftMargin;
            float endX = mViewWidth - mLeftMargin;
            if (mUnbounded && rect != null) {
                if (Float.compare(y, rect.top) < 0 || Float.compare(y, rect.bottom) > 0) {
                    continue;
                }
                startX = Math.max(startX, rect.left);
                endX = Math.min(endX, rect.right);
            }
            canvas.drawLine(startX, y, endX, y, mLinePaint);
        }
    }

    /**
     * Each dot's bounding box has its top-left corner at a grid crossing; the radius is half of
     * 3dp times mWidthScale, e.g. 3 px at density 2 and scale 1, or 0.075 px when unbounded.
     */
    private void drawDots(Canvas canvas, Rect rect) {
        // 绘制点阵
        float dotRadius = (DisplayUtils.dpToPx(getContext(), 3) * this.mWidthScale) / 2.0f;
        if (mUnbounded) {
            dotRadius /= 40.0f;
        }
        float radius = dotRadius;
        for (int i = 0; i <= mColumnCount; i++) {
            for (int j = 0; j <= mRowCount; j++) {
                // 不规则时只绘制完全落在可见区域内的点
                if (mUnbounded && rect != null && !rect.contains(new Rect((int) ((i * mGridSpacing) + mLeftMargin), (int) ((j * mGridSpacing) + mTopMargin), (int) (mLeftMargin + (i * mGridSpacing) + radius * 2.0f), (int) (mTopMargin + (j * mGridSpacing) + radius * 2.0f)))) {
                    continue;
                }
                // The center sits one radius right of and below the crossing, matching the box
                // tested above.
                canvas.drawCircle(mLeftMargin + (i * mGridSpacing) + radius, mTopMargin + (j * mGridSpacing) + radius, radius, mDotPaint);
            }
        }
    }

    /**
     * Column counterpart of drawHorizontalLines: when unbounded, a column whose x lies outside
     * rect horizontally is skipped and its vertical span is clipped to rect.
     */
    private void drawVerticalLines(Canvas canvas, Rect rect) {
        // 绘制垂直线
        mLinePaint.setStrokeWidth(mLineSize);
        for (int i = 0; i <= mColumnCount; i++) {
            float x = mLeftMargin + (mGridSpacing * i) + mLineSize;
            float startY = mTopMargin + mLineSize;
            float endY = mViewHeight - mTopMargin + mLineSize;
            if (mUnbounded && rect != null) {
                if (Float.compare(x, rect.left) < 0 || Float.compare(x, rect.right) > 0) {
                    continue;
                }
                startY = Math.max(startY, rect.top);
                endY = Math.min(endY, rect.bottom);
            }
            canvas.drawLine(x, startY, x, endY, mLinePaint);
        }
    }

    private void readAttributes(AttributeSet attributeSet) {
        // Reads the style, line size (default 1dp) and line color from the PagerTemplateView
        // styleable; recycle must come after the last read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.PagerTemplateView);
        mStyleType = typedArray.getInt(R.styleable.PagerTemplateView_guidelineStyle, 0);
        mLineSize = typedArray.getDimension(R.styleable.PagerTemplateView_lineSize, DisplayUtils.dpToPx(getContext(), 1));
        mLineColor = typedArray.getColor(R.styleable.PagerTemplateView_lineColor, getContext().getColor(R.color.handwritten_shade_view_line));
        typedArray.recycle();
    }

    /**
     * The shadow paint has a transparent color with a shadow layer, so stroking a rect with it
     * paints only the soft shadow around the visible region in drawContent. Each draw method sets
     * the stroke width itself before drawing, so the width set here is not relied on.
     */
    private void initPaints() {
        //线画笔
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        //画笔样式，空心
        mLinePaint.setStyle(Paint.Style.STROKE);
        //画笔的宽度
        mLinePaint.setStrokeWidth(mLineSize);
        //设置颜色
        mLinePaint.setColor(mLineColor);
        //开启抗锯齿
        mLinePaint.setAntiAlias(true);

        //点画笔
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        //画笔样式，实心
        mDotPaint.setStyle(Paint.Style.FILL);
        //设置颜色
        mDotPaint.setColor(mLineColor);
        //开启抗锯齿
        mDotPaint.setAntiAlias(true);

        //阴影画笔
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        //设置颜色
        mShadowPaint.setColor(Color.TRANSPARENT);
        //画笔样式，空心
        mShadowPaint.setStyle(Paint.Style.STROKE);
        //开启抗锯齿
        mShadowPaint.setAntiAlias(true);
        //设置阴影
        mShadowPaint.setShadowLayer(20, 0, 5, Color.parseColor("#14000000"));

        //writeBitmap画笔
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /**
     * Acts only for style types 11 to 50: SRC_ATOP recolors the drawable's opaque pixels with the
     * line color while keeping its alpha. With no drawable it only logs, leaving the image that
     * was set before.
     */
    private void applyDrawable() {
        if (this.mStyleType > 10 && this.mStyleType <= 50) {
            if (this.mDrawable != null) {
                setColorFilter(this.mLineColor, PorterDuff.Mode.SRC_ATOP);
                setImageDrawable(this.mDrawable);
                return;
            }
            LogUtils2.info("HandwrittenTemplateView", "mDrawable null");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This runs before the image drawable is drawn, so the background stays beneath it.
        drawContent(canvas);
        super.onDraw(canvas);
    }

    /**
     * 绘制水平线
     *
     * @param canvas canvas
     * @param rectF  rectF
     * @param scale  scale
     */
    protected void drawHorizontalLinesScaled(Canvas canvas, RectF rectF, float scale) {
        // Rows are computed in view coordinates as in drawHorizontalLines, then translated by
        // rectF's origin and multiplied by scale. Example: rectF.top 100, y 198 and scale 0.5 give
        // local y 49. A row starting left of rectF starts at local 0, and the end stays at
        // rectF.width() unless rectF.right reaches the row's end.
        mLinePaint.setStrokeWidth(mLineSize * scale);
        for (int i = 0; i <= mRowCount; i++) {
            // 计算水平线位置
            float y = mTopMargin + (mGridSpacing * i) + mLineSize;
            // 计算水平线的绘制范围
            float startX = mLeftMargin + mLineSize;
            float endX = getWidth() - mLeftMargin + mLineSize;
            if (Float.compare(y, rectF.top) < 0 || Float.compare(y, rectF.bottom) > 0) {
                continue;
            }
            y = (y - rectF.top) * scale;
            float startLocalX = 0;
            if (Float.compare(rectF.left, startX) < 0) {
                startLocalX = (startX - rectF.left) * scale;
            }
            float endLocalX = rectF.width();
            if (Float.compare(rectF.right, endX) >= 0) {
                endLocalX = rectF.width() - (rectF.right - endX) * scale;
            }
            canvas.drawLine(startLocalX, y, endLocalX, y, mLinePaint);
        }
    }


    /**
     * Visible region in this view's coordinates, rebuilt by drawContent on each unbounded draw and
     * reused to avoid allocation; in bounded mode it is never updated and the draw methods ignore
     * it.
     */
    protected final Rect mVisibleRect = new Rect();

    protected void drawContent(Canvas canvas) {
        canvas.save();
        // 不规则才需要处理
        if (mUnbounded) {
            // The parent's local visible rect is divided by the parent's scale to undo its zoom,
            // then intersected with the canvas manager's visible rect. Example: parent scale 2 and
            // local left 400 give 200, which beats a manager left of 150. If the parent is not a
            // View, the previous rect is kept.
            final RectF visibleRect = CanvasScaleManager.getInstance().getVisibleRect();
            if (getParent() != null && getParent() instanceof View) {
                ((View) getParent()).getLocalVisibleRect(mVisibleRect);
                mVisibleRect.left = (int) Math.max(mVisibleRect.left / ((View) getParent()).getScaleX(), visibleRect.left);
                mVisibleRect.top = (int) Math.max(mVisibleRect.top / ((View) getParent()).getScaleY(), visibleRect.top);
                mVisibleRect.right = (int) Math.min(mVisibleRect.right / ((View) getParent()).getScaleX(), visibleRect.right);
                mVisibleRect.bottom = (int) Math.min(mVisibleRect.bottom / ((View) getParent()).getScaleY(), visibleRect.bottom);
            }
            if (!mVisibleRect.isEmpty()) {
                // Background and shadow are drawn only for a nonzero color, and the clip is
                // applied only then, so pattern drawing relies on the rect checks inside each draw
                // method.
                if (mBackgroundColor != 0) {
                    canvas.clipRect(mVisibleRect);
                    canvas.drawColor(mBackgroundColor);
                    // 画阴影
                    canvas.drawRect(mVisibleRect, mShadowPaint);
                }
            }
        }
        // Style 1 draws evenly spaced lines, 2 a grid and 3 dots; 4 to 10 draw nothing. Both
        // branches restore to pair the save at the start, which also drops the clip.
        if (mStyleType > 0 && mStyleType <= 10) {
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
                default:
                    break;
            }
            canvas.restore();
        } else {
            canvas.restore();
        }
    }

    /**
     * 绘制均匀间隔线
     *
     * @param canvas canvas
     * @param rectF  rectF
     * @param scale  scale
     */
    protected void drawEvenlySpacedLinesScaled(Canvas canvas, RectF rectF, float scale) {
        // Same margin rewrite and row height as drawEvenlySpacedLines, but the span uses getWidth
        // and the stroke is multiplied by scale. Rows outside rectF vertically are skipped, and
        // the rest are mapped with (value - rectF origin) * scale.
        if (mViewWidth <= mViewHeight) {
            mLeftMargin = DisplayUtils.dpToPx(getContext(), 40) * mWidthScale;
        } else {
            mLeftMargin = DisplayUtils.dpToPx(getContext(), 34) * mWidthScale;
        }
        if (mUnbounded) {
            mLeftMargin = mLeftMargin / 40;
        }
        mLinePaint.setStrokeWidth(mLineSize * scale);
        int heightSize = getHeight() / (mGuidelineCount + 1);
        for (int i = 1; i <= mGuidelineCount; i++) {
            // 计算水平均匀分布的线的位置
            float y = (heightSize * i) + mLineSize;
            // 计算水平线的绘制范围
            float startX = mLeftMargin;
            float endX = getWidth() - mLeftMargin;

            if (Float.compare(y, rectF.top) < 0 || Float.compare(y, rectF.bottom) > 0) {
                continue;
            }
            y = (y - rectF.top) * scale;
            float startLocalX = 0;
            if (Float.compare(rectF.left, startX) < 0) {
                startLocalX = (startX - rectF.left) * scale;
            }
            float endLocalX = rectF.width();
            if (Float.compare(rectF.right, endX) >= 0) {
                endLocalX = rectF.width() - (rectF.right - endX) * scale;
            }

            canvas.drawLine(startLocalX, y, endLocalX, y, mLinePaint);
        }
    }

    /**
     * 绘制点状网格
     *
     * @param canvas canvas
     * @param rectF  rectF
     * @param scale  scale
     */
    protected void drawDotsScaled(Canvas canvas, RectF rectF, float scale) {
        // Containment is tested in view units with the scaled radius as the box size; for a
        // contained dot, only the box's left and top are mapped into bitmap space, and the center
        // is placed one scaled radius beyond them.
        float dpToPx = (DisplayUtils.dpToPx(getContext(), 3) * this.mWidthScale) / 2.0f;
        if (mUnbounded) {
            dpToPx = dpToPx / 40;
        }
        float radius = dpToPx * scale;
        LogUtils2.info("HandwrittenTemplateView", "drawPointForSave radius: " + radius);
        for (int i = 0; i <= mColumnCount; i++) {
            for (int j = 0; j <= mRowCount; j++) {
                RectF oval = new RectF(mLeftMargin + (i * mGridSpacing), mTopMargin + (j * mGridSpacing),
                        mLeftMargin + (i * mGridSpacing) + radius * 2.0f, mTopMargin + (j * mGridSpacing) + radius * 2.0f);
                if (rectF.contains(oval)) {
                    oval.left = (oval.left - rectF.left) * scale;
                    oval.top = (oval.top - rectF.top) * scale;
                    canvas.drawCircle(oval.left + radius, oval.top + radius, radius, mDotPaint);
                }
            }
        }
    }

    /**
     * 绘制垂直线
     *
     * @param canvas canvas
     * @param rectF  rectF
     * @param scale  scale
     */
    protected void drawVerticalLinesScaled(Canvas canvas, RectF rectF, float scale) {
        // Column counterpart of drawHorizontalLinesScaled: x is mapped by (x - rectF.left) *
        // scale, the top clamps to 0, and the bottom stays at rectF.height() unless rectF.bottom
        // reaches the column's end.
        mLinePaint.setStrokeWidth(mLineSize * scale);
        for (int i = 0; i <= mColumnCount; i++) {
            float x = mLeftMargin + (mGridSpacing * i) + mLineSize;
            float startY = mTopMargin + mLineSize;
            float endY = getHeight() - mTopMargin + mLineSize;

            if (Float.compare(x, rectF.left) < 0 || Float.compare(x, rectF.right) > 0) {
                continue;
            }
            x = (x - rectF.left) * scale;
            float startLocalY = 0;
            if (Float.compare(rectF.top, startY) < 0) {
                startLocalY = (startY - rectF.top) * scale;
            }
            float endLocalY = rectF.height();
            if (Float.compare(rectF.bottom, endY) >= 0) {
                endLocalY = rectF.height() - (rectF.bottom - endY) * scale;
            }
            canvas.drawLine(x, startLocalY, x, endLocalY, mLinePaint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 计算线宽、边距、网格间距与行列数
     */
    protected void computeLayout() {
        // The paints take the line color only when it is nonzero; a zero color keeps the previous
        // paint colors.
        if (mLineColor != 0) {
            mLinePaint.setColor(mLineColor);
            mDotPaint.setColor(mLineColor);
        }
        mLineSize = DisplayUtils.dpToPx(getContext(), 1) * mWidthScale;
        if (mUnbounded) {
            mLineSize = mLineSize / 40;
        }
        // Portrait: the spacing divides the width inside the left margins into mGuidelineCount
        // columns, and rows are fitted to the height. A leftover over half a spacing adds one more
        // row and leaves a negative remainder; half the remainder then shifts the top margin to
        // center the grid. Example: 1000 x 1400 px with left 80 and top 40 gives spacing 84; 15
        // rows leave 60, which exceeds 42, so 16 rows and remainder -24 put the top margin at 28.
        if (mViewWidth <= mViewHeight) {

            mLeftMargin = DisplayUtils.dpToPx(getContext(), 40) * mWidthScale;
            mTopMargin = DisplayUtils.dpToPx(getContext(), 20) * mWidthScale;
            if (mUnbounded) {
                mLeftMargin = mLeftMargin / 40;
                mTopMargin = mTopMargin / 40;
            }
            // 计算间距为面板宽度/列数
            mGridSpacing = (mViewWidth - (mLeftMargin * 2.0f)) / mGuidelineCount;
            mRowCount = (int) ((mViewHeight - (mTopMargin * 2.0f)) / mGridSpacing);
            float remainder = (mViewHeight - (mTopMargin * 2.0f)) - (mRowCount * mGridSpacing);
            if (remainder > mGridSpacing / 2.0f) {
                mRowCount++;
                remainder -= mGridSpacing;
            }
            mTopMargin += remainder / 2.0f;
            mColumnCount = mGuidelineCount;
        } else {
            mLeftMargin = DisplayUtils.dpToPx(getContext(), 34) * mWidthScale;
            mTopMargin = DisplayUtils.dpToPx(getContext(), 26) * mWidthScale;
            if (mUnbounded) {
                mLeftMargin = mLeftMargin / 40;
                mTopMargin = mTopMargin / 40;
            }
            // 计算间距为面板高度/行数
            mGridSpacing = (mViewHeight - (mTopMargin * 2.0f)) / mGuidelineCount;
            mColumnCount = (int) ((mViewWidth - (mLeftMargin * 2.0f)) / mGridSpacing);
            float remainder = (mViewWidth - (mLeftMargin * 2.0f)) - (mColumnCount * mGridSpacing);
            if (remainder > mGridSpacing / 2.0f) {
                mColumnCount++;
                remainder -= mGridSpacing;
            }
            mLeftMargin += remainder / 2.0f;
            mRowCount = mGuidelineCount;
        }
    }


    /**
     * 计算缩放
     */
    protected void initScale() {
        LogUtils2.info("HandwrittenTemplateView", "initScale");
        // Runs for any style up to 10 other than 0. On large screens mWidthScale becomes the view
        // width over the reference page width for the orientation, e.g. 1200 over 1000 gives 1.2;
        // elsewhere it keeps its earlier value. Drawable styles above 10 skip computeLayout.
        if (this.mStyleType <= 10 && this.mStyleType != 0) {
            if (DeviceUtils3.isLargeScreen()) {
                int dimensionPixelSize;
                if (this.mViewWidth <= this.mViewHeight) {
                    dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.handwritten_page_width_page_vertical);
                } else {
                    dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.handwritten_page_width_page_horizontal);
                }
                this.mWidthScale = this.mViewWidth / dimensionPixelSize;
                LogUtils2.info("HandwrittenTemplateView", "initScale mWidthScale:" + this.mWidthScale);
            }
            computeLayout();
            return;
        }
        LogUtils2.info("HandwrittenTemplateView", "initScale mStyleType not view");
    }

    /**
     * Read by applyTemplate, computeLayout and every draw method, so set it before applyTemplate.
     */
    public void setIsUnbounded(boolean unbounded) {
        mUnbounded = unbounded;
    }

    public void setUseOldTemplate(boolean useOldTemplate) {
        LogUtils2.info("HandwrittenTemplateView", "setUseOldTemplate:" + useOldTemplate);
        mUseOldTemplate = useOldTemplate;
    }


    /**
     * Ignored in bounded mode. An exact comparison of all three values skips the redraw when the
     * transform is unchanged; otherwise the values are stored and a redraw is posted for the next
     * animation frame.
     */
    public void updateScale(float scale, float translateX, float translateY) {
        LogUtils2.info("HandwrittenTemplateView", "onScale: scale = " + scale);
        // 不规则才需要处理
        if (!mUnbounded) {
            return;
        }
        if (Float.compare(mScale, scale) == 0 && Float.compare(mTranslateX, translateX) == 0 && Float.compare(mTranslateY, translateY) == 0) {
            // 防止重复更新
            return;
        }
        mScale = scale;
        mTranslateX = translateX;
        mTranslateY = translateY;
        postInvalidateOnAnimation();
    }


    public void applyTemplate(int styleType, int backgroundColor,
                              int lineColor, int guideLineCount,
                              Drawable drawable,
                              float viewWidth, float viewHeight) {

        // 不规则才需要处理
        if (mUnbounded) {
            // For unbounded pages, the current zoom and translation are copied from a
            // HandwrittenScaleView parent so updateScale can detect later changes.
            final ViewParent parent = getParent();
            if (parent instanceof HandwrittenScaleView) {
                mScale = ((HandwrittenScaleView) parent).getScaleX();
                mTranslateY = ((HandwrittenScaleView) parent).getTranslationY();
                mTranslateX = ((HandwrittenScaleView) parent).getTranslationX();
            }
        }
        // These fields are stored before initScale because it reads the style and page size.
        this.mStyleType = styleType;
        this.mBackgroundColor = backgroundColor;
        this.mLineColor = lineColor;
        this.mGuidelineCount = guideLineCount;
        this.mDrawable = drawable;
        this.mViewWidth = viewWidth;
        this.mViewHeight = viewHeight;
        initScale();
        // Styles of 10 and below clear any earlier drawable, since super.onDraw would paint it
        // over the drawn pattern.
        if (this.mStyleType <= 10) {
            setImageDrawable(null);
        }
        applyDrawable();

        // Bounded pages use the view background; unbounded pages clear it because drawContent
        // paints the color only inside the visible region.
        if (!mUnbounded) {
            setBackgroundColor(backgroundColor);
        } else {
            setBackground(null);
        }

        postInvalidateOnAnimation();
    }

    public Bitmap viewToBitmap(RectF rectF) {
        LogUtils2.info("HandwrittenTemplateView", "viewToBitmap rectF: " + rectF);
        int width = getWidth();
        int height = getHeight();
        // A null rectF means the whole view.
        if (rectF == null) {
            rectF = new RectF(0, 0, width, height);
        }

        // 计算限制在视图内的边界
        float left = Math.max(0, Math.min(rectF.left, width - 1));
        float top = Math.max(0, Math.min(rectF.top, height - 1));
        float right = Math.min(width, Math.max(rectF.right, left + 1));
        float bottom = Math.min(height, Math.max(rectF.bottom, top + 1));
        int w = (int) (right - left);
        int h = (int) (bottom - top);
        if (w <= 0 || h <= 0) {
            return null;
        }
        // 计算缩放因子
        float scale = BitmapUtils.calculateScale(w, h);

        LogUtils2.info("HandwrittenTemplateView", "viewToBitmap scale: " + scale);
        // 计算缩放后的宽度和高度
        int scaledWidth = (int) (w * scale);
        int scaledHeight = (int) (h * scale);

        // 确保缩放后至少有1个像素
        scaledWidth = Math.max(scaledWidth, 1);
        scaledHeight = Math.max(scaledHeight, 1);

        Bitmap bitmap = null;
        try {
            // An OutOfMemoryError during allocation is caught and returns null, so callers must
            // handle null.
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LogUtils2.error("HandwrittenTemplateView", "Failed to create bitmap due to OOM even after scaling.");
            return null;
        }
        // 创建canvas
        Canvas canvas = new Canvas(bitmap);
        CommonUtils.INSTANCE.setNightMode(canvas, 0);

        if (ViewUtils2.isNightModeEnabled()) {
            if (-1 != mBackgroundColor) {
                canvas.drawColor(mBackgroundColor);
            } else {
                canvas.drawColor(Color.WHITE);
            }
        } else {
            canvas.drawColor(mBackgroundColor);
        }
        // Same style dispatch as drawContent; styles other than 1 to 3, including drawable styles,
        // produce only the background.
        switch (mStyleType) {
            case 1:
                drawEvenlySpacedLinesScaled(canvas, rectF, scale);
                break;
            case 2:
                drawHorizontalLinesScaled(canvas, rectF, scale);
                drawVerticalLinesScaled(canvas, rectF, scale);
                break;
            case 3:
                drawDotsScaled(canvas, rectF, scale);
                break;
            default:
                break;
        }
        return bitmap;
    }
}
