/*
 * A View that fills its bounds with the theme background color except inside a rounded rectangle
 * of the same size, so only the four outer corners stay painted over what lies beneath. The corner
 * radius comes from ThemeColorManager and is reloaded on configuration changes; the color is read
 * once at construction.
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.G2CornerUtil;

import theme.ThemeColorManager;

/**
 * 类说明：待办事项背景的遮罩层
 */
public class TodoItemOverlayView extends View {
    private Paint paint;
    private final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    private int cornerRadius = ThemeColorManager.getInstance().getCornerRadius(4);

    public TodoItemOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // 使用主题颜色
        int overlayColor = ThemeColorManager.getInstance().getBackgroundColor(getContext(), false);

        // Only the radius is refreshed on configuration changes, so the overlay keeps this color
        // until the view is recreated.
        paint.setColor(overlayColor);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cornerRadius = ThemeColorManager.getInstance().getCornerRadius(4);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 使用saveLayer来创建离屏canvas
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // 先绘制整个矩形
        paint.setXfermode(null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // 然后绘制镂空圆角矩形区域，使用XOR模式
        paint.setXfermode(xfermode);
        // Where the rounded rectangle overlaps the filled one, XOR of two opaque pixels clears
        // both, leaving only the corner regions painted.
        G2CornerUtil.canvasDrawG2RoundRect(canvas, 0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, paint);

        // 恢复离屏canvas
        canvas.restoreToCount(saveCount);
    }
}
