/*
 * Feeds a list of favorite pens into a RecyclerView, tracking one selected position and a shared
 * edit mode. It notifies rows with integer payloads, so only the changed aspect is rebound. Two
 * SparseArrays remember, per position, whether the row last showed edit mode and whether it showed
 * selection. The update methods read them to choose between animating and snapping, then store the
 * new state. Outside edit mode a tap reports the pen through OnClickCallback, and in edit mode a
 * tap asks for removal. The list itself only shrinks when remove is called, which also shifts the
 * selection.
 */
package com.vivo.penengine.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FastClickUtils;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;

import java.util.ArrayList;
import java.util.List;

public class BrushFavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These payload ids are passed to the notify calls, and the partial onBindViewHolder runs only
     * the matching update for each one.
     */
    private static final int PAYLOAD_EDIT_MODE = 1;
    private static final int PAYLOAD_SELECTION = 2;
    private static final int PAYLOAD_NIGHT_MODE = 3;

    private final ArrayList<Pen> mList = new ArrayList<>();
    /**
     * Index of the selected pen in mList, or -1 when no pen is selected.
     */
    private int mSelPos = -1;
    private OnClickCallback mCallback;
    /**
     * Per position, whether the row last rendered edit mode. A missing entry counts as false.
     */
    @SuppressLint("UseSparseArrays")
    private final SparseArray<Boolean> mLastEditArray = new SparseArray<>();
    private final Context mContext;
    /**
     * Per position, whether the row last rendered as selected. updateSelection reads it to decide
     * between animating and setting the color directly.
     */
    @SuppressLint("UseSparseArrays")
    private final SparseArray<Boolean> mCheckedArray = new SparseArray<>();
    // 是否处于编辑状态
    private boolean mIsEdit;
    // 是否处于深色模式
    private boolean mIsNightMode;

    public BrushFavoritesAdapter(List<Pen> list, Context context) {
        super();
        // Copies the elements into the adapter's own list. The Pen objects themselves are shared
        // with the caller.
        mList.addAll(list);
        mContext = context;
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
    }

    private void bindViewHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof BrushFavoritesViewHolder) {
            BrushFavoritesViewHolder brushFavoritesViewHolder = (BrushFavoritesViewHolder) holder;
            // Listeners are attached once per holder at creation. They read the layout position at
            // click time, so they follow the row after removals and rebinding.
            brushFavoritesViewHolder.removeView.setOnClickListener(view -> {
                // A click that FastClickUtils reports as too fast for 250 is dropped.
                if (FastClickUtils.isFastClick(250)) {
                    return;
                }
                removeOnAdapter(holder.getLayoutPosition());
            });
            brushFavoritesViewHolder.penTypeRootLayout.setOnClickListener(view -> {
                if (FastClickUtils.isFastClick(250)) {
                    return;
                }
                if (!mIsEdit) {
                    int pos = brushFavoritesViewHolder.getLayoutPosition();
                    if (mCallback != null && pos >= 0 && pos < mList.size()) {
                        mCallback.onItemChildClick(this, view, pos, mList.get(pos));
                    }
                } else {
                    // 编辑状态，当点击笔 布局时，需要删除笔
                    removeOnAdapter(holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Only reports the request through onRemove and a VCode event, and mList stays unchanged until
     * remove is called. Negative or out-of-range positions and null pens are ignored.
     */
    private void removeOnAdapter(int pos) {
        if (pos < 0) {
            return;
        }
        if (pos >= mList.size()) {
            return;
        }
        Pen pen = mList.get(pos);
        if (pen != null) {
            if (mCallback != null) {
                mCallback.onRemove(pen, pos);
            }
            VCodeUtils.brushFavoritesOperationVCodeEvent("2", "2",
                    VCodeConfig.getPenTypeForVCode(pen.getPenType()), mContext);
        }
    }

    /**
     * An unselected row gets a description and a click action labelled with the select string. The
     * selected row gets its own description and no click action.
     */
    private void updateAccessibility(View view, @NonNull Pen pen, boolean checked) {
        String penName = AccessibilityUtil.getPenNameByPenType(mContext, pen.getPenType());
        view.setContentDescription(
                checked ? mContext.getString(R.string.selected_pen, penName) :
                        mContext.getString(R.string.unselected_pen, penName));
        if (!checked) {
            AccessibilityUtil.replaceClickAction(view, mContext.getString(R.string.select));
        } else {
            AccessibilityUtil.removeClickAction(view);
        }
    }

    private void updateEditMode(BrushFavoritesViewHolder holder, int pos) {
        // The previous state defaults to false, so a row not seen before animates the button in
        // while edit mode is on.
        boolean isLastEdit = mLastEditArray.get(pos, false);
        if (mIsEdit) {
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(holder.removeView,
                    1061020, false, false,
                    false, -1, Color.RED, true,
                    DisplayUtil.sp2px(mContext, 15),
                    mIsNightMode ? R.drawable.ic_remove_pen_night :
                            R.drawable.ic_remove_pen);
            holder.animateRemoveView(true, isLastEdit);
        } else {
            holder.animateRemoveView(false, isLastEdit);
        }
        // Stored after the animation call, so the next payload compares against this state.
        mLastEditArray.put(pos, mIsEdit);
    }

    private void updateNightMode(BrushFavoritesViewHolder holder, int pos) {
        Pen pen = mList.get(pos);
        if (pen == null) {
            return;
        }
        holder.setPen(pen, mContext, mIsNightMode);
        if (mIsEdit) {
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(holder.removeView,
                    1061020, false, false,
                    false, -1, Color.RED, true,
                    DisplayUtil.sp2px(mContext, 15),
                    mIsNightMode ? R.drawable.ic_remove_pen_night :
                            R.drawable.ic_remove_pen);
        }
        // mCheckedArray already holds this row's state, so the background switches to the new
        // theme color without animating.
        updateSelection(holder, pos);
    }

    /**
     * 在列表删除item时，更新mSelPos和mCheckedArray
     */
    private void updateSelPosOnListRemove(int pos) {
        // Example: with mSelPos 3, removing position 1 marks 3 unchecked, moves mSelPos to 2 and
        // marks 2 checked, so the shifted row keeps its look without replaying the animation.
        // Removing the selected row clears every mark, and removing a later row changes nothing.
        if (mSelPos != -1) {
            if (pos == mSelPos) {
                // 删除的item是选中的，将选中的pos位置清空
                mCheckedArray.clear();
                mSelPos = -1;
            } else if (pos < mSelPos) {
                mCheckedArray.put(mSelPos, false);
                mSelPos--;
                mCheckedArray.put(mSelPos, true);
            }
        } else {
            mCheckedArray.clear();
        }
    }

    /**
     * The previous state is replaced before animating, so a repeated call with the same state
     * applies the color directly.
     */
    private void updateSelection(BrushFavoritesViewHolder holder, int pos) {
        int checkedColor = mIsNightMode ?
                mContext.getColor(R.color.item_brush_favorites_pen_selected_background_night) :
                mContext.getColor(R.color.item_brush_favorites_pen_selected_background);
        int unCheckedColor = mIsNightMode ? mContext.getColor(
                R.color.item_brush_favorites_pen_unselected_background_night) :
                mContext.getColor(R.color.item_brush_favorites_pen_unselected_background);

        boolean isChecked = mSelPos == pos;
        boolean isLastSelected = mCheckedArray.get(pos, false);
        mCheckedArray.put(pos, isChecked);

        holder.animateBackground(checkedColor, unCheckedColor, isChecked, isLastSelected);
        Pen pen = mList.get(pos);
        if (pen != null) {
            updateAccessibility(holder.penTypeRootLayout, pen, isChecked);
        }
    }

    public boolean getIsEdit() {
        return mIsEdit;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.item_brush_favorites_pop_window, parent, false);
        BrushFavoritesViewHolder holder = new BrushFavoritesViewHolder(root);
        bindViewHolder(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise each Integer id, including ids that
        // RecyclerView merged together, runs its update in order, and other objects are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            BrushFavoritesViewHolder viewHolder = ((BrushFavoritesViewHolder) holder);
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    int id = (int) payload;
                    switch (id) {
                        case PAYLOAD_EDIT_MODE: {
                            updateEditMode(viewHolder, position);
                            break;
                        }
                        case PAYLOAD_NIGHT_MODE: {
                            updateNightMode(viewHolder, position);
                            break;
                        }
                        case PAYLOAD_SELECTION: {
                            updateSelection(viewHolder, position);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Stale positions and null pens leave the holder as it was.
        if (position >= mList.size() || position < 0) {
            return;
        }
        BrushFavoritesViewHolder viewHolder = ((BrushFavoritesViewHolder) holder);
        Pen pen = mList.get(position);
        if (pen == null) {
            return;
        }
        // Images are set first, then the remove button, then the selection colors and
        // accessibility.
        viewHolder.setPen(pen, mContext, mIsNightMode);
        updateEditMode(viewHolder, position); // 对删除按钮进行处理
        updateSelection(viewHolder, position); // 笔的选中与非选中状态进行处理

    }

    public void remove(int pos) {
        if (pos >= 0 && pos < mList.size()) {
            mList.remove(pos);
            // The list removal comes first so the selection shift and notifyItemRemoved both refer
            // to the new list contents.
            updateSelPosOnListRemove(pos);
            notifyItemRemoved(pos);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setIsEdit(boolean isEdit, boolean isEditByLongClick) {
        mIsEdit = isEdit;
        if (isEditByLongClick) {
            mLastEditArray.clear();
        }
        // Partial notifications keep the pen images and rerun only updateEditMode.
        notifyItemRangeChanged(0, mList.size(), PAYLOAD_EDIT_MODE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setIsNightMode(boolean isNightMode) {
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        notifyItemRangeChanged(0, mList.size(), PAYLOAD_NIGHT_MODE);
    }

    public void setOnClickCallback(OnClickCallback callback) {
        mCallback = callback;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectPenFromVivoToolPicker(Pen pen) {
        int index = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (Pen.isEqual(pen, mList.get(i))) {
                index = i;
                break;
            }
        }
        setSelPos(index);
    }

    public void setSelPos(int pos) {
        int lastChecked = mSelPos;
        // Only the old row and the new row get a selection payload. Values of -1 and other
        // out-of-range values are skipped.
        if (lastChecked == pos) {
            return;
        }
        mSelPos = pos;
        if (lastChecked >= 0 && lastChecked < mList.size()) {
            notifyItemChanged(lastChecked, PAYLOAD_SELECTION);
        }
        if (mSelPos >= 0 && mSelPos < mList.size()) {
            notifyItemChanged(mSelPos, PAYLOAD_SELECTION);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateList(List<Pen> penList) {
        mList.clear();
        mList.addAll(penList);
        notifyDataSetChanged();
    }

    /**
     * onItemChildClick fires for a tap outside edit mode, and onRemove fires when a row asks to be
     * removed.
     */
    public interface OnClickCallback {

        void onItemChildClick(BrushFavoritesAdapter adapter, View view, int position, Pen pen);

        void onRemove(Pen pen, int pos);
    }

    /**
     * Adds nothing to the base holder. bindViewHolder and the bind methods check for this type
     * with instanceof or cast to it.
     */
    public static class BrushFavoritesViewHolder extends BaseBrushFavoritesPenViewHolder {

        public BrushFavoritesViewHolder(View itemView) {
            super(itemView);
        }
    }
}
