package com.android.notes.handwritten.ui.adapter;

import android.view.View;

import com.android.notes.handwritten.data.bean.PageItem;

/** Told when a row of the page preview is tapped. */
public interface PreviewItemClickListener {
    void onPreviewItemClick(View view, int position, PageItem item);
}
