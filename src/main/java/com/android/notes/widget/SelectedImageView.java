/*
 * Image view that paints a translucent blue tint over its image while its selected flag is set.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * SelectedImageView: adds a tint when the image is selected
 *
 */
public class SelectedImageView extends ImageView {

    public SelectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean selected = false;

    public void setImageSeleted(boolean seleted) {
        this.selected = seleted;
        // Redraws at once so the tint change is visible.
        invalidate();
    }

    public boolean getImageSeleted() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            // Drawn after super.onDraw so the tint covers the image; the top byte 0x32 is its
            // alpha, 50 of 255.
            canvas.drawColor(0x322999F9);
        }
    }
}
