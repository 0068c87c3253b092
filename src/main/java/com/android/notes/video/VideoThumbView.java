/*
 * Round image view for video thumbnails that dims the whole picture by painting a translucent
 * black over it after the parent's overlay is drawn.
 */
package com.android.notes.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.android.notes.setting.RoundImageView;

public class VideoThumbView extends RoundImageView {

    public VideoThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        // #4D000000 is black at alpha 0x4D, 77 of 255, roughly 30 percent opacity.
        canvas.drawColor(Color.parseColor("#4D000000"));
    }
}
