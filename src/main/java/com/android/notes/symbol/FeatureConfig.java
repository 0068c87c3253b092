package com.android.notes.symbol;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.notes.utils.ApplicationUtils;
import com.android.notes.span.adjust.SpanColorOption;

/**
 * Colors of the symbol spans (the key stored with a span, the color it draws with and the name
 * written into the tagged text), the colors of the debug outlines, and the app icon drawable.
 */
public class FeatureConfig implements SpanColorOption {

    private final String mColorName;
    private final int mColorInt;
    private final int mKeyInt;

    FeatureConfig(String colorName, int colorInt, int keyInt) {
        mColorName = colorName;
        mColorInt = colorInt;
        mKeyInt = keyInt;
    }

    @Override
    public int getColorInt() {
        return mColorInt;
    }

    @Override
    public int getKeyInt() {
        return mKeyInt;
    }

    @Override
    public String getName() {
        return mColorName;
    }

    // 默认
    public static final FeatureConfig DEFAULT = new FeatureConfig("default", 0xFFE6A23C, 0xFFF0B14A);
    // 默认符号颜色
    public static final FeatureConfig DEFAULT_SYMBOL_COLOR = DEFAULT;
    public static final FeatureConfig DEFAULT_COLOR = DEFAULT;
    // 红
    public static final FeatureConfig TYPE_ONE_COLOR = new FeatureConfig("red", 0xFFF25C5C, 0xFFF26B6B);
    // 蓝
    public static final FeatureConfig TYPE_TWO_COLOR = new FeatureConfig("blue", 0xFF4F8DF5, 0xFF5C97F5);
    // 绿
    public static final FeatureConfig GREEN = new FeatureConfig("green", 0xFF4CBF72, 0xFF5AC77E);
    // 灰
    public static final FeatureConfig GRAY = new FeatureConfig("black", 0xFF8A8A8A, 0xFF959595);

    // 调试用的描边颜色
    public static final FeatureConfig DEBUG_LINE = new FeatureConfig("debug_line", Color.GREEN, Color.GREEN);
    public static final FeatureConfig DEBUG_CHAR = new FeatureConfig("debug_char", Color.BLUE, Color.BLUE);
    public static final FeatureConfig DEBUG_BOUNDS = new FeatureConfig("debug_bounds", Color.RED, Color.RED);
    public static final FeatureConfig favoriteScaleButton = new FeatureConfig("debug_divider", Color.MAGENTA,
            Color.MAGENTA);

    /**
     * The app icon: with outerCircle it is cut to a circle, with roundBorder a thin light border is
     * drawn round that circle. Returns null when the resource is no drawable.
     */
    public static Drawable getIconDrawable(boolean outerCircle, boolean roundBorder, int iconResId) {
        android.content.Context context = ApplicationUtils.getApplication();
        Drawable icon = context.getDrawable(iconResId);
        if (icon == null || !outerCircle) {
            return icon;
        }
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas sourceCanvas = new Canvas(source);
        icon.setBounds(0, 0, width, height);
        icon.draw(sourceCanvas);

        Bitmap round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(round);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        if (roundBorder) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(1f);
            border.setColor(0x1A000000);
            canvas.drawCircle(width / 2f, height / 2f, radius - 0.5f, border);
        }
        return new BitmapDrawable(context.getResources(), round);
    }
}
