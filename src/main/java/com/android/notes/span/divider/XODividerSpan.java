/*
 * Draws a divider as a row of alternating X marks and O rings centred on the line, starting and
 * ending with an X. Pixel metrics for each size come from static resource tables filled when the
 * class loads. initMetrics copies one size's values into fields, and initPaint builds a filled
 * paint for the X bars and a stroked paint for the rings. drawContent fits the number of shapes to
 * the current width, spreads the leftover space evenly around each ring, and records the drawn
 * area in mVisibleBounds.
 */
package com.android.notes.span.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.adjust.SpanColorOption;
import com.torviria.core.utils.G2CornerUtil;

import java.util.HashMap;

import spanapi.DividerStyleable;

/**
 *
 * Draw XO shape for divider
 *
 */

public class XODividerSpan extends NotesDividerSpan implements DividerStyleable {

    private static final String TAG = "XODividerSpan";

    /**
     * Approximates √2; it turns the X width into its diagonal length and sizes the visible bounds
     * from the rotated stroke.
     */
    public static final float SQRT2 = 1.41421F;

    private static int[] sXShapeWidths;
    private static int[] sXShapeStrokeWidths;
    private static int[] sCircleStrokeWidths;
    private static int[] sInnererCircleRadii;
    private static HashMap< DividerColor, DividerColor > sLineToCircleColors;
    /**
     * Default X and O counts per size index 0 to 2; for example, index 0 gives 8 X shapes and 7 O
     * shapes. drawContent replaces both counts with values fitted to the actual width.
     */
    private static int sSizeToLayouts[][];
    private static Context sContext;

    private Paint mXShapePaint;
    private int mXShapeWidth;
    private int mXShapeLength;
    private int mXShapeStrokeWidth;

    private Paint mOShapePaint;
    private int mOShapeWidth;
    private int mCircleStrokeWidth;
    private int mInnerCircleRadius;

    private int mXShapeCount;
    private int mOShapeCount;

    private int mDeltaX;
    private int mIndent;
    private int mIncrementX;

    private int mLineWidth;

    // reuse rect for XShape
    private final RectF mTempRectF = new RectF();

    /**
     * Defaults to size index 1, the red colour key, and not activated.
     */
    protected XODividerSpan() {
        this(1, DividerColor.RED.getKeyInt(), false);
    }

    public XODividerSpan(int size, int color, boolean activated) {
        super();
        mType = 1;
        mSize = size;
        mColor = color;
        mActivated = activated;
        // Called last so that the base class sees the type, size, colour and activated state set
        // above.
        measure();
    }

    /**
     * Copies only the size, colour and activated state; everything else is recomputed by the
     * constructor.
     */
    @Override
    public XODividerSpan duplicate() {
        return new XODividerSpan(mSize, mColor, mActivated);
    }

    static {
        // Runs once at class load and reads each size's pixel dimensions from the application
        // context's resources, so NotesBaseApplication must already have an instance when this
        // class first loads. Every table is indexed by size type 0, 1 or 2.
        sSizeToLayouts = new int[3][2];
        sContext = NotesBaseApplication.getInstance().getApplicationContext();
        sXShapeWidths = new int[3];
        sXShapeWidths[0] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_xo_small_width);
        sXShapeWidths[1] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_xo_medium_width);
        sXShapeWidths[2] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_xo_large_width);
        sXShapeStrokeWidths = new int[3];
        sXShapeStrokeWidths[0] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_xo_small_strokewidth);
        sXShapeStrokeWidths[1] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_xo_medium_strokewidth);
        sXShapeStrokeWidths[2] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_xo_large_strokewidth);
        sCircleStrokeWidths = new int[3];
        sCircleStrokeWidths[0] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_circle_small_strokewidth);
        sCircleStrokeWidths[1] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_circle_medium_strokewidth);
        sCircleStrokeWidths[2] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_circle_large_strokewidth);
        sInnererCircleRadii = new int[3];
        sInnererCircleRadii[0] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_circle_small_inner_radius);
        sInnererCircleRadii[1] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_circle_medium_inner_radius);
        sInnererCircleRadii[2] = sContext.getResources().getDimensionPixelSize(R.dimen.divider_circle_large_inner_radius);
        sSizeToLayouts[0] = new int[]{8, 7};
        sSizeToLayouts[1] = new int[]{7, 6};
        sSizeToLayouts[2] = new int[]{5, 4};
        sLineToCircleColors = new HashMap<>();
        sLineToCircleColors.put(DividerColor.RED, DividerColor.BLACK);
        sLineToCircleColors.put(DividerColor.YELLOW, DividerColor.BLACK);
        sLineToCircleColors.put(DividerColor.GREEN, DividerColor.BLACK);
        sLineToCircleColors.put(DividerColor.BLUE, DividerColor.BLACK);
        sLineToCircleColors.put(DividerColor.GRAY, DividerColor.BLACK);
    }

    /**
     * Draws a ring. With a STROKE paint the stroke is centred on the radius, so the outer diameter
     * is 2 * mInnerCircleRadius + mCircleStrokeWidth, which is mOShapeWidth.
     */
    private void drawOShape(final Canvas c, int x, int y) {
        c.drawCircle(x, y, mInnerCircleRadius, mOShapePaint);
    }

    /**
     * Draws two bars, each mXShapeWidth by mXShapeStrokeWidth with corner radius 10, centred on
     * (x, y) and rotated +45 and -45 degrees. The rect is built around the origin so that rotation
     * turns about the shape centre. Save and restore undo each translate and rotate, so neither
     * the other bar nor later drawing inherits them. Halving truncates: a width of 9 gives -4..4,
     * an 8-pixel bar.
     */
    private void drawXShape(final Canvas c, int x, int y) {
        mTempRectF.set(-mXShapeWidth / 2, -mXShapeStrokeWidth / 2, mXShapeWidth / 2, mXShapeStrokeWidth / 2);
        c.save();
        c.translate(x, y);
        c.rotate(45.0F);
        G2CornerUtil.canvasDrawG2RoundRectF(c, mTempRectF, 10, 10, mXShapePaint);
        c.restore();
        c.save();
        c.translate(x, y);
        c.rotate(-45.0F);
        G2CornerUtil.canvasDrawG2RoundRectF(c, mTempRectF, 10, 10 , mXShapePaint);
        c.restore();
    }

    @Override
    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        final int width = getWidth();
        // Smallest X-to-X pitch: one X stroke, one O, and four thirds of an O width (integer) as
        // gaps. With stroke 4 and O width 9 this is 4 + 9 + 12 = 25.
        final int minInterval = mXShapeStrokeWidth + mOShapeWidth + 4 * (mOShapeWidth/3);
        // Number of O shapes that fit. Each O sits between two X shapes, so there is one more X.
        // For example, width 304 gives round(300 / 25) = 12.
        final int xoCount = Math.round((width-mXShapeStrokeWidth)*1.0f / minInterval);
        mXShapeCount = xoCount + 1;
        mOShapeCount = xoCount;

        // Space left after all the shapes. Continuing the example, 304 - 13 * 4 - 12 * 9 = 144, so
        // deltaMin is 144 / 24 = 6, the gap on each side of every O.
        final int deltaSum = (width - mXShapeCount * mXShapeStrokeWidth - mOShapeCount * mOShapeWidth) ;
        int deltaMin = deltaSum / (2 * xoCount);

        // Pitch between neighbouring X centres. In the example it is 4 + 9 + 12 = 25, which puts
        // the X centres at 2, 27, and so on up to 302.
        final int interval = mXShapeStrokeWidth + mOShapeWidth + 2 * deltaMin;
        final int center = (top + bottom) / 2;
        // Shapes are drawn at alpha 64 while the base-class flag mIsAIExecute is set, and fully
        // opaque otherwise.
        mXShapePaint.setAlpha(mIsAIExecute ? 64 : 255);
        mOShapePaint.setAlpha(mIsAIExecute ? 64 : 255);
        int curX;
        for (int i = 0; i < mXShapeCount; i++) {
            curX = i * interval + mXShapeStrokeWidth / 2;
            drawXShape(canvas, curX, center);
        }
        for (int i = 0; i < mOShapeCount; i++) {
            // Example: the first O center is 0 + 4 + 5 + 9 / 2 = 13.
            curX = i * interval + mXShapeStrokeWidth + deltaMin + mOShapeWidth / 2;
            drawOShape(canvas, curX, center);
        }
        // Half height of the visible bounds. A bar of stroke s rotated 45 degrees reaches s * √2 /
        // 2 above and below the centre, truncated, so 4 gives 2.
        int strokeWidth = (int) (mXShapeStrokeWidth * SQRT2 / 2);
        mVisibleBounds.set((int)x, center - strokeWidth, (int)(x + mBaseWidth), center + strokeWidth);
    }

    @Override
    public int getStyleType() {
        return 15;
    }

    @Override
    void initMetrics(int sizeType) {
        mXShapeWidth = sXShapeWidths[sizeType];
        mXShapeLength = (int) (mXShapeWidth * SQRT2);
        mXShapeStrokeWidth = sXShapeStrokeWidths[sizeType];
        mCircleStrokeWidth = sCircleStrokeWidths[sizeType];
        mInnerCircleRadius = sInnererCircleRadii[sizeType];
        mOShapeWidth = mCircleStrokeWidth + mInnerCircleRadius * 2;
        mXShapeCount = sSizeToLayouts[sizeType][0];
        mOShapeCount = sSizeToLayouts[sizeType][1];
    }

    @Override
    void initPaint(int color) {
        if (mXShapePaint == null) {
            mXShapePaint = new Paint();
        }
        SpanColorOption info = DividerStyleMapping.getColorStyle(color);
        mXShapePaint.setColor(DividerStyleMapping.getSecondaryColor(info.getKeyInt(), 1).getColorInt());
        mXShapePaint.setStyle(Paint.Style.FILL);
        mXShapePaint.setAntiAlias(true);
        mXShapePaint.setStrokeWidth(mXShapeStrokeWidth);

        if (mOShapePaint == null) {
            mOShapePaint = new Paint();
        }
        mOShapePaint.setColor(info.getColorInt());
        mOShapePaint.setStyle(Paint.Style.STROKE);
        mOShapePaint.setAntiAlias(true);
        mOShapePaint.setStrokeWidth(mCircleStrokeWidth);
    }
}
