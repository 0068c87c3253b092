/*
 * A zoomable VdZoomImageView that owns a PagePreviewLoader targeting itself. Its single entry
 * point, showWatermark, loads with caching always on and leaves the watermark flag to the caller.
 */
package com.android.notes.handwritten.ui.adapter.mulitpage.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.ocrfeatures.widget.VdZoomImageView;

/**
 * 分页预览 + 缩放显示 ImageView。
 */
public class ZoomPagePreviewImageview extends VdZoomImageView {
    private PagePreviewLoader loader;

    public ZoomPagePreviewImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoader();
    }

    public ZoomPagePreviewImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLoader();
    }

    /**
     * Both constructors call this, so loader exists before showWatermark is used.
     */
    private void initLoader() {
        loader = new PagePreviewLoader(this);
    }

    public void showWatermark(HandwrittenNote.MultiLayerManager layerManager, String path, String cacheKey, boolean showWaterMark) {
        loader.load(layerManager, path, cacheKey, true, showWaterMark);
    }
}
