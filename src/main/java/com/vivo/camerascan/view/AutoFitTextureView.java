package com.vivo.camerascan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        int size = View.MeasureSpec.getSize(i);
        int size2 = View.MeasureSpec.getSize(i2);
        int i3 = this.ratioWidth;
        // While either ratio value is 0 the spec sizes are used as they are. Otherwise one side
        // keeps its spec size and the other grows to keep the ratio, so the view covers the area:
        // 4:3 in 1080x1920 gives 2560x1920.
        if (i3 == 0 || this.ratioHeight == 0) {
            setMeasuredDimension(size, size2);
        } else if (size < size2 * i3 / this.ratioHeight) {
            setMeasuredDimension(i3 * size2 / this.ratioHeight, size2);
        } else {
            setMeasuredDimension(size, this.ratioHeight * size / i3);
        }
    }
}
