/*
 * Keeps the commands in BaseQuickAdapter's data and adds one footer slot after them. Positions
 * below the data size are headers or commands, and the position equal to the data size is the
 * footer. Selection and highlight are stored as adapter positions and show through a cell's
 * selected and activated states when convert binds it. Headers are inflated from their own layout
 * and only get their title.
 */
package com.android.notes.widget.ai;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.notes.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI creation panel's command grid: a header row for each command group, a cell for each
 * command, and a footer row after them. One cell is the selected command, and one may be
 * highlighted.
 */
public class CommandAdapter extends BaseQuickAdapter<CommandAdapter.TagItem, BaseViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private final int headerLayoutId;
    /**
     * There is at most one footer; adding another replaces it.
     */
    private View footerView;
    /**
     * Both positions are adapter positions; -1 means no cell is selected or highlighted.
     */
    private int selectedPosition = -1;
    private int highlightPosition = -1;
    /**
     * Cell width in pixels, applied in convert; 0 keeps the width from the cell layout.
     */
    private int itemWidth;

    /** The adapter shows its own copy of the items; setList swaps what it shows. */
    public CommandAdapter(int layoutResId, int headerLayoutId, List<TagItem> data) {
        super(layoutResId, new ArrayList<>(data));
        this.headerLayoutId = headerLayoutId;
    }

    public void addFooterView(View footer) {
        footerView = footer;
        notifyDataSetChanged();
    }

    public int getItemPosition(TagItem item) {
        return getData().indexOf(item);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Only stores the position; the cell shows it on its next bind, or setItemSelected can
        // mark an already bound cell now.
        selectedPosition = position;
    }

    public void clearSelection() {
        int old = selectedPosition;
        selectedPosition = -1;
        if (old >= 0) {
            // Only the old cell is rebound, where it drops its selected state; with nothing
            // selected, nothing is rebound.
            notifyItemChanged(old);
        }
    }

    public void setHighlightPosition(int position) {
        int old = highlightPosition;
        highlightPosition = position;
        // All rows rebind, since both the old and the new highlighted cells change; setting the
        // same position again rebinds nothing.
        if (old != position) {
            notifyDataSetChanged();
        }
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    /** Marks a bound cell selected or not, without rebinding it. */
    public void setItemSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public void updateItemState(View view, boolean selected) {
        setItemSelected(view, selected);
    }

    @Override
    public int getItemCount() {
        // With five data items and a footer the count is six, and position 5 is the footer.
        return getData().size() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because getItem would be out of range at the footer's position.
        if (position >= getData().size()) {
            return TYPE_FOOTER;
        }
        return getItem(position).isHeader() ? TYPE_HEADER : super.getItemViewType(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A view can have only one parent, so the footer is detached from the one it was last
            // shown in before a new holder wraps it.
            if (footerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            return new BaseViewHolder(footerView);
        }
        if (viewType == TYPE_HEADER) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The footer has no data item, so the super bind, which looks up the item at the position,
        // is skipped for it.
        if (holder.getItemViewType() != TYPE_FOOTER) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, TagItem item) {
        if (item.isHeader()) {
            holder.setText(R.id.command_header_title, item.getTitle());
            return;
        }
        TextView name = holder.getView(R.id.command_name);
        name.setText(item.getName());
        if (itemWidth > 0) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = itemWidth;
            holder.itemView.setLayoutParams(params);
        }
        // Compared as an adapter position: a cell bound at position 3 with selectedPosition 3
        // shows selected, and one at 4 with highlightPosition 4 shows activated; one cell can hold
        // both.
        int position = holder.getAdapterPosition();
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setActivated(position == highlightPosition);
    }

    /** A command group's header, or one command of a group. */
    public static class TagItem {
        private final int cfgId;
        private final String name;
        private final String icon;
        private final String tip;
        private final int type;
        private final String title;
        private final int sort;
        private final boolean header;

        /** A group's header titled with the group's name. */
        public TagItem(int type, String title, int sort, boolean header) {
            // Headers carry cfgId -1, an empty name and no icon or tip.
            this(-1, "", null, null, type, title, sort, header);
        }

        public TagItem(int cfgId, String name, String icon, String tip, int type, String title, int sort, boolean header) {
            this.cfgId = cfgId;
            this.name = name;
            this.icon = icon;
            this.tip = tip;
            this.type = type;
            this.title = title;
            this.sort = sort;
            this.header = header;
        }

        public boolean isHeader() {
            return header;
        }

        public boolean isFullSpan() {
            return header;
        }

        public int getCfgId() {
            return cfgId;
        }

        /**
         * getCfgId, getCmdId and getId all return the same cfgId.
         */
        public int getCmdId() {
            return cfgId;
        }

        public int getId() {
            return cfgId;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getTip() {
            return tip;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }
    }
}
