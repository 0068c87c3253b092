/*
 * Draws one round pen color swatch. The swatch is filled with the current color or a tiled
 * decorative bitmap, gets a thin border when the color would blend into the background, and gets a
 * ring plus an inner color disc when selected. Attributes set the radii, stroke width, bitmap use
 * and initial selection. onSizeChanged scales the bitmap to the view height and turns it into the
 * shader that onDraw fills with. One Paint is reused, so each drawing step resets the style,
 * shader, color or stroke width it depends on.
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
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.paintingkit.utils.PenUtils;

import com.android.notes.paintingkit.R;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ViewUtils2;
import com.vivo.penengine.common.util.BitmapUtil;

/**
 * 笔色颜色选择盘
 * 包含实心背景（可带光圈），选中光圈描边
 */
public class PenColorView extends View {
    /**
     * Bitmap loaded when the layout gives no solid bitmap resource.
     */
    private static final int defaultBitmapResId = R.drawable.paintingkit_pen_writer_more_color;

    private Paint paint;
    /**
     * Built in onSizeChanged from the height-scaled solidBitmap; it stays null until the first
     * size change with a positive height.
     */
    private BitmapShader bitmapShader;
    private Bitmap solidBitmap;
    private int ringColorOfWhiteBg;
    private int drawColor;

    /**
     * A value of zero or below, such as the -1 default, means only the view size limits the fill
     * radius.
     */
    private float solidColorRadius;
    private float selectRingRadius;
    private float selectRingStrokeWidth;

    private boolean drawNormalBgUseBitmap;
    private boolean drawSelectedBgUseBitmap;
    private boolean colorSelected;
    private boolean drawNormalBgUseRing;

    private boolean useNightModeStyle;

    public PenColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 获取自定义属性并赋值给成员变量
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = null;
        int solidColorBitmapResId;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaintingkitPenColorView);
            drawColor = typedArray.getColor(R.styleable.PaintingkitPenColorView_paintingkit_solid_color, Color.BLACK);
            solidColorRadius = typedArray.getDimension(R.styleable.PaintingkitPenColorView_paintingkit_solid_color_radius, -1);
            selectRingRadius = typedArray.getDimension(R.styleable.PaintingkitPenColorView_paintingkit_select_ring_radius, getResources().getDimension(R.dimen.paintingkit_select_ring_default_radius));
            selectRingStrokeWidth = typedArray.getDimension(R.styleable.PaintingkitPenColorView_paintingkit_select_ring_stroke_width, getResources().getDimension(R.dimen.paintingkit_select_ring_default_width));
            drawNormalBgUseBitmap = typedArray.getBoolean(R.styleable.PaintingkitPenColorView_paintingkit_draw_normal_bg_use_bitmap, false);
            drawSelectedBgUseBitmap = typedArray.getBoolean(R.styleable.PaintingkitPenColorView_paintingkit_draw_selected_bg_use_bitmap, false);
            colorSelected = typedArray.getBoolean(R.styleable.PaintingkitPenColorView_paintingkit_color_is_selected, false);
            drawNormalBgUseRing = typedArray.getBoolean(R.styleable.PaintingkitPenColorView_paintingkit_draw_normal_bg_use_ring, false);
            solidColorBitmapResId = typedArray.getResourceId(R.styleable.PaintingkitPenColorView_paintingkit_solid_bitmap_resId, defaultBitmapResId);
            // getResourceId falls back to the default bitmap id, so a bitmap is decoded unless the
            // resolved id is -1.
            if (solidColorBitmapResId != -1) {// 默认有个点色图
                solidBitmap = BitmapFactory.decodeResource(getResources(), solidColorBitmapResId);
            }
        } catch (Exception e) {
            // On failure the error is logged and fields not yet read keep their zero or false
            // values; the paint below is still created.
            LogUtils2.error("PenColorView", e.getMessage());
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(selectRingStrokeWidth);
        paint.setFilterBitmap(true);

        // Ring color for a selected swatch in light style when its color is close to the white
        // background.
        ringColorOfWhiteBg = getResources().getColor(R.color.paintingkit_ring_color_of_white_bg);
        ViewUtils2.setNightMode(this, 0);
    }

    /**
     * 色卡是否选中
     */
    public boolean isColorSelected() {
        return colorSelected;
    }


    /**
     * Afterwards solidBitmap is null, so hasSolidBitmap is false in onDraw and onSizeChanged no
     * longer builds a shader.
     */
    public void recycleSolidBitmap() {
        if (solidBitmap != null && !solidBitmap.isRecycled()) {
            solidBitmap.recycle();
            solidBitmap = null;
        }
    }

    public int getColorForDB() {
        return PenUtils.toDbColor(drawColor);
    }

    public int getDrawColor() {
        return drawColor;
    }

    public boolean getIsUseNightModeStyle() {
        // True when night style was forced through the setter or the context is in night mode.
        return useNightModeStyle || ViewUtils2.isNightMode(mContext);
    }

    /**
     * 绘制笔色颜色背景，光圈，描边背景
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // The fill radius is half the shorter side, capped by solidColorRadius when that is
        // positive. A 40 by 30 view gives 15, or 12 if solidColorRadius is 12.
        float solidRadius = Math.min(centerX, centerY);
        if (solidColorRadius > 0) {
            solidRadius = Math.min(solidColorRadius, solidRadius);
        }

        // The bitmap fills the swatch when it exists and either normal bitmap drawing is on, or
        // the swatch is selected with selected bitmap drawing on.
        boolean hasSolidBitmap = (solidBitmap != null) && (drawNormalBgUseBitmap || (colorSelected && drawSelectedBgUseBitmap));
        boolean needUseErrorBg = false;
        int ringColor;
        boolean isUseNightModeStyle = getIsUseNightModeStyle();
        // -1 and -16777216 are the ARGB ints of opaque white and opaque black, the light and dark
        // backgrounds the draw color is compared with.
        int lightColor = -1;
        int darkColor = -16777216;
        int altColor = isUseNightModeStyle ? darkColor : lightColor;
        // A difference under 50 from the current background marks the color as hard to see, which
        // changes the border and ring colors below.
        needUseErrorBg = PenUtils.getColorDifference(drawColor, altColor) < 50;

        // 绘制描边
        if (drawNormalBgUseRing) {
            // The 1dp border is drawn before the fill at the same radius, so the fill covers its
            // inner half and only the outer half shows.
            if (!hasSolidBitmap && (isUseNightModeStyle || needUseErrorBg)) {
                float widthPx = DensityUtils2.dp2px(1.0f);
                // 绘制颜色盘描边，深色模式或者用户之前的颜色和背景色相近
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(mContext.getColor(isUseNightModeStyle ? R.color.paintingkit_color_view_border_color_for_night : R.color.paintingkit_color_view_border_color));
                paint.setStrokeWidth(widthPx);
                canvas.drawCircle(centerX, centerY, solidRadius, paint);
            }
        }

        // The shader may still hold bitmapShader from the previous frame and the style may be
        // STROKE, so both are reset before the fill.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);

        // 绘制笔色颜色，背景
        if (hasSolidBitmap) {
            paint.setShader(bitmapShader);
        } else {
            paint.setColor(drawColor);
        }
        canvas.drawCircle(centerX, centerY, solidRadius, paint);
        if (colorSelected) {
            // 画描边
            paint.setStyle(Paint.Style.STROKE);
            // The stroke width is reset because the border step may have left it at 1dp.
            paint.setStrokeWidth(selectRingStrokeWidth);
            paint.setShader(null);
            // In night style the ring is white for a near-black color, else black. In light style
            // it is ringColorOfWhiteBg for a near-white color, else white.
            if (isUseNightModeStyle) {
                ringColor = (needUseErrorBg) ? lightColor : darkColor;
            } else {
                ringColor = (needUseErrorBg) ? ringColorOfWhiteBg : lightColor;
            }
            paint.setColor(ringColor);
            // Adding half the stroke width puts the ring's inner edge at selectRingRadius. A
            // radius of 10 with width 2 draws at 11 and covers 10 to 12.
            canvas.drawCircle(centerX, centerY, selectRingRadius + selectRingStrokeWidth / 2, paint);

            // 画实色背景
            if (hasSolidBitmap) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(drawColor);
                canvas.drawCircle(centerX, centerY, selectRingRadius, paint);
            }
        }
    }

    /**
     * View大小改变时的回调
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (solidBitmap != null && h > 0) {
            // The bitmap is scaled uniformly to the view height; a 100 pixel high bitmap in a 50
            // pixel high view gives ratio 0.5. The shader repeats horizontally and mirrors
            // vertically.
            float ratio = h * 1.0f / solidBitmap.getHeight();
            Bitmap bitmap = BitmapUtil.scaleBitmap(solidBitmap, ratio, ratio);
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        }
    }

    public void setColorSelected(boolean colorSelected) {
        this.colorSelected = colorSelected;
        invalidate();
    }

    public void setDrawColor(int color) {
        this.drawColor = color;
        invalidate();
    }

    // 强制设置使用深色模式样式
    public void setIsUseNightModeStyle(boolean useNightModeStyle) {
        this.useNightModeStyle = useNightModeStyle;
        invalidate();
    }

    /**
     * 设置实心圆半径
     */
    public void setSolidColorRadius(float solidColorRadius) {
        // There is no invalidate here, so the new radius shows on the next redraw.
        this.solidColorRadius = solidColorRadius;
    }

}
