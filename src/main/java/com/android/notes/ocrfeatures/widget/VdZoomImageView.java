package com.android.notes.ocrfeatures.widget;

import android.content.Context;
import android.util.AttributeSet;

import photoview.PhotoView;

/** An image that fits the view and is pinched to zoom, as a photo is. */
public class VdZoomImageView extends PhotoView {

    public VdZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VdZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
