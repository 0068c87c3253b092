/*
 * Lists the selectable pages as SelectItem rows. It only shows state: a tap or a check-box click
 * is passed to the listener with the row position and the wanted state, and nothing is changed
 * here. The caller then hands back the whole list through setItems or updateSelectState, and each
 * of these rebinds every row.
 */
package com.android.notes.handwritten.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the share/export picker: each page item (type 0) shows the page image with a check
 * box, the trailing item (type 1) is an empty footer. Taps go to the selection listener, which
 * changes the view model; the new state comes back through setItems or updateSelectState.
 */
public class HandwrittenSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PAGE = 0;

    public interface OnSelectionChangedListener {
        /**
         * Sent by the check box, with the state the click has already set on it.
         */
        void onItemChecked(int position, boolean checked);

        /**
         * Sent by a tap on the row, with the opposite of the item's selection when it was bound.
         */
        void onItemSelected(int position, boolean checked);

        void onSelectAllClick(int position, boolean checked);
    }

    private final Context context;
    private List<SelectItem> data = new ArrayList<>();
    private OnSelectionChangedListener listener;
    private String noteGuid;
    private HandwrittenNote.MultiLayerManager layerManager;
    private int orientation = HandwrittenNote.ORIENTATION_VERTICAL;
    private int cacheMode;

    public HandwrittenSelectAdapter(Context context) {
        this.context = context;
    }

    public List<SelectItem> getData() {
        return data;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public void setNoteInfo(String guid, HandwrittenNote.MultiLayerManager layerManager) {
        this.noteGuid = guid;
        this.layerManager = layerManager;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCacheMode(int cacheMode, Object cache) {
        this.cacheMode = cacheMode;
    }

    public void setItems(List<SelectItem> items) {
        // A null list turns into an empty one, so getItemCount and getItemViewType never meet
        // null. The caller's list is kept as it is, not copied.
        data = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void updateSelectState(List<SelectItem> items, boolean allSelected) {
        // A null list keeps the current rows but still redraws all of them.
        if (items != null) {
            data = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every type other than TYPE_PAGE gets the footer layout in onCreateViewHolder.
        return data.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_PAGE) {
            return new PageHolder(inflater.inflate(R.layout.handwritten_share_picture_item, parent, false));
        }
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.handwritten_recycleview_foot_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind.
        if (!(holder instanceof PageHolder)) {
            return;
        }
        PageHolder pageHolder = (PageHolder) holder;
        SelectItem item = data.get(position);
        Object path = item.getData();
        // The file is decoded again on every bind, on the calling thread. If the data is not a
        // String the image is cleared, and if the file cannot be decoded decodeFile gives null.
        pageHolder.image.setImageBitmap(path instanceof String ? BitmapFactory.decodeFile((String) path) : null);
        pageHolder.checkBox.setChecked(item.isSelected());
        pageHolder.checkBox.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, so it is still right after rows
                // have moved. If the row has already been removed it is RecyclerView.NO_POSITION
                // (-1).
                listener.onItemChecked(holder.getAdapterPosition(), pageHolder.checkBox.isChecked());
            }
        });
        pageHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The item is the one captured at bind time, so its selection is the value shown
                // until the next rebind.
                listener.onItemSelected(holder.getAdapterPosition(), !item.isSelected());
            }
        });
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox checkBox;

        PageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }
}
