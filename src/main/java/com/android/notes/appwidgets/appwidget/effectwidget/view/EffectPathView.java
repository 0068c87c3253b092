/*
 * Draws a white two-segment polyline whose start, middle and end points come from XML attributes,
 * and reveals it from the start point up to the fraction set by setProgress. initAttrs builds the
 * full path and measures its length once. Each onDraw then copies the leading part into a scratch
 * path and strokes it. Only the constructors that receive an AttributeSet run initAttrs.
 */
package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import com.android.notes.appwidgets.R;

@RemoteViews.RemoteView
public class EffectPathView extends View {

    private Paint mPaint;
    private Path mPath;

    /**
     * Path遍历器
     */
    private PathMeasure mPathMeasure;

    /**
     * 即所需要绘制的Path
     */
    private Path mDPath;

    private float mStartX;
    private float mStartY;
    private float mNextX;
    private float mNextY;
    private float mEndX;
    private float mEndY;
    /**
     * Total length of mPath in pixels, measured once in initAttrs and scaled by mProgress in
     * onDraw.
     */
    private float mLength;
    /**
     * Fraction of the path to show; at 0 nothing is drawn.
     */
    private float mProgress = 0.0f;

    public EffectPathView(Context context) {
        super(context);
    }

    public EffectPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public EffectPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // 属性获取
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AppwidgetsEffectPathView);
        // getDimension converts each XML dimension to pixels; an absent attribute gives 0, which
        // is the view's top-left corner.
        mStartX = typedArray.getDimension(R.styleable.AppwidgetsEffectPathView_appwidgets_startPointX, 0);
        mStartY = typedArray.getDimension(R.styleable.AppwidgetsEffectPathView_appwidgets_startPointY, 0);
        mNextX = typedArray.getDimension(R.styleable.AppwidgetsEffectPathView_appwidgets_nextPointX, 0);
        mNextY = typedArray.getDimension(R.styleable.AppwidgetsEffectPathView_appwidgets_nextPointY, 0);
        mEndX = typedArray.getDimension(R.styleable.AppwidgetsEffectPathView_appwidgets_endPointX, 0);
        mEndY = typedArray.getDimension(R.styleable.AppwidgetsEffectPathView_appwidgets_endPointY, 0);

        mPaint = new Paint();
        mPaint.setColor(0xffffffff);
        mPaint.setStrokeWidth(10f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPath = new Path();
        mPath.moveTo(mStartX, mStartY);
        mPath.lineTo(mNextX, mNextY);
        mPath.lineTo(mEndX, mEndY);
        mDPath = new Path();
        mPathMeasure = new PathMeasure();
        // With forceClosed false the path stays open, so its length covers only the two segments,
        // with no closing line back to the start.
        mPathMeasure.setPath(mPath, false);
        mLength = mPathMeasure.getLength();
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // getSegment appends to its destination, so the scratch path is cleared before each frame.
        mDPath.reset();
        // Example: with a 300px path and progress 0.5, the segment covers the first 150px.
        // PathMeasure clamps the end to the path length, so a progress above 1 draws the whole
        // path.
        float end = mLength * mProgress;
        // 获取Path，并保存在mDPath中。
        mPathMeasure.getSegment(0, end, mDPath, true);
        canvas.drawPath(mDPath, mPaint);
        super.onDraw(canvas);
    }

    /**
     * Only stores the value and requests a redraw, so it can be called on every animation frame.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

}
