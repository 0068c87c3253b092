/*
 * An image view whose measured size is the parent's offered width and height multiplied by
 * StaticUtils.fontScaleBig, with night-mode handling inherited.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.android.notes.utils.StaticUtils;

public class NotesScaleImageView extends NotesNightImageView {
    public NotesScaleImageView(Context context) {
        super(context);
    }

    public NotesScaleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesScaleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHight = MeasureSpec.getSize(heightMeasureSpec);
        // Rounds to the nearest pixel: 48px at a scale of 1.25 gives 60.5, which becomes 60. The
        // original spec modes are dropped and both sizes are forced to EXACTLY, so an UNSPECIFIED
        // spec with size 0 yields 0.
        sizeWidth = (int) ((sizeWidth) * StaticUtils.fontScaleBig + 0.5F);
        sizeHight = (int) ((sizeHight) * StaticUtils.fontScaleBig + 0.5F);
        super.onMeasure(MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sizeHight, MeasureSpec.EXACTLY));

    }
}
