/*
 * Image view that, once given a ratio of height to width, sets its measured height to its measured
 * width times that ratio. While the ratio is the sentinel -1, it measures like a plain ImageView.
 * Setting or resetting the ratio requests a new layout only when the value actually changes.
 */
package com.android.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.notes.utils.LogUtils2;

public class AspectRatioImageView extends ImageView {
    private float aspectRatio = -1;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatioFromSize(final int width, final int height) {
        if (height <= 0 || width <= 0) {
            LogUtils2.logError("AspectRatioImageView", "setAspectRatio: error");
            return;
        }
        // The ratio is height over width: a 1920 by 1080 source gives 1080 / 1920 = 0.5625.
        setAspectRatio((float) height / width);
    }

    public void resetAspectRatio() {
        if (this.aspectRatio != -1) {
            this.aspectRatio = -1;
            requestLayout();
        }
    }


    public void setAspectRatio(final float ratio) {
        if (ratio <= 0) {
            LogUtils2.logError("AspectRatioImageView", "setAspectRatio: ratio error");
            return;
        }
        if (this.aspectRatio != ratio) {
            this.aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Since setAspectRatio rejects values of zero or less, the field is either -1 or positive,
        // and this test catches only the sentinel.
        if (this.aspectRatio <= -1) return;

        int width = getMeasuredWidth();
        if (width <= 0) return;

        // The height spec is not consulted here: a width of 400 with ratio 0.5625 gives 225, with
        // any fraction truncated.
        int height = (int) (width * this.aspectRatio);
        setMeasuredDimension(width, height);
    }
}
