/*
 * Adapts an array of string resource ids to popup list rows, using each id both as the shown text
 * and as the row id. Rows are recycled through a holder that keeps the title view and the layout's
 * original padding, so the first and last rows can get extra vertical spacing while middle rows
 * get their inflated padding back.
 */
package com.android.notes.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.StaticUtils;

public class PopupItemAdapter2 extends BaseAdapter {
    private Context context;
    private int[] items;
    private LayoutInflater inflater;

    public PopupItemAdapter2(Context context, int[] items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        // Returns the resource id itself, so row ids are unique only when the array holds no
        // duplicates.
        return items == null ? 0 : items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_popupwindow_item, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.tv_title);
            // Captured once at inflation, because later setPadding calls on a recycled view
            // overwrite the layout's own padding.
            holder.defaultPadding = new int[] {convertView.getPaddingLeft(), convertView.getPaddingTop(),
                    convertView.getPaddingRight(), convertView.getPaddingBottom()};
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items[position]);
        int start = StaticUtils.dipToPx(context, 16);

        // With three items, row 0 gets 24dp top and 12dp bottom, row 2 gets 16dp top and 20dp
        // bottom, and row 1 is restored to the inflated padding; a single item takes the first-row
        // branch.
        if (position == 0) {
            convertView.setPadding(start, StaticUtils.dipToPx(context, 24), start, StaticUtils.dipToPx(context, 12));
        } else if (position == items.length - 1) {
            convertView.setPadding(start, StaticUtils.dipToPx(context, 16), start, StaticUtils.dipToPx(context, 20));
        } else {
            convertView.setPadding(holder.defaultPadding[0], holder.defaultPadding[1],
                    holder.defaultPadding[2], holder.defaultPadding[3]);
        }

        return convertView;
    }

    class ViewHolder {
        private TextView titleView;
        private int[] defaultPadding;
    }
}
