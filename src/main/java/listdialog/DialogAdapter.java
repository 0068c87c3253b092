/*
 * Adapts a list of title-and-summary items to the platform's single-choice row layout. Callers
 * fill the list returned by getItems and pick the checked row with setSelectedIndex. The default
 * index of -1 leaves every row unchecked.
 */
package listdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/** The rows of a single choice list dialog: each item's title, with its summary below when shown. */
public class DialogAdapter extends BaseAdapter {
    private final Context context;
    private final List<DialogItem> items = new ArrayList<>();
    private boolean showSummary;
    private int selectedIndex = -1;

    public DialogAdapter(Context context) {
        this.context = context;
    }

    public List<DialogItem> getItems() {
        // This returns the adapter's own list, so changes to it show here directly. After editing
        // it, callers must call notifyDataSetChanged, since the adapter does not do so itself.
        return items;
    }

    public void setShowSummary(boolean showSummary) {
        this.showSummary = showSummary;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The list is redrawn so the check mark moves to the new row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DialogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the platform single-choice layout, whose root is a CheckedTextView. A
        // recycled row is reused as it is.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        DialogItem item = items.get(position);
        // A title "Large" with summary "Bigger text" shows as "Large\nBigger text". A null
        // summary, or showSummary false, shows the title alone.
        row.setText(showSummary && item.getSummary() != null ? item.getTitle() + "\n" + item.getSummary() : item.getTitle());
        row.setChecked(position == selectedIndex);
        return row;
    }
}
