package aidraw;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Draws around an AI result's text: a light tint behind the written lines, and while the text runs
 * past the bottom of the view, a fade over its last line height.
 */
public class AIResultDrawHelper {
    private final TextView view;
    private final Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fade = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AIResultDrawHelper(TextView view) {
        this.view = view;
        tint.setColor(0x140A84FF);
    }

    public void drawUnderlay(Canvas canvas) {
        if (view.getLayout() == null || view.length() == 0) {
            return;
        }
        int bottom = Math.min(view.getLayout().getHeight() + view.getTotalPaddingTop(), view.getHeight() + view.getScrollY());
        canvas.drawRect(0, view.getScrollY(), view.getWidth(), bottom, tint);
    }

    public void drawOverlay(Canvas canvas) {
        if (view.getLayout() == null || !view.canScrollVertically(1)) {
            return;
        }
        int bottom = view.getScrollY() + view.getHeight();
        int top = bottom - view.getLineHeight();
        fade.setShader(new LinearGradient(0, top, 0, bottom, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, view.getWidth(), bottom, fade);
    }
}
