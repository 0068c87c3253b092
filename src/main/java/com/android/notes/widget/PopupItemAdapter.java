/*
 * Lists plain strings for a popup menu, one title per row, with extra padding above the first row
 * and below the last. A null list is treated as empty by getCount and getItem, so getView is not
 * reached for it. Rows are recycled through a holder kept in the view's tag.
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

import java.util.List;

public class PopupItemAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    private LayoutInflater inflater;

    public PopupItemAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_popupwindow_item, null);
            holder = new PopupViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        } else {
            holder = (PopupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(items.get(position));

        // Padding is set on every bind because a recycled row may carry another position's
        // padding. Sides are always 16dp; vertical padding is 24/12 for the first row, 12/24 for
        // the last and 16/16 between.
        int right = StaticUtils.dipToPx(context, 16);
        // With a single item, position 0 is both first and last and this branch wins, giving 24dp
        // top and 12dp bottom.
        if (position == 0) {//first item
            convertView.setPadding(right, StaticUtils.dipToPx(context, 24),
                    right, StaticUtils.dipToPx(context, 12));
        } else if (position == items.size() - 1) {//last item
            convertView.setPadding(right, StaticUtils.dipToPx(context, 12),
                    right, StaticUtils.dipToPx(context, 24));
        } else {//Middle item
            convertView.setPadding(right, StaticUtils.dipToPx(context, 16),
                    right, StaticUtils.dipToPx(context, 16));
        }

        return convertView;
    }

    class PopupViewHolder {
        private TextView titleView;
    }
}
