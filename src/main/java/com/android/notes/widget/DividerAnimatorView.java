/*
 * Draws an animated preview of a note divider in one of four styles, placed over a parent view.
 * attachTo creates the view with RelativeLayout margin params and adds it to the parent. setType
 * picks the style. updateLayout moves and resizes the view to a bounds rect, stores the animation
 * progress and asks for a redraw. onMeasure caches the measured size, and onDraw passes it to the
 * style's draw method. detach takes the view off its parent again.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.adjust.AdjustableSpanRegistry;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.utils.DisplayInfoProvider;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils;
import com.torviria.core.utils.G2CornerUtil;

public class DividerAnimatorView extends View {

    /**
     * Animation progress set by updateLayout and read only by the smile style, where 0 gives the
     * smallest and thinnest shape and 1 the full-size one.
     */
    private float progress;
    /**
     * Style code read in onDraw: 0 line, 1 X and O, 2 smile, 5 dots, and any other value falls
     * back to the line.
     */
    private int type;
    /**
     * Measured size cached by onMeasure; every draw method lays out its shapes against these, so
     * they stay 0 until the first measure.
     */
    private int width, height;

    public DividerAnimatorView(Context context) {
        super(context);
    }

    public DividerAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Angle in radians of the vector from the second point to the first, in the range -π to π;
     * because canvas y grows downward, positive angles turn clockwise on screen.
     */
    private double angleBetween(int x1, int y1, int x2, int y2) {
        return Math.atan2(y1 - y2, x1 - x2);
    }

    /**
     * RelativeLayout.LayoutParams is a MarginLayoutParams, which the cast in updateLayout depends
     * on.
     */
    public static DividerAnimatorView attachTo(Context context, ViewGroup parent) {
        DividerAnimatorView animatorView = new DividerAnimatorView(context);
        animatorView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(animatorView);
        return animatorView;
    }

    /**
     * 通用点线样式divider
     *
     * @param canvas
     */
    private void drawDotsDivider(Canvas canvas) {
        Paint paint = new Paint();
        //分切线颜色
        paint.setColor(AdjustableSpanRegistry.getPrimaryColor(NotesDividerSpan.class, 5));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        int r = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_dots_divider_width);
        int diameter = 2 * r;
        //间距，相隔点之间距离
        int margin = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_dots_divider_margin);

        // Reference width at which exactly 25 dots are drawn; a wider or narrower view scales the
        // count in proportion.
        int tempWidth = Math.min(getMaxWidth(), margin);
        // Rounds 25 × width / tempWidth, e.g. a view half the reference width gives 12.5 + 0.5, so
        // 13 dots.
        int tempCount = (int) (25 * ((float) width / tempWidth) + 0.5);

        float centerY = height * 1.0f / 2;
        // Spreads the leftover width over the gaps so the first dot touches x = 0 and the last
        // touches width, e.g. width 500, diameter 4, 25 dots gives (500 − 100) / 24 ≈ 16.7; if the
        // dots are wider than the view the value goes negative and they overlap.
        float spaceX = tempCount > 1 ? (width - diameter * tempCount) * 1.0f / (tempCount - 1) : 0;
        for (int index = 0; index < tempCount; index++) {
            canvas.drawCircle(r + (diameter + spaceX) * index, centerY, r, paint);
        }
    }

    /**
     * 直线divider
     *
     * @param canvas
     */
    private void drawLineDivider(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(AdjustableSpanRegistry.getPrimaryColor(NotesDividerSpan.class, 0));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        int centerY = height / 2;
        int width_ = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_line_divider_width);
        // A band across the full width centred on the middle; the thickness is halved with integer
        // division, so a dimension of 3 gives a band from centerY − 1 to centerY + 1.
        canvas.drawRect(new RectF(0, centerY - width_ / 2, width, centerY + width_ / 2), paint);
    }

    /**
     * 通用环形加点divider
     *
     * @param canvas
     */
    private void drawRingDot(Canvas canvas, int centerX, int centerY) {
        int v0Width = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_xo_v0_width);
        int v0Diameter = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_xo_v0_diameter);
        Paint paint = new Paint();
        paint.setColor(AdjustableSpanRegistry.getPrimaryColor(NotesDividerSpan.class, 1));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(v0Width);
        // Outlined ring around the given centre; the stroke straddles the circle, so half of
        // v0Width lies outside the given radius.
        canvas.drawCircle(centerX, centerY, v0Diameter, paint);
    }

    /**
     * 笑脸类型divider
     *
     * @param canvas
     */
    private void drawSmileDivider(Canvas canvas) {
        // Scale for the arch height and the end circles: 0.4 at progress 0, rising linearly to 1.0
        // at progress 1.
        final float factor = 0.4f + 0.6f * progress;

        final int rawDefaultDeltaX = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_smile_default_heights);
        final int smileMinArchHeight = (int) (ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_smile_min_arch_height) * factor);
        final int smileMaxCircleDiameter = (int) (ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_smile_max_circle_diameter) * factor);
        int maxLineHeight = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_smile_max_line_height) - DisplayUtils.dpToPx(3.2f);

        // Stroke grows from 3.2dp at progress 0 to the full max line height dimension at progress
        // 1.
        int lineHeight = (int) (DisplayUtils.dpToPx(3.2f) + maxLineHeight * progress);
        LogUtils2.info("DividerAnimatorView", "<drawSmileDivider> lineHeight: " + lineHeight);
        Paint paintFill = new Paint();
        LogUtils2.info("DividerAnimatorView", "baoyang cl1 " + AdjustableSpanRegistry.getPrimaryColor(NotesDividerSpan.class, 2));
        paintFill.setColor(AdjustableSpanRegistry.getPrimaryColor(NotesDividerSpan.class, 2));
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setAntiAlias(true);
        paintFill.setStrokeWidth(lineHeight);

        Paint paintStroke = new Paint();
        LogUtils2.info("DividerAnimatorView", "baoyang cl2 " + AdjustableSpanRegistry.getSecondaryColor(NotesDividerSpan.class, 2));
        paintStroke.setColor(AdjustableSpanRegistry.getSecondaryColor(NotesDividerSpan.class, 2));
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setAntiAlias(true);
        paintStroke.setStrokeWidth(lineHeight);

        //笑脸点墨时y轴的位置上移
        int centerY = (height + DisplayUtils.dpToPx(-3.75f)) / 2;

        int deltaX = 0;
        LogUtils2.info("DividerAnimatorView", "deltaX = " + deltaX);
        //任意高度的弧形用这种画法，高度为smileMinArchHeight + deltaX
        int xmin = smileMaxCircleDiameter + Math.round(paintStroke.getStrokeWidth() / 2);
        int xmax = width - xmin;

        //绘制两个圆点
        canvas.drawCircle(xmin, centerY, smileMaxCircleDiameter, paintStroke);
        canvas.drawCircle(xmax, centerY, smileMaxCircleDiameter, paintStroke);
        int xmid = (xmin + xmax) / 2;
        // 计算绘制圆弧所需的外切矩形参数
        int diameter = (int) (Math.round(Math.pow((xmax - xmin) / 2, 2) + Math.pow(smileMinArchHeight + deltaX, 2)) / (2 * (smileMinArchHeight + deltaX)));
        // Places the circle centre so its lowest point, midY + radius, lies h below the ring line,
        // so the arc hangs down between the rings.
        int midY = centerY - deltaX + (smileMinArchHeight + deltaX) - diameter;
        RectF rectF = new RectF(xmid - diameter, midY - diameter, xmid + diameter, midY + diameter);

        // 计算起始点终止点绘制圆弧
        double startAngle = angleBetween(xmin, centerY, xmid, midY);
        double sweepAngle = angleBetween(xmax, centerY, xmid, midY);

        // 以度数为单位绘制圆弧
        float startAngleInDegrees = (float) Math.toDegrees(startAngle);
        float sweepAngleInDegrees = (float) Math.toDegrees(sweepAngle);

        //绘制圆心
        paintFill.setStyle(Paint.Style.FILL);
        // Filled dot inside each ring with a diameter equal to the current line height.
        canvas.drawCircle(xmin, centerY, paintFill.getStrokeWidth() / 2, paintFill);
        canvas.drawCircle(xmax, centerY, paintFill.getStrokeWidth() / 2, paintFill);

        //绘制圆弧
        paintFill.setStyle(Paint.Style.STROKE);
        // The sweep is right angle minus left angle, which is negative, so the arc runs
        // counter-clockwise from the left ring through the bottom of the circle to the right ring;
        // in the example that is about −45.2°.
        canvas.drawArc(rectF, startAngleInDegrees, sweepAngleInDegrees - startAngleInDegrees, false, paintFill);

    }

    /**
     * xo divider
     *
     * @param canvas
     */
    private void drawXODivider(Canvas canvas) {
        //x的宽度
        int xSize = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_xo_x0_width);
        //间距
        int margin = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_xo_margin);
        int tempWidth = Math.min(getMaxWidth(), margin);
        //x+margin为最小单位的宽度
        int mXIncrementX = (tempWidth - xSize) / 12;
        LogUtils2.info("DividerAnimatorView", "<drawXODivider> mIncrementX: " + mXIncrementX);

        float countScale = (float) this.width / tempWidth;
        LogUtils2.info("DividerAnimatorView", "<drawXODivider> countScale: " + countScale);
        // Counts scale with width while the step does not, so a view twice the reference width
        // draws 14 Xs and 12 Os at the same pitch.
        int tempXShapeCount = (int) (7 * countScale + 0.5);
        int tempOShapeCount = (int) (6 * countScale + 0.5);
        LogUtils2.info("DividerAnimatorView", "<drawXODivider> tempXShapeCount: " + tempXShapeCount + ", tempOShapeCount: " + tempOShapeCount);
        int centerY = this.height / 2;
        for (int xIndex = 0; xIndex < tempXShapeCount; xIndex++) {
            drawXShape(canvas, xSize / 2 + 2 * xIndex * mXIncrementX, centerY);
        }
        for (int oIndex = 0; oIndex < tempOShapeCount; oIndex++) {
            drawRingDot(canvas, xSize / 2 + (2 * oIndex + 1) * mXIncrementX, centerY);
        }
    }

    /**
     * 获取divider的最大宽度
     *
     * @return
     */
    private int getMaxWidth() {
        // Display width minus the editor's start and end margins, each truncated to whole pixels.
        return DisplayInfoProvider.get().getDisplayWidth() - (int) NotesBaseApplication.getInstance().getResources().getDimension(R.dimen.e3_editor_view_margin_start)
                - (int) NotesBaseApplication.getInstance().getResources().getDimension(R.dimen.e3_editor_view_margin_end);
    }

    /**
     * X类型divider
     *
     * @param canvas
     * @param centerX
     * @param centerY
     */
    private void drawXShape(Canvas canvas, int centerX, int centerY) {
        int xWidth = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_xo_x0_width);
        int xSize = ResourceUtils.getDimenPixelSize(R.dimen.dividerspan_xo_x0_size);
        Paint paint = new Paint();
        paint.setColor(AdjustableSpanRegistry.getSecondaryColor(NotesDividerSpan.class, 1));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        paint.setStrokeWidth(xWidth);
        // One bar xSize long and xWidth thick, centred on the origin so it rotates about its own
        // centre.
        RectF rect = new RectF(-xSize / 2, -xWidth / 2, xSize / 2, xWidth / 2);

        //x轴旋转45
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(45);
        G2CornerUtil.canvasDrawG2RoundRectF(canvas,rect, 10, 10, paint);
        canvas.restore();

        //x轴旋转-45
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(-45);
        G2CornerUtil.canvasDrawG2RoundRectF(canvas,rect, 10, 10, paint);
        canvas.restore();
    }

    public void detach() {
        ViewGroup parent = (ViewGroup) getParent();
        // Does nothing when the view is not attached.
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void updateLayout(Rect bounds, float progress) {
        // The cast needs margin layout params, which attachTo provides; the bounds are in the
        // parent's coordinates and the new size reaches width and height through onMeasure.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = bounds.left;
        params.topMargin = bounds.top;
        params.height = bounds.height();
        params.width = bounds.width();
        setLayoutParams(params);
        this.progress = progress;
        // Redraw so the new progress takes effect.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (type) {
            case 0:
                drawLineDivider(canvas);
                break;
            case 1:
                drawXODivider(canvas);
                break;
            case 2:
                drawSmileDivider(canvas);
                break;
            case 5:
                drawDotsDivider(canvas);
                break;
            default:
                drawLineDivider(canvas);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * Does not redraw; the new style shows on the next draw, such as the one updateLayout
     * requests.
     */
    public void setType(int type) {
        this.type = type;
    }
}
