package com.android.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of the due-alarm list: each item is a map with "note_content" (the title, or the body when
 * there is none) and "note_date".
 */
public class AlarmAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List items;

    /** Rows are opened through the list's item click listener; the screen's click listener is not needed here. */
    public AlarmAdapter(Context context, View.OnClickListener clickListener, LayoutInflater inflater, List items) {
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm_item, parent, false);
        }
        Map item = (Map) items.get(position);
        TextView contentView = (TextView) convertView.findViewById(R.id.alarm_item_content);
        TextView dateView = (TextView) convertView.findViewById(R.id.alarm_item_date);
        Object content = item.get("note_content");
        Object date = item.get("note_date");
        contentView.setText(content == null ? "" : content.toString());
        dateView.setText(date == null ? "" : date.toString());
        return convertView;
    }
}
