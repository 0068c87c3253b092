/*
 * A background-color span for search hits that can also draw its own rounded background, one line
 * fragment at a time, through drawBackground. Custom drawing happens only when search highlight is
 * supported and the span was built with enabled set to false. lastBaseline carries the extra
 * height from one fragment to the next.
 */
package com.android.notes.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;

import spanhandler.LineBackgroundDrawer;

import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.CloudSyncDisplayUtils;
import com.torviria.core.utils.G2CornerUtil;

public class SearchBackgroundHighLightColorSpan extends BackgroundColorSpan implements LineBackgroundDrawer {
    /**
     * How far below the baseline the previous fragment's rect reached. The value 0 means there is
     * no previous fragment.
     */
    float lastBaseline;

    private final RectF rect;

    private int colorValue;
    private boolean highlightEnabled;
    private int paddingTop;
    private int paddingBottom;
    private int cornerRadius;

    public SearchBackgroundHighLightColorSpan(int color, boolean enabled) {
        // When disabled, the platform color is 0, which is fully transparent, so only
        // drawBackground shows anything.
        super(enabled ? color : 0);
        this.rect = new RectF();
        this.lastBaseline = 0.0f;
        this.paddingTop = 0;
        this.paddingBottom = 0;
        this.cornerRadius = 0;
        this.colorValue = 0;
        this.highlightEnabled = false;
        // A negative top padding lifts the rect by 4dp, and the bottom padding is -3dp.
        this.paddingTop = DisplayUtils.dpToPx(-4.0f);
        this.paddingBottom = DisplayUtils.dpToPx(-3.0f);
        this.cornerRadius = DisplayUtils.dpToPx(4.0f);
        this.colorValue = color;
        this.highlightEnabled = enabled;
    }

    public boolean isSupported() {
        return CloudSyncDisplayUtils.isSearchHighlightSupported();
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
    }

    @Override
    public void drawBackground(Canvas canvas, TextPaint textPaint, Paint paint, float left, float right, float top, float baseline, float bottom, int index, int start, int current, int end, boolean firstLine, boolean lastLine) {
        if (isSupported() && !this.highlightEnabled) {
            // The first fragment clears the value carried over from an earlier draw.
            if (start == current) {
                this.lastBaseline = 0.0f;
            }
            paint.setColor(this.colorValue);
            // An alpha of 102 out of 255 is 40% opacity.
            paint.setAlpha(102);
            paint.setStrokeWidth(5.0f);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            if (current == end) {
                // Last fragment. With a fragment before it, the bottom is bottom + paddingTop +
                // lastBaseline. Alone, with paddings -4 and -3, bottom 50 and baseline 40, the
                // extra is 50-40+8-3=15, so the bottom is 61.
                this.rect.set(left, top + this.paddingTop, right, (this.lastBaseline == 0.0f ? bottom - baseline - this.paddingTop * 2 + this.paddingBottom : 0.0f) + bottom + this.paddingTop + this.lastBaseline);
            } else {
                // Earlier fragment. With the same numbers the bottom is 50-8+3=45, which stores
                // lastBaseline 5.
                this.rect.set(left, top + this.paddingTop, right, bottom + this.paddingTop * 2 - this.paddingBottom);
                this.lastBaseline = this.rect.bottom - baseline;
            }
            G2CornerUtil.canvasDrawG2RoundRectF(canvas, this.rect, this.cornerRadius, this.cornerRadius, paint);
        }
    }
}
