/*
 * Supplies a popup list with one plain text row per label, all of the same fixed height, reusing
 * recycled rows when they are text views.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a popup list: one text row per label, each of the given height.
 */
public class LabelsAdapter extends BaseAdapter {
    private final Context context;
    private final String[] labels;
    private final int itemHeight;

    public LabelsAdapter(Context context, String[] labels, int itemHeight) {
        this.context = context;
        // A null array counts as no labels, so getCount returns 0 and getView is never asked for a
        // row.
        this.labels = labels == null ? new String[0] : labels;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // The params are set on every bind, since a new TextView has none. Rows in an AbsListView
        // take AbsListView.LayoutParams: full width, itemHeight tall.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setText(labels[position]);
        return row;
    }
}
