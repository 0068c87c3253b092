/*
 * Gives each grid position its column span: an item marked full-span, or any position outside the
 * adapter's data, takes all spanCount columns; every other item takes one.
 */
package com.android.notes.widget.ai;

import androidx.recyclerview.widget.GridLayoutManager;

class SpanLookup extends GridLayoutManager.SpanSizeLookup {

    final int spanCount;
    final AIPadCreatePanel panel;

    SpanLookup(AIPadCreatePanel panel, int spanCount) {
        this.panel = panel;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return position >= 0 && position < panel.commandAdapter.getData().size()
                ? panel.commandAdapter.getItem(position).isFullSpan() ? spanCount : 1
                : spanCount;
    }
}
