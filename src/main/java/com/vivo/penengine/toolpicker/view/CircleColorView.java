/*
 * A round colour swatch that fills a circle with a set colour, or with a scaled bitmap pattern
 * when a bitmap resource is given, and adds an outer ring with a gap when selected. Attributes
 * supply day and night colours, ring width, gap and the bitmap. The paint colour follows night
 * mode at construction and on each colour setter. onSizeChanged builds the bitmap shader that
 * onDraw uses, and a down-touch callback fires before normal touch handling.
 */
package com.vivo.penengine.toolpicker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.BitmapUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;

public class CircleColorView extends View {

    private static final int DEFAULT_OUTER_WIDTH = 2;
    private static final int DEFAULT_DRAW_OFFSET = 2;
    private int drawColor;
    private int drawNightColor;
    private float drawOuterWidth;
    private float drawOffset;
    private boolean selected;
    private Bitmap drawBitmap;
    private BitmapShader bitmapShader;
    private Paint paint;

    private OnDownCallback mCallback;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleColorView);
        drawColor = typedArray.getColor(R.styleable.CircleColorView_draw_color, Color.WHITE);
        // Without a night colour attribute, the day colour is used for both modes.
        drawNightColor = typedArray.getColor(R.styleable.CircleColorView_draw_night_color, drawColor);

        drawOffset = typedArray.getDimension(R.styleable.CircleColorView_draw_offset, DisplayUtil.dp2px(context, DEFAULT_DRAW_OFFSET));
        drawOuterWidth = typedArray.getDimension(R.styleable.CircleColorView_draw_outer_width, DisplayUtil.dp2px(context, DEFAULT_OUTER_WIDTH));

        // With -1, the missing-attribute default, no bitmap is decoded and the shader stays null.
        int resId = typedArray.getResourceId(R.styleable.CircleColorView_bitmap_resId, -1);
        if (resId != -1) {
            drawBitmap = BitmapFactory.decodeResource(getResources(), resId);
        }

        selected = typedArray.getBoolean(R.styleable.CircleColorView_draw_selected, false);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        // The night colour is chosen only when the reported mode equals 1; the colour setters ask
        // isNightMode instead.
        boolean isNightMode = VivoNightModeUtils.getCurrentMode(getContext()) == 1;
        paint.setColor(isNightMode ? drawNightColor : drawColor);
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(drawOuterWidth);
    }

    public int getDrawColor() {
        return drawColor;
    }

    public int getDrawNightColor() {
        return drawNightColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        float r = 0;
        if (selected) {
            // A non-null shader replaces the paint colour as the fill source; without a bitmap it
            // is null and the plain colour is drawn.
            paint.setShader(bitmapShader);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(drawOuterWidth);
            // The stroke is centred on the path, so the radius is pulled in by half the ring width
            // to keep the ring's outer edge on the view bound. For a 40 px view with a 4 px ring
            // and a 4 px gap, the ring spans radii 16 to 20 and the fill below gets radius 12.
            canvas.drawCircle(cx, cy, Math.min(cx, cy) - drawOuterWidth / 2, paint);

            // The style is reset to fill because the same paint is reused for the inner circle and
            // the next draw.
            paint.setStyle(Paint.Style.FILL);
            r = Math.min(cx, cy) - drawOuterWidth - drawOffset;
        } else {
            paint.setShader(bitmapShader);
            paint.setStyle(Paint.Style.FILL);
            r = Math.min(cx, cy);
        }
        canvas.drawCircle(cx, cy, r, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (drawBitmap != null) {
            // The bitmap is scaled evenly so its height matches the view height: a 20 px bitmap in
            // a 60 px view gets scale 3. The pattern then repeats sideways and mirrors vertically.
            float scale = h * 1.0f / drawBitmap.getHeight();
            Bitmap bitmap = BitmapUtil.scaleBitmap(drawBitmap, scale, scale);
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback fires on the down event before the default handling, whose result is
        // returned so clicks behave as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mCallback != null) {
                mCallback.onDown();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the colour and repaints with the current night-mode setting.
     */
    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        setIsNightMode(VivoNightModeUtils.isNightMode(getContext()));
    }

    public void setDrawNightColor(int drawNightColor) {
        this.drawNightColor = drawNightColor;
        setIsNightMode(VivoNightModeUtils.isNightMode(getContext()));
    }

    /**
     * Chooses the paint colour for the given mode; the colour setters call it too.
     */
    public void setIsNightMode(boolean isNightMode) {
        paint.setColor(isNightMode ? drawNightColor : drawColor);
        invalidate();
    }

    public void setOnDownCallback(OnDownCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        invalidate();
    }

    public interface OnDownCallback {
        void onDown();
    }
}
