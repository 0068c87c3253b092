/*
 * Sizes a TextureView to a fixed width-to-height ratio. With no ratio set, it takes the size the
 * parent offers. Otherwise it keeps the offered height when the offered width is too narrow for
 * the ratio, and keeps the width in the other case.
 */
package com.vivo.camerascan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    /**
     * Ratio terms, not pixels. If either one is 0, the view measures to the size it is offered.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int aspectWidth = this.ratioWidth;
        if (aspectWidth == 0 || this.ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * aspectWidth / this.ratioHeight) {
            setMeasuredDimension(aspectWidth * height / this.ratioHeight, height);
        } else {
            setMeasuredDimension(width, this.ratioHeight * width / aspectWidth);
        }
    }
}
