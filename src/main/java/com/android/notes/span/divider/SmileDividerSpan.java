/*
 * Draws a smile divider: an outline circle near each end of the line, a filled dot inside each,
 * and an arc that dips downward between them. Tables filled once from resources hold line
 * thickness and circle radii for sizes 0 to 2. initMetrics picks the entries for the current size,
 * and initPaint builds a stroke paint from the colour and a circle paint from its secondary
 * colour. The constructor sets type 2 and calls measure, which runs initMetrics before initPaint
 * so the stroke widths use the chosen line height.
 */
package com.android.notes.span.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;

import java.util.HashMap;

import spanapi.DividerStyleable;

public class SmileDividerSpan extends NotesDividerSpan implements DividerStyleable {
    private static final String TAG = "SmileDividerSpan";
    private static Context sContext = NotesBaseApplication.getInstance().getApplicationContext();
    /**
     * Each table has three entries, so initMetrics only accepts sizes 0 to 2. Any other size
     * throws ArrayIndexOutOfBoundsException.
     */
    private static int[] sInnererCircleRadii = new int[3];
    private static int[] sLineHeights = new int[3];
    private static HashMap<DividerColor, DividerColor> sLineToCircleColors = new HashMap<>();
    private static int[] sOuterCircleRadii = new int[3];
    private Paint mCirclePaint;
    private int mLineHeight;
    private int mOuterCircleRadius;
    private Paint mPaint;
    private int mRadianHeight;

    static {
        sLineHeights[0] = sContext.getResources().getDimensionPixelSize(R.dimen.lineHeightSmall);
        sLineHeights[1] = sContext.getResources().getDimensionPixelSize(R.dimen.lineHeightMiddle);
        sLineHeights[2] = sContext.getResources().getDimensionPixelSize(R.dimen.lineHeightLarge);
        sOuterCircleRadii[0] = sContext.getResources().getDimensionPixelSize(R.dimen.smileOuterRadiusSmall);
        sOuterCircleRadii[1] = sContext.getResources().getDimensionPixelSize(R.dimen.smileOuterRadiusMiddle);
        sOuterCircleRadii[2] = sContext.getResources().getDimensionPixelSize(R.dimen.smileOuterRadiusLarge);
        sInnererCircleRadii[0] = sContext.getResources().getDimensionPixelSize(R.dimen.smileInnerRadiusSmall);
        sInnererCircleRadii[1] = sContext.getResources().getDimensionPixelSize(R.dimen.smileInnerRadiusMiddle);
        sInnererCircleRadii[2] = sContext.getResources().getDimensionPixelSize(R.dimen.smileInnerRadiusLarge);
        sLineToCircleColors.put(DividerColor.RED, DividerColor.BLUE);
        sLineToCircleColors.put(DividerColor.YELLOW, DividerColor.BLACK);
        sLineToCircleColors.put(DividerColor.GREEN, DividerColor.BLACK);
        sLineToCircleColors.put(DividerColor.BLUE, DividerColor.RED);
        sLineToCircleColors.put(DividerColor.GRAY, DividerColor.BLACK);
    }

    public SmileDividerSpan(int size, int color, boolean activated) {
        this.mType = 2;
        this.mSize = size;
        this.mColor = color;
        this.mActivated = activated;
        measure();
    }

    private double calculateDegreeFromCenter(int x, int y, int centerX, int centerY) {
        return Math.atan2((double) (y - centerY), (double) (x - centerX));
    }

    @Override
    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Drawn at alpha 64 while an AI action is running, otherwise fully opaque.
        this.mPaint.setAlpha(this.mIsAIExecute ? 64 : 255);
        this.mCirclePaint.setAlpha(this.mIsAIExecute ? 64 : 255);
        int translationY = DividerStyleMapping.getTranslationY(2, this.mSize);
        // Centres the circles slightly off the line middle. For example, top 0, bottom 60, outer
        // radius 8, stroke 4 and arc depth 20 give (60 + 8 + 4 - 20) / 2 = 26.
        int centerY = (int) (((((float) (top + bottom)) + ((float) this.mOuterCircleRadius)) + this.mCirclePaint.getStrokeWidth() - ((float) this.mRadianHeight)) / 2.0f);
        // Adding half the stroke keeps the stroked outer circle inside the left edge. rightX
        // mirrors this at the right edge.
        int leftX = this.mOuterCircleRadius + Math.round(this.mCirclePaint.getStrokeWidth() / 2.0f);
        int rightX = getWidth() - leftX;
        // Replaces the visible bounds set by the base draw with a band 1.5 outer radii above and
        // below the circle centre.
        this.mVisibleBounds.set((int) x, (int) (((double) centerY) - (((double) this.mOuterCircleRadius) * 1.5d)), (int) (x + ((float) this.mBaseWidth)), (int) (((double) centerY) + (((double) this.mOuterCircleRadius) * 1.5d)));
        canvas.save();
        // Every shape is shifted by the same translation, taken from DividerStyleMapping for type
        // 2 and the current size.
        float offsetY = (float) translationY;
        canvas.translate(0.0f, offsetY);
        float leftCenterX = (float) leftX;
        float circleCenterY = (float) centerY;
        canvas.drawCircle(leftCenterX, circleCenterY, (float) this.mOuterCircleRadius, this.mCirclePaint);
        float rightCenterX = (float) rightX;
        canvas.drawCircle(rightCenterX, circleCenterY, (float) this.mOuterCircleRadius, this.mCirclePaint);
        canvas.restore();
        // Circle whose arc forms the smile between the two outer circles
        int centerX = (leftX + rightX) / 2;
        // Radius of a circle through both end points that sags by mRadianHeight: (d² + h²) / (2h)
        // with d the half distance. For example, d 100 and h 20 give 10400 / 40 = 260. A zero
        // smileDrawHeight would make this long division throw.
        int arcRadius = (int) (Math.round(Math.pow((double) ((rightX - leftX) / 2), 2.0d) + Math.pow((double) this.mRadianHeight, 2.0d)) / ((long) (this.mRadianHeight * 2)));
        // Puts the arc's lowest point at centerY + mRadianHeight. With h 20 and radius 260, the
        // arc centre lies 240 px above centerY.
        int arcCenterY = centerY + this.mRadianHeight - arcRadius;
        RectF arcRect = new RectF(centerX - arcRadius, arcCenterY - arcRadius, centerX + arcRadius, arcRadius + arcCenterY);
        // With y pointing down, the start angle lies between 90° and 180° and the end angle
        // between 0° and 90°. The negative sweep therefore runs through 90°, the bottom of the
        // circle.
        float startAngle = (float) Math.toDegrees(calculateDegreeFromCenter(leftX, centerY, centerX, arcCenterY));
        float endAngle = (float) Math.toDegrees(calculateDegreeFromCenter(rightX, centerY, centerX, arcCenterY));
        this.mPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.translate(0.0f, offsetY);
        // Each dot's diameter equals the line thickness, centred in its outer circle.
        canvas.drawCircle(leftCenterX, circleCenterY, this.mPaint.getStrokeWidth() / 2.0f, this.mPaint);
        canvas.drawCircle(rightCenterX, circleCenterY, this.mPaint.getStrokeWidth() / 2.0f, this.mPaint);
        this.mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcRect, startAngle, endAngle - startAngle, false, this.mPaint);
        canvas.restore();
    }

    @Override
    public int getStyleType() {
        return 16;
    }

    @Override
    protected void initMetrics(int size) {
        // The arc depth is the same for every size; only the thickness and outer radius depend on
        // size.
        this.mRadianHeight = sContext.getResources().getDimensionPixelOffset(R.dimen.smileDrawHeight);
        this.mLineHeight = sLineHeights[size];
        this.mOuterCircleRadius = sOuterCircleRadii[size];
    }

    @Override
    protected void initPaint(int color) {
        if (this.mPaint == null) {
            this.mPaint = new Paint();
        }
        this.mPaint.setColor(DividerStyleMapping.getColorStyle(color).getColorInt());
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStrokeWidth((float) this.mLineHeight);
        if (this.mCirclePaint == null) {
            this.mCirclePaint = new Paint();
        }
        // The circles use the secondary colour that DividerStyleMapping gives for this colour and
        // type 2.
        this.mCirclePaint.setColor(DividerStyleMapping.getSecondaryColor(DividerStyleMapping.getColorStyle(color).getKeyInt(), 2).getColorInt());
        this.mCirclePaint.setStyle(Paint.Style.STROKE);
        this.mCirclePaint.setAntiAlias(true);
        this.mCirclePaint.setStrokeWidth((float) this.mLineHeight);
    }

    /**
     * Uses the same defaults as the Builder: size 1, yellow, not activated.
     */
    protected SmileDividerSpan() {
        this(1, DividerColor.YELLOW.getKeyInt(), false);
    }

    @Override
    public SmileDividerSpan duplicate() {
        // The copy is built and measured anew from size, colour and activation only. Bounds,
        // scale, visibility and AI state start at their defaults.
        return new SmileDividerSpan(this.mSize, this.mColor, this.mActivated);
    }
}
