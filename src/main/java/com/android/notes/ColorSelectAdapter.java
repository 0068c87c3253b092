/*
 * Each bind builds a fresh oval drawable from the colour string at that position, so a ring from
 * an earlier selection cannot stay on a recycled cell; setSelectedIndex redraws the grid to move
 * the ring.
 */
package com.android.notes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid of pen colours for the doodle pen style popup. Each cell is a round swatch of one colour of
 * the list ("#RRGGBB"); the selected cell is ringed. A position is an index into the colour list.
 */
public class ColorSelectAdapter extends BaseAdapter {
    private static final int SWATCH_DP = 32;
    private static final int RING_DP = 2;

    private Context context;
    private List<String> colors;
    /**
     * -1 selects no cell, since no position equals it.
     */
    private int selectedIndex = -1;

    public ColorSelectAdapter(Context context, List<String> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors == null ? 0 : colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        ImageView swatch;
        // Only an ImageView is reused; any other view is replaced by a new square swatch.
        if (convertView instanceof ImageView) {
            swatch = (ImageView) convertView;
        } else {
            swatch = new ImageView(context);
            // Dp to pixels: at density 2.0 the swatch is 64 px square and the ring 4 px wide.
            int size = (int) (SWATCH_DP * density);
            swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        circle.setColor(Color.parseColor(colors.get(position)));
        if (position == selectedIndex) {
            circle.setStroke((int) (RING_DP * density), Color.GRAY);
        }
        swatch.setImageDrawable(circle);
        // The view's selected state follows the same index as the ring.
        swatch.setSelected(position == selectedIndex);
        return swatch;
    }
}
