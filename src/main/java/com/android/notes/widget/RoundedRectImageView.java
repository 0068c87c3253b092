/*
 * An image view that shows its bitmap scaled to the view size and masked to a rounded rectangle.
 * setImageBitmap keeps the source, and prepareBitmap builds an off-screen bitmap by filling the
 * rounded path and drawing the scaled source over it with SRC_IN, so only pixels inside the path
 * remain. onDraw then draws that bitmap alone. The mask is rebuilt on each measure pass, and also
 * when a bitmap arrives after the view already has a size.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.base.R;

public class RoundedRectImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private float[] radii = new float[8];

    public RoundedRectImageView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public RoundedRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public RoundedRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedRectImageView);
            // A positive uniform radius takes precedence over the four corner attributes. With no
            // attributes at all the radii stay zero, which gives square corners.
            int radius = a.getDimensionPixelSize(R.styleable.RoundedRectImageView_radius, -1);
            if (radius > 0) {
                radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            } else {
                int topLeft = a.getDimensionPixelSize(R.styleable.RoundedRectImageView_radiusTopLeft, 0);
                int topRight = a.getDimensionPixelSize(R.styleable.RoundedRectImageView_radiusTopRight, 0);
                int bottomRight = a.getDimensionPixelSize(R.styleable.RoundedRectImageView_radiusBottomRight, 0);
                int bottomLeft = a.getDimensionPixelSize(R.styleable.RoundedRectImageView_radiusBottomLeft, 0);
                radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            }
            a.recycle();
        }
        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setXfermode(mXferMode);
        // Adds anti-alias and bitmap-filter flags to every draw on the off-screen canvas, which
        // smooths the masked edge.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private Paint mFillPaint, mMaskPaint;
    private Bitmap mSrc;
    private Bitmap mScaledBitmap;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private DrawFilter mDrawFilter;
    private Rect mSrcRect;
    private RectF mDstRF;
    private PorterDuffXfermode mXferMode;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mSrc != null) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            if (w > 0 && h > 0) {
                prepareBitmap(mSrc, w, h);
            }
        }
    }

    private void prepareBitmap(Bitmap src, int w, int h) {
        mSrcRect = new Rect(0, 0, w, h);
        mDstRF = new RectF(0, 0, w, h);

        clipPath.reset();
        clipPath.addRoundRect(mDstRF, radii, Path.Direction.CW);

        // scale source bitmap to needed size
        mScaledBitmap = Bitmap.createScaledBitmap(src, w, h, true);
        // The source was just stretched to exactly w by h, ignoring its aspect ratio. Fresh
        // bitmaps are allocated on every call.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.setDrawFilter(mDrawFilter);
        // The path is filled with the default opaque paint. With SRC_IN, the scaled source then
        // keeps only the pixels where this fill has alpha.
        mCanvas.drawPath(clipPath, mFillPaint);
        mCanvas.drawBitmap(mScaledBitmap, mSrcRect, mDstRF, mMaskPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the masked bitmap appears, and nothing is drawn
        // until a bitmap has been prepared.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mSrcRect, mDstRF, null);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Passing the same non-null bitmap again does nothing, so changes made to that bitmap
        // object are not re-masked by this call.
        if (bm == mSrc && bm != null) {
            return;
        } else if (bm == null) {
            mSrc = null;
            mBitmap = null;
            invalidate();
            return;
        }

        // keep source bitmap for reloading in case of size changing
        mSrc = bm;
        // Before the first layout the size is zero, so preparation waits for onMeasure, which uses
        // the stored mSrc.
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            prepareBitmap(bm, w, h);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            setImageBitmap(null);
        } else {
            // Only BitmapDrawable contents are handled. The bitmap goes through setImageBitmap,
            // which does not pass it to the base ImageView.
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }
}
