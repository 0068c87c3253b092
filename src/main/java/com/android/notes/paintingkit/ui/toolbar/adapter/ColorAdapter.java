/*
 * Feeds the grid palette. getView sizes each swatch as an equal share of the parent's width, works
 * out the swatch's row and column, rounds only the corners that fall on the grid's outer corners,
 * and marks the swatch at selectedPosition.
 */
package com.android.notes.paintingkit.ui.toolbar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.notes.paintingkit.ui.toolbar.GridColorSelectItemView;

/**
 * The colours of the grid palette, one square swatch each, columns to a row; the grid's four
 * corner swatches are rounded and the selected one carries a ring.
 */
public class ColorAdapter extends BaseAdapter {
    private static final float CORNER_DP = 8f;

    private final Context context;
    private final int[] colors;
    private final int columns;
    private int selectedPosition = -1;

    public ColorAdapter(Context context, int[] colors, int columns) {
        this.context = context;
        // The array is cloned, so later changes to the caller's array do not show here; columns is
        // at least 1 so the divisions below never divide by zero.
        this.colors = colors.clone();
        this.columns = Math.max(columns, 1);
    }

    /**
     * -1 selects nothing; every swatch is redrawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Integer getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridColorSelectItemView item = convertView instanceof GridColorSelectItemView
                ? (GridColorSelectItemView) convertView : new GridColorSelectItemView(context, null);
        // Before layout the parent's width is 0, so the swatch falls back to WRAP_CONTENT.
        int size = parent.getWidth() > 0 ? parent.getWidth() / columns : AbsListView.LayoutParams.WRAP_CONTENT;
        item.setLayoutParams(new AbsListView.LayoutParams(size, size));
        float corner = CORNER_DP * context.getResources().getDisplayMetrics().density;
        // Rows rounded up: ten colours in four columns gives three rows. Position 8 is then row 2,
        // column 0, so only its last-row, first-column corner is rounded.
        int rows = (colors.length + columns - 1) / columns;
        int row = position / columns;
        int column = position % columns;
        boolean first = row == 0;
        boolean last = row == rows - 1;
        // The four values are for the first row's first column, the first row's last column, the
        // last row's last column and the last row's first column.
        item.setRadius(first && column == 0 ? corner : 0, first && column == columns - 1 ? corner : 0,
                last && column == columns - 1 ? corner : 0, last && column == 0 ? corner : 0);
        item.setColor(colors[position]);
        item.setItemSelect(position == selectedPosition);
        return item;
    }
}
