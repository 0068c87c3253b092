/*
 * Gives header items of the command grid a whole row and other items one column; positions outside
 * the data list, such as past its end, also take the whole row.
 */
package com.android.notes.widget.ai;

import androidx.recyclerview.widget.GridLayoutManager;

class SpanSizeLookupImpl extends GridLayoutManager.SpanSizeLookup {
    final AICreatePanel panel;
    final int spanCount;

    /**
     * 定义网格总列数
     */
    SpanSizeLookupImpl(AICreatePanel panel, int spanCount) {
        this.panel = panel;
        this.spanCount = spanCount;
    }


    @Override
    public int getSpanSize(int position) {
        if (position < 0 || position >= panel.commandAdapter.getData().size()) {
            return spanCount;
        }
        // 分组项占满整行
        return panel.commandAdapter.getItem(position).isHeader() ?
                spanCount : 1;
    }
}
