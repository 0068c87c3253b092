/*
 * Draws an image on a rounded card with a soft shadow and pads the measured size so the shadow
 * fits. onMeasure and onDraw both turn the current drawable into a bitmap. When that works, the
 * view is sized to the bitmap plus margins and draws the card and the bitmap itself. Otherwise
 * ImageView's normal measuring and drawing are used. setImageBitmapDark picks a black or white
 * card.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.utils.DisplayUtils;
import com.torviria.core.utils.G2CornerUtil;

public class ShadowImageView extends AppCompatImageView {
    public static final int SHADOW_RADIUS = DisplayUtils.dpToPx(4);
    private Paint paint;
    private boolean darkBackground = false;
    private final RectF drawRect = new RectF();

    public ShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void drawShadow(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int offset = DisplayUtils.dpToPx(5);
        // The card is inset 5 dp on each side, leaving room for the 5 dp blur; e.g. at a scale
        // where 5 dp is 15 px, a 160x90 view gets a card from (15, 15) to (145, 75).
        drawRect.set(offset, offset, width - offset, height - offset);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(darkBackground ? Color.BLACK : Color.WHITE);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(offset, 0, 0, Color.parseColor("#1A000000"));
        setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint);
        shadowPaint.setAntiAlias(true);
        G2CornerUtil.canvasDrawG2RoundRectF(canvas,drawRect, SHADOW_RADIUS, SHADOW_RADIUS, shadowPaint);
    }
    // 获取当前Drawable对应的Bitmap
    private Bitmap getCurDrawableToBitmap() {
        if(getDrawable() == null){
            return null;
        }
        Drawable curDrawable = getDrawable();
        Bitmap curBitmap;
        // A BitmapDrawable's own bitmap is returned directly, with no copy.
        if (curDrawable instanceof BitmapDrawable) {
            curBitmap = ((BitmapDrawable) curDrawable).getBitmap();
        } else {
            // This redraws the drawable into a new bitmap on every measure and draw. A drawable
            // without a positive intrinsic size returns null and uses the default ImageView behaviour.
            int w = curDrawable.getIntrinsicWidth();
            int h = curDrawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            curBitmap = Bitmap.createBitmap(w, h,config);
            Canvas canvas = new Canvas(curBitmap);
            curDrawable.setBounds(0, 0, w, h);
            curDrawable.draw(canvas);
        }
        return curBitmap;
    }
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setImageBitmapDark(Bitmap bm, boolean darkBg) {
        // Set before the image so the redraw after setImageBitmap already uses the matching card
        // color.
        this.darkBackground = darkBg;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap curBitmap = getCurDrawableToBitmap();
        if(curBitmap != null){
            drawShadow(canvas);
            // Drawn 10 dp from the left and 5 dp from the top, matching the 20 dp and 10 dp added
            // in onMeasure, so opposite margins are equal.
            canvas.drawBitmap(curBitmap, DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), paint);
        }else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //计算出bitmap的宽高
        Bitmap bitmap = getCurDrawableToBitmap();
        if (bitmap != null) {
            // The measure specs are ignored here; e.g. a 100x60 bitmap at 3 px per dp measures
            // 160x90 whatever the parent allows.
            setMeasuredDimension(bitmap.getWidth() + DisplayUtils.dpToPx(20), bitmap.getHeight() + DisplayUtils.dpToPx(10));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }
}
