/*
 * Binds a list of MenuItemInfo to grid cells built in code, each a vertical LinearLayout with the
 * icon above the title. Whether a cell can be clicked is decided at bind time from the adapter's
 * editable flag and the item's own enabled state, so setEditable asks for every cell to be
 * rebound. Clicks report the holder's current adapter position to the one listener that was set.
 */
package popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import menu.MenuAdapter;
import menu.MenuItemInfo;

/**
 * The editor's insert menu as a grid: each cell shows its icon over its title. A cell that is
 * not enabled, or any cell while the menu is read-only, cannot be picked.
 */
public class PopupMenuAdapter extends RecyclerView.Adapter<PopupMenuAdapter.ItemHolder> implements MenuAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<MenuItemInfo> items;
    private OnItemClickListener listener;
    private boolean editable = true;

    public PopupMenuAdapter(Context context, List<MenuItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Every cell's enabled look and click listener depend on this flag, so all cells must be
        // bound again.
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(context);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        cell.addView(icon);
        cell.addView(title);
        return new ItemHolder(cell, icon, title);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        MenuItemInfo item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitleRes());
        // Both conditions must hold; for example, an enabled item in a read-only menu is dimmed
        // and gets no listener.
        boolean enabled = editable && item.isEnabled();
        holder.itemView.setEnabled(enabled);
        // Disabled cells are drawn at 30% opacity.
        holder.itemView.setAlpha(enabled ? 1.0f : 0.3f);
        // The position is read at click time rather than captured at bind time, so a cell reports
        // its current index after items move; with no listener set, no cell can be clicked.
        holder.itemView.setOnClickListener(enabled && listener != null
                ? v -> listener.onItemClick(v, holder.getAdapterPosition()) : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ItemHolder(View itemView, ImageView icon, TextView title) {
            super(itemView);
            this.icon = icon;
            this.title = title;
        }
    }
}
