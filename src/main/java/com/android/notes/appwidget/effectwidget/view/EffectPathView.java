/*
 * Draws a white stroked line in two segments, from a start point through a middle point to an end
 * point, revealing it from the start as progress grows. Coordinates come from XML attributes, and
 * initAttrs builds the path and measures its length once. setProgress changes only the fraction
 * and requests a redraw, where onDraw copies that fraction of the path into a scratch path and
 * strokes it.
 */
package com.android.notes.appwidget.effectwidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import com.android.notes.R;

@RemoteViews.RemoteView
public class EffectPathView extends View {

    private Paint mPaint;
    private PathMeasure mPathMeasure;
    private float mLength;
    private Path mPath;
    private Path mDPath;

    //当前进度
    private float mProgress = 0f;

    private float mStartX;
    private float mStartY;
    private float mNextX;
    private float mNextY;
    private float mEndX;
    private float mEndY;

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

    /**
     * Each coordinate defaults to 0 when its attribute is absent.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EffectPathView);

        mStartX = ta.getDimension(R.styleable.EffectPathView_start_x, 0);
        mStartY = ta.getDimension(R.styleable.EffectPathView_start_y, 0);
        mNextX = ta.getDimension(R.styleable.EffectPathView_next_x, 0);
        mNextY = ta.getDimension(R.styleable.EffectPathView_next_y, 0);
        mEndX = ta.getDimension(R.styleable.EffectPathView_end_x, 0);
        mEndY = ta.getDimension(R.styleable.EffectPathView_end_y, 0);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(10f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mPath = new Path();
        mPath.moveTo(mStartX, mStartY);
        mPath.lineTo(mNextX, mNextY);
        mPath.lineTo(mEndX, mEndY);
        mDPath = new Path();

        mPathMeasure = new PathMeasure();
        mPathMeasure.setPath(mPath, false);
        mLength = mPathMeasure.getLength();

        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getSegment appends to the destination path, so it must be cleared here or earlier frames
        // would pile up.
        mDPath.reset();
        // Draw only the part of the path up to the current progress
        float stop = mLength * mProgress;
        // For example, a 200 px path at progress 0.25 gives stop 50, so only the first 50 px from
        // the start point are stroked; true begins the copy with a moveTo.
        mPathMeasure.getSegment(0, stop, mDPath, true);
        canvas.drawPath(mDPath, mPaint);
        super.onDraw(canvas);
    }

    /**
     * Takes a fraction where 0 draws nothing and 1 draws the whole path.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }
}
