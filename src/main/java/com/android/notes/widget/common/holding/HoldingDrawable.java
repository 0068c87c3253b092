/*
 * Draws one drawable from a fixed array of frames, chosen by the pull offset passed to
 * updateOffset(), and paints it in draw() with this drawable's bounds and alpha. The frame index
 * is the offset's share of the critical distance, clamped to the range 0 to 1 and scaled to the
 * last index. When reachUp is set or the critical distance is not positive, the last frame is
 * used.
 */
package com.android.notes.widget.common.holding;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A frame animation driven by an offset: while the header is pulled from 0 to its critical
 * distance the frames play from the first to the last one; past it the last frame stays.
 */
public class HoldingDrawable extends Drawable {

    private final Drawable[] frames;
    private int current;
    private int alpha = 255;

    public HoldingDrawable(Drawable[] frames) {
        this.frames = frames;
    }

    public void updateOffset(int offset, int critical, boolean reachUp) {
        if (frames.length == 0) {
            return;
        }
        int index;
        if (reachUp || critical <= 0) {
            index = frames.length - 1;
        } else {
            float progress = Math.max(0f, Math.min(1f, offset / (float) critical));
            // With 5 frames and a critical distance of 200, an offset of 100 gives round(0.5 × 4)
            // = 2, 250 clamps to frame 4, and a negative offset gives frame 0.
            index = Math.round(progress * (frames.length - 1));
        }
        // A redraw is requested only when the frame changes, so repeated offsets within one frame
        // cost nothing.
        if (index != current) {
            current = index;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames.length == 0 || frames[current] == null) {
            return;
        }
        Drawable frame = frames[current];
        // Bounds and alpha are pushed onto the frame at each draw, so a newly chosen frame always
        // matches this drawable.
        frame.setBounds(getBounds());
        frame.setAlpha(alpha);
        frame.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the caller there is no intrinsic size when there are no frames or the first one
        // is null.
        return frames.length > 0 && frames[0] != null ? frames[0].getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.length > 0 && frames[0] != null ? frames[0].getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable frame : frames) {
            if (frame != null) {
                frame.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
