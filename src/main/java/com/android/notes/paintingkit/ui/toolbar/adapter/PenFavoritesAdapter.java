/*
 * Adapts the favourite pens to a RecyclerView. It keeps its own copy of the pens and marks the one
 * matching curPen. The editing flag turns a tap from select into delete and hides the selection
 * mark, animEnabled picks item-level notifications over a full refresh, and removed records a
 * deletion since the last setPenList.
 */
package com.android.notes.paintingkit.ui.toolbar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.toolbar.PenFavoritesSideItemView;
import com.android.notes.paintingkit.utils.PenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite pens of the side view, newest first, the current pen's marked. A tap picks a pen;
 * a long press starts editing, in which a tap deletes. The side view's collapsed form shows one
 * pen: the current one if it is a favourite, else the first.
 */
public class PenFavoritesAdapter extends RecyclerView.Adapter<PenFavoritesAdapter.Holder> {

    /** Hears the taps on the favourites. */
    public interface AdapterListener {
        void onItemSelected(PenData pen);

        void onItemLongPressed(PenData pen);

        void onItemDeleted(PenData pen);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final PenFavoritesSideItemView item;

        Holder(PenFavoritesSideItemView item) {
            super(item);
            this.item = item;
        }
    }

    private final Context context;
    /**
     * getPenList returns this live list; changing it directly skips the notify calls.
     */
    private final List<PenData> penList = new ArrayList<>();
    private PenData curPen;
    private AdapterListener adapterListener;
    private boolean editing;
    private boolean animEnabled = true;
    private boolean removed;

    public PenFavoritesAdapter(Context context) {
        this.context = context;
    }

    public void setAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    /**
     * Redraws every row to move the mark.
     */
    public void setCurPen(PenData pen) {
        curPen = pen;
        notifyDataSetChanged();
    }

    public List<PenData> getPenList() {
        return penList;
    }

    /**
     * A null list empties the adapter; the removed flag is reset.
     */
    public void setPenList(List<PenData> pens) {
        penList.clear();
        if (pens != null) {
            penList.addAll(pens);
        }
        removed = false;
        notifyDataSetChanged();
    }

    /** Adds the pen at the top, or takes it out; animated unless animations are off. */
    public void updatePen(PenData pen, boolean isAdd) {
        if (isAdd) {
            penList.add(0, pen);
            if (animEnabled) {
                notifyItemInserted(0);
            } else {
                notifyDataSetChanged();
            }
            return;
        }
        // Only the first pen that isSamePen matches is taken out; with no match, nothing changes
        // and removed keeps its value.
        for (int i = 0; i < penList.size(); i++) {
            if (PenUtils.isSamePen(penList.get(i), pen)) {
                penList.remove(i);
                removed = true;
                if (animEnabled) {
                    notifyItemRemoved(i);
                } else {
                    notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /** Whether a pen was taken out since the list was last set. */
    public boolean hasRemoved() {
        return removed;
    }

    public void setAnimEnabled(boolean enabled) {
        animEnabled = enabled;
    }

    /**
     * Only an actual change rebinds the rows, which shows or hides the delete icon and the mark.
     */
    public void setEditing(boolean editing) {
        if (this.editing != editing) {
            this.editing = editing;
            notifyItemRangeChanged(0, penList.size());
        }
    }

    /**
     * True when any pen in the list matches curPen.
     */
    public boolean isScalePenSelected() {
        for (PenData pen : penList) {
            if (PenUtils.isSamePen(pen, curPen)) {
                return true;
            }
        }
        return false;
    }

    /** The pen the collapsed side view shows. */
    public PenData getScalePen() {
        for (PenData pen : penList) {
            if (PenUtils.isSamePen(pen, curPen)) {
                return pen;
            }
        }
        // For example, with pens A and B and curPen B, the result is B; if curPen is in neither,
        // it is A; with no pens it is null.
        return penList.isEmpty() ? null : penList.get(0);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PenFavoritesSideItemView item = new PenFavoritesSideItemView(context, null);
        // The row height comes from a dimension resource, rounded to whole pixels.
        int height = Math.round(context.getResources().getDimension(R.dimen.paintingkit_favorites_side_view_item_height));
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new Holder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PenData pen = penList.get(position);
        holder.item.setPenData(pen);
        // The mark is hidden while editing.
        holder.item.setPenSelected(!editing && PenUtils.isSamePen(pen, curPen));
        holder.item.setDeleteIconVisible(editing, animEnabled);
        // The position is read when the click happens, so rows shifted by inserts or removals
        // still map to the right pen.
        holder.item.setOnClickListener(v -> onItemClick(holder));
        holder.item.setOnLongClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (adapterListener != null && at != RecyclerView.NO_POSITION) {
                adapterListener.onItemLongPressed(penList.get(at));
            }
            // A long press is always consumed, even with no listener.
            return true;
        });
    }

    private void onItemClick(Holder holder) {
        int at = holder.getBindingAdapterPosition();
        // Clicks on a row with no settled position, or with no listener set, are ignored.
        if (at == RecyclerView.NO_POSITION || adapterListener == null) {
            return;
        }
        PenData pen = penList.get(at);
        if (editing) {
            adapterListener.onItemDeleted(pen);
        } else {
            adapterListener.onItemSelected(pen);
        }
    }

    @Override
    public int getItemCount() {
        return penList.size();
    }
}
