/*
 * Lets the user pick a color from a spectrum image by touch and reports it through
 * OnSpectrumColorSelectListener while dragging and on release. The spectrum is drawn inset on all
 * sides by selectCircleRadius + selectCircleShadowRadius, so the selection circle and its shadow
 * fit inside the view. Every conversion between view coordinates, bitmap pixels and 0..1 ratios
 * adds or removes this inset. The spectrum bitmap is scaled to the inner area in onSizeChanged,
 * and a position given before that is applied later through a posted task.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.paintingkit.utils.BitmapUtils;
import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.LogUtils2;

public class SpectrumColorSelectView extends View {

    /**
     * Black at 20% opacity, the default shadow color of the selection circle.
     */
    private static final int DEFAULT_SHADOW_COLOR = Color.argb(0.2f, 0f, 0f, 0f);
    // 圆角矩形的圆角半径
    private float cornerRadius;
    // 设置选中的圆点半径
    private float selectCircleRadius;
    // 设置选中圆的边框颜色
    private int selectCircleBorderColor;
    // 设置选中圆的边框宽度
    private float selectCircleBorderWidth;
    // 设置选中圆的阴影颜色
    private int selectCircleShadowColor;
    // 设置选中圆的阴影半径
    private float selectCircleShadowRadius;
    // 笔刷画笔
    private Paint paint;
    // 当前选中的X坐标
    private float selectX = -1;
    // 当前选中的Y坐标
    private float selectY = -1;
    // 点中的是否是释放手势
    private boolean released;
    // 点在方块的图片
    private Bitmap spectrumBitmap;
    // 绘制的位图
    private BitmapShader spectrumShader;
    // 选中颜色的监听事件
    private OnSpectrumColorSelectListener onColorSelectListener;

    /**
     * Inner spectrum area in the translated canvas space of onDraw, starting at 0,0.
     */
    private final RectF contentRect = new RectF();

    public interface OnSpectrumColorSelectListener {
        // 当移动选中位置时
        void onColorChanged(int color);

        // 释放选中位置
        void onColorSelectFinished(int color);
    }

    public SpectrumColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpectrumColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // 初始化参数
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitSpectrumColorSelectView);
            cornerRadius = typedArray.getDimension(R.styleable.PaintingkitSpectrumColorSelectView_paintingkit_spectra_corner_radius, DensityUtils2.dipToPx(8));
            selectCircleRadius = typedArray.getDimension(R.styleable.PaintingkitSpectrumColorSelectView_paintingkit_select_circle_radius, DensityUtils2.dipToPx(8));
            selectCircleBorderColor = typedArray.getColor(R.styleable.PaintingkitSpectrumColorSelectView_paintingkit_select_circle_border_color, Color.WHITE);
            selectCircleBorderWidth = typedArray.getDimension(R.styleable.PaintingkitSpectrumColorSelectView_paintingkit_select_circle_border_width, DensityUtils2.dipToPx(1));
            selectCircleShadowColor = typedArray.getColor(R.styleable.PaintingkitSpectrumColorSelectView_paintingkit_select_circle_shadow_color, DEFAULT_SHADOW_COLOR);
            selectCircleShadowRadius = typedArray.getDimension(R.styleable.PaintingkitSpectrumColorSelectView_paintingkit_select_circle_shadow_radius, DensityUtils2.dipToPx(4));
        } catch (Exception ex) {
            LogUtils2.error("SpectrumColorSelectView", ex.getMessage());
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 根据传入的x,y的比例转换为View的显示坐标
     */
    private void selectColorWhenReady(float x, float y) {
        if(spectrumBitmap == null) {
            post(() -> applySelectPosition(x, y));
        } else {
            setSelectPosition(x, y);
        }
    }

    private void applySelectPosition(float x, float y) {
        setSelectPosition(x, y);
    }

    private void setSelectPosition(float x, float y) {
        if (spectrumBitmap != null) {
            // Turns a 0..1 ratio into a view coordinate. Example: ratio 0.5, bitmap width 228 and
            // inset 36 give selectX = 114 + 36 = 150.
            selectX = x * spectrumBitmap.getWidth() + selectCircleRadius + selectCircleShadowRadius;
            selectY = y * spectrumBitmap.getHeight() + selectCircleRadius + selectCircleShadowRadius;
            invalidate();
        }
    }

    public void recycleBitmap() {
        // After recycling, the field is null, so the pixel getters return 0 and onDraw draws no
        // circle.
        if (spectrumBitmap != null && !spectrumBitmap.isRecycled()) {
            spectrumBitmap.recycle();
            spectrumBitmap = null;
        }
    }

    public void resetSelectPosition() {
        selectX = -1;
        selectY = -1;
        invalidate();
    }

    /**
     * 获取当前选中的点X轴的坐标
     */
    public float getCurrentPixelX() {
        if (spectrumBitmap == null) {
            return 0f;
        }
        // The inverse of setSelectPosition; selectX 150 with inset 36 and width 228 gives 0.5.
        // With no selection the -1 sentinel yields a negative ratio.
        return (selectX - selectCircleRadius - selectCircleShadowRadius) / spectrumBitmap.getWidth();
    }

    /**
     * 获取到当前选中的Y轴的坐标
     */
    public float getCurrentPixelY() {
        if (spectrumBitmap == null) {
            return 0f;
        }
        return (selectY - selectCircleRadius - selectCircleShadowRadius) / spectrumBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shadow layer stays on the paint from the previous draw and must be cleared before
        // the spectrum is filled.
        paint.clearShadowLayer();
        // 将画布平移到色谱区域的左上角
        canvas.save();
        // Translating the canvas also moves the shader's origin, so bitmap pixel 0,0 lines up with
        // the corner of contentRect.
        canvas.translate(selectCircleRadius + selectCircleShadowRadius, selectCircleRadius + selectCircleShadowRadius);
        paint.setXfermode(null); // 取消xfermode混合模式
        paint.setShader(spectrumShader);
        canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, paint);
        canvas.restore();
        // The shader is removed so the circles below are painted in plain colors.
        paint.setShader(null);
        // 绘制选中的圆圈
        if (selectX != -1 && spectrumBitmap != null) {
            // 画边框
            paint.setColor(selectCircleBorderColor);
            // A full circle in the border color; the smaller circle drawn over it leaves a ring of
            // selectCircleBorderWidth.
            canvas.drawCircle(selectX, selectY, selectCircleRadius, paint);
            // 获取当前选中的颜色
            int x = ((int) (selectX - selectCircleRadius - selectCircleShadowRadius));
            if (x < 0) {
                x = 0;
            } else if (x >= spectrumBitmap.getWidth()) {
                x = spectrumBitmap.getWidth() - 1;
            }
            int y = ((int) (selectY - selectCircleRadius - selectCircleShadowRadius));
            if (y < 0) {
                y = 0;
            } else if (y >= spectrumBitmap.getHeight()) {
                y = spectrumBitmap.getHeight() - 1;
            }
            // 获取到当前的颜色值
            int pixel = spectrumBitmap.getPixel(x, y);
            paint.setColor(pixel);
            // The shadow is applied only to the inner circle, and clearShadowLayer at the top of
            // the next draw removes it.
            paint.setShadowLayer(selectCircleShadowRadius, 0f, 0f,
                    selectCircleShadowColor);
            canvas.drawCircle(selectX, selectY,
                    selectCircleRadius - selectCircleBorderWidth, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 获取到选中图片
        Bitmap resourceBmp = BitmapFactory.decodeResource(getResources(), R.drawable.paintingkit_ic_spectra);
        // Scale factors that fit the resource into the inner area. Example: view width 300 and
        // inset 36 give a target width of 228, so a 114-pixel-wide resource gets a scale of 2.
        float widthScale = (w - (selectCircleRadius + selectCircleShadowRadius) * 2) / resourceBmp.getWidth();
        float heightScale = (h - (selectCircleRadius + selectCircleShadowRadius) * 2) / resourceBmp.getHeight();
        spectrumBitmap = BitmapUtils.scaleBitmap(resourceBmp, widthScale, heightScale);
        contentRect.set(0, 0, w - (selectCircleRadius + selectCircleShadowRadius) * 2, h - (selectCircleRadius + selectCircleShadowRadius) * 2);
        // The shader wraps the same scaled bitmap that getPixel reads, so the drawn and sampled
        // colors match.
        spectrumShader = new BitmapShader(spectrumBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        // The decoded resource is freed here, and a new one is decoded on each size change.
        resourceBmp.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 将触摸坐标限制在色谱区域内
        float x = event.getX();
        // Clamping to the inset keeps the circle center on the spectrum; a touch at x 10 with
        // inset 36 becomes 36, which is bitmap column 0.
        if (x < (selectCircleRadius + selectCircleShadowRadius)) {
            x = selectCircleRadius + selectCircleShadowRadius;
        } else if (x > (getWidth() - selectCircleRadius - selectCircleShadowRadius)) {
            x = getWidth() - selectCircleRadius - selectCircleShadowRadius;
        }
        float y = event.getY();
        if (y < (selectCircleRadius + selectCircleShadowRadius)) {
            y = selectCircleRadius + selectCircleShadowRadius;
        } else if (y > (getHeight() - selectCircleRadius - selectCircleShadowRadius)) {
            y = getHeight() - selectCircleRadius - selectCircleShadowRadius;
        }
        selectX = x;
        selectY = y;
        // The colour is sampled from the spectrum at the touched point.
        final int curPenStyleColor = PenUtils.convertColor(sampleColorAt(x, y));
        // DOWN and MOVE report a changing color, while UP and CANCEL report the final one, so a
        // cancelled gesture still commits the last sampled color.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                released = false;
                // 回调给调用到View的点击事件
                if (onColorSelectListener != null) {
                    onColorSelectListener.onColorChanged(curPenStyleColor);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                released = true;
                if (onColorSelectListener != null) {
                    onColorSelectListener.onColorSelectFinished(curPenStyleColor);
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for every event, including DOWN, keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }

    private int sampleColorAt(float px, float py) {
        if (spectrumBitmap == null) {
            // Without a bitmap, this falls back to the paint's current color, which is whatever
            // onDraw last set.
            return paint.getColor();
        }
        int x = (int) (px - selectCircleRadius - selectCircleShadowRadius);
        int y = (int) (py - selectCircleRadius - selectCircleShadowRadius);
        // The same clamp to the bitmap bounds that onDraw uses, so the reported color matches the
        // color shown in the circle.
        x = Math.max(0, Math.min(x, spectrumBitmap.getWidth() - 1));
        y = Math.max(0, Math.min(y, spectrumBitmap.getHeight() - 1));
        return spectrumBitmap.getPixel(x, y);
    }

    public void setOnSpectrumColorSelectListener(OnSpectrumColorSelectListener listener) {
        this.onColorSelectListener = listener;
    }

    /**
     * 根据传回的x,y坐标比例值来设置选中的点
     *
     * @param colorPos x-y的方式显示比例数值
     */
    public void setSelectColorPos(String colorPos) {
        // Expects two ratios such as "0.25-0.75". A string with a minus sign inside a number
        // splits into more than two parts and is ignored, and a bad number is caught and logged.
        if (!TextUtils.isEmpty(colorPos) && colorPos.contains("-")) {
            try {
                String[] posArray = colorPos.split("-");
                if (posArray != null && posArray.length == 2 && !TextUtils.isEmpty(posArray[0]) && !TextUtils.isEmpty(posArray[1])) {
                    float xPosRatio = Float.parseFloat(posArray[0]);
                    float yPosRatio = Float.parseFloat(posArray[1]);
                    selectColorWhenReady(xPosRatio, yPosRatio);
                }
            } catch (Exception e) {
                //防止传过来的比例值有错误导致崩溃
                LogUtils2.errorWithThrowable("SpectrumColorSelectView", "setSelectColorPos", e);
            }
        }
    }

}
