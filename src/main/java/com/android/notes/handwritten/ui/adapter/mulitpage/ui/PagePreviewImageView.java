/*
 * An ImageView that hands every call to its own PagePreviewLoader, created in each constructor
 * with this view as the target. The show overloads differ only in their defaults: the
 * three-argument form turns both cache and watermark on, and the six-argument form passes an
 * explicit RequireSize to loadWithSize. backgroundCheck, setEnterTimeMs, setNeedCache and
 * setNeedKeepForLast forward to the loader unchanged.
 */
package com.android.notes.handwritten.ui.adapter.mulitpage.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.handwritten.data.bean.HandwrittenNote;

/**
 * 通过 PagePreviewLoader 显示页面预览的 ImageView。
 */
public class PagePreviewImageView extends AppCompatImageView {
    private PagePreviewLoader loader;

    public PagePreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoader();
    }

    public PagePreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLoader();
    }

    /**
     * Both constructors call this, so loader is set before any show or setter can run.
     */
    private void initLoader() {
        loader = new PagePreviewLoader(this);
    }

    public void show(HandwrittenNote.MultiLayerManager layerManager, String path, String cacheKey) {
        // Shorthand for loading with useCache and showWaterMark both true.
        show(layerManager, path, cacheKey, true, true);
    }

    public void show(HandwrittenNote.MultiLayerManager layerManager, String path, String cacheKey, boolean useCache, boolean showWaterMark) {
        loader.load(layerManager, path, cacheKey, useCache, showWaterMark);
    }

    public void show(HandwrittenNote.MultiLayerManager layerManager, String path, String cacheKey, boolean useCache, boolean showWaterMark, OverlayLayer.RequireSize requireSize) {
        loader.loadWithSize(layerManager, path, cacheKey, useCache, showWaterMark, requireSize);
    }

    /**
     * Calls release on the loader; the view itself keeps the same loader afterwards.
     */
    public void backgroundCheck() {
        loader.release();
    }

    public void setEnterTimeMs(long time) {
        loader.setEnterTimeMs(time);
    }

    public void setNeedCache(boolean needCache) {
        loader.setNeedCache(needCache);
    }

    public void setNeedKeepForLast(boolean needKeepForLast) {
        loader.setNeedKeepForLast(needKeepForLast);
    }
}
