/*
 * Shows the user's favorite pens as a RecyclerView list, followed by one trailing item that
 * switches the list into and out of edit mode. The backing list always holds the pens first and
 * the single shared EditBean last, so every index below size minus one is a pen. Row clicks are
 * passed to an OnClickCallback, which either selects a pen or, in edit mode, asks for the pen to
 * be removed. The adapter only changes its own list through addOrDeletePen, remove and
 * updatePenList. Selection, edit-mode, night-mode and theme changes are sent as integer payloads
 * so rows update in place. Per-position "previous state" arrays tell each rebind whether to
 * animate a change or just apply it.
 */
package com.vivo.penengine.common.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.AnimationUtils;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FastClickUtils;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.ThemeColorUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The two view types are decided by the runtime class of each list element, not by a stored type
 * field.
 */
public class SideBrushFavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Partial-bind codes handled in the payload overload of onBindViewHolder; PAYLOAD_THEME_COLOR
     * only affects the trailing edit item.
     */
    private static final int PAYLOAD_EDIT_MODE = 1;
    private static final int PAYLOAD_SELECTION = 2;
    private static final int PAYLOAD_NIGHT_MODE = 3;
    private static final int PAYLOAD_THEME_COLOR = 4;
    public static final int TYPE_PEN = 1;
    public static final int TYPE_EDIT = 2;

    private final Context mContext;

    // Pen与EditBean混合了两种类型的数据
    private final List<Object> mAllList = new ArrayList<>();
    /**
     * One instance is appended after the pens on every list rebuild, and its isEdit flag is the
     * edit-mode state for the whole adapter.
     */
    private final EditBean mEditBean = new EditBean();

    /**
     * Index of the selected pen in mAllList, or -1 when no pen is selected; it must stay below
     * mAllList.size() - 1.
     */
    private int mSelPos = -1;

    /**
     * Position to selected-at-last-bind, read by updateSelection so the background animates only
     * when the selection at that position actually changes.
     */
    @SuppressLint("UseSparseArrays")
    private final SparseArray<Boolean> mCheckedArray = new SparseArray<>();
    /**
     * Position to edit-mode-at-last-bind for pen rows, so the remove button animates only on a
     * real transition; positions not yet stored count as false.
     */
    @SuppressLint("UseSparseArrays")
    private final SparseArray<Boolean> mLastEditArray = new SparseArray<>();

    // PenEditViewHolder上次绑定时是否为编辑模式
    private boolean mLastEditViewHolderIsEdit = false;

    private boolean mIsNightMode;
    private OnClickCallback mCallback;
    /**
     * Tint for the finish button, set from ThemeColorUtil and later by setThemeColor.
     */
    private int mThemeMainColor;

    /**
     * The given pens are copied into mAllList, so later changes to the caller's list are not seen;
     * the night-mode flag is read once here and afterwards changes only through setIsNightMode.
     */
    public SideBrushFavoritesAdapter(List<Pen> list, Context context) {
        super();
        mAllList.addAll(list);
        mAllList.add(mEditBean);
        mContext = context;
        mIsNightMode = VivoNightModeUtils.isNightMode(context);
        initThemeColor();
    }

    /**
     * Any element that is not a Pen, which in practice is the trailing EditBean, maps to
     * TYPE_EDIT.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mAllList.get(position);
        if (item instanceof Pen) {
            return TYPE_PEN;
        }
        return TYPE_EDIT;
    }

    /**
     * Click listeners are attached once when a holder is created, not on every bind, so they read
     * the holder's position when the click happens.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (TYPE_PEN == viewType) {
            PenViewHolder viewHolder = new PenViewHolder(LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.item_brush_favorites, viewGroup, false));
            bindViewHolder(viewHolder);
            return viewHolder;
        }
        PenEditViewHolder viewHolder = new PenEditViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_brush_favorites_edit, viewGroup, false));
        bindViewHolder(viewHolder);
        return viewHolder;
    }

    /**
     * Wires click handling only; data binding happens in onBindViewHolder.
     */
    private void bindViewHolder(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof PenViewHolder) {
            PenViewHolder penViewHolder = (PenViewHolder) holder;
            penViewHolder.removeView.setOnClickListener(v -> {
                if (FastClickUtils.isFastClick(250L)) {
                    return;
                }
                // Presses within 250 ms of the last one are ignored; the remove button always
                // sends a removal request, even outside edit mode.
                removeOnAdapter(penViewHolder.getLayoutPosition());
            });
            penViewHolder.penTypeRootLayout.setOnClickListener(v -> {
                if (FastClickUtils.isFastClick(250L)) {
                    return;
                }
                // Outside edit mode a tap selects, but only for pen positions: the bound check
                // excludes -1 (holder not laid out) and the trailing edit item.
                if (!getIsEdit()) {
                    int pos = penViewHolder.getLayoutPosition();
                    if (null != mCallback && pos >= 0 && pos < mAllList.size() - 1) {
                        mCallback.onItemChildClick(this, v, pos, (Pen) mAllList.get(pos));
                    }
                } else {
                    removeOnAdapter(penViewHolder.getLayoutPosition());
                }
            });
        } else if (holder instanceof PenEditViewHolder) {
            PenEditViewHolder penEditViewHolder = (PenEditViewHolder) holder;
            penEditViewHolder.brushEditImageView.setOnClickListener(v -> {
                if (FastClickUtils.isFastClick(250L)) {
                    return;
                }
                // Entering edit mode keeps mLastEditArray, so each pen row compares against its
                // last bound state and animates its remove button in.
                setIsEdit(true, false);
                VCodeUtils.brushFavoritesOperationVCodeEvent("1", "1", "", mContext);
            });
        }
    }

    /**
     * The callback stores the color that updateEditViewHolderNightMode tints the finish button
     * with.
     */
    private void initThemeColor() {
        ThemeColorUtil.initThemeColor(mContext, themeColor -> {
            mThemeMainColor = themeColor;
            setThemeColor(themeColor);
        });
    }

    /**
     * Does not change mAllList: it only reports the pen to onRemove and logs the event, so the
     * caller is expected to call remove or addOrDeletePen afterwards; out-of-range positions are
     * ignored.
     */
    private void removeOnAdapter(int position) {
        if (position < 0) {
            return;
        }
        if (position >= mAllList.size()) {
            return;
        }
        Pen penPrintEntity = (Pen) mAllList.get(position);
        if (null != penPrintEntity) {
            if (null != mCallback) {
                mCallback.onRemove(penPrintEntity, position);
            }
            VCodeUtils.brushFavoritesOperationVCodeEvent("1", "2",
                    VCodeConfig.getPenTypeForVCode(penPrintEntity.getPenType()), mContext);
        }
    }

    /**
     * Sets the spoken selected or unselected description; only an unselected row gets a custom
     * "select" click action, because tapping the selected row has nothing new to offer.
     */
    private void updateAccessibility(View view, Pen penPrintEntity, boolean isSelected) {
        String penName = AccessibilityUtil.getPenNameByPenType(mContext, penPrintEntity.getPenType());
        view.setContentDescription(isSelected ? mContext.getString(R.string.selected_pen, penName)
                : mContext.getString(R.string.unselected_pen, penName));

        if (!isSelected) {
            AccessibilityUtil.replaceClickAction(view, mContext.getString(R.string.select));
        } else {
            AccessibilityUtil.removeClickAction(view);
        }
    }

    /**
     * Shows or hides the remove button and passes both the current and the last-bound edit state,
     * so the holder can animate on a change or snap when the state is unchanged.
     */
    private void updateEditMode(PenViewHolder holder, int position) {

        boolean isEdit = mEditBean.isEdit;
        // A position never bound before reads as false, so a new row bound in edit mode animates
        // its remove button in.
        boolean lastIsEdit = mLastEditArray.get(position, false);

        if (isEdit) {//已经是编辑模式
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(holder.removeView, 1061020,
                    false, false, false, -1,
                    -65536, true,
                    DisplayUtil.sp2px(mContext, 15),
                    mIsNightMode ? R.drawable.ic_remove_pen_night : R.drawable.ic_remove_pen);

            holder.animateRemoveView(true, lastIsEdit);

        } else {
            holder.animateRemoveView(false, lastIsEdit);
        }

        // Records this bind's state so the next bind of the same position compares against it.
        mLastEditArray.put(position, isEdit);
    }

    /**
     * Four cases: entering edit mode animates the edit button out, leaving it animates the button
     * back, and a rebind with no change sets the alphas directly; in edit mode both images stay
     * transparent.
     */
    private void updateEditViewHolderEditMode(PenEditViewHolder holder) {
        boolean isEdit = mEditBean.isEdit;
        if (isEdit) {//已经是编辑模式
            if (!mLastEditViewHolderIsEdit) {
                holder.animateEditButtonDisappear();
            } else {
                holder.brushEditImageView.setAlpha(0f);
                holder.brushEditFinishImageView.setAlpha(0f);
            }
        } else {
            if (mLastEditViewHolderIsEdit) {
                holder.animateEditButtonAppear();
            } else {
                holder.brushEditImageView.setAlpha(1f);
                holder.brushEditFinishImageView.setAlpha(0f);
            }
        }
        mLastEditViewHolderIsEdit = isEdit;
    }

    /**
     * Rebuilds both edit-item images for the current night mode and theme color, so it also serves
     * PAYLOAD_THEME_COLOR.
     */
    private void updateEditViewHolderNightMode(PenEditViewHolder holder) {
        // 更新完成按钮
        if (SymbolAdapterUtil.isSymbolIconAvailable(1060878)){
            SymbolAdapterUtil.adapterSymbolIconIfNeed(holder.brushEditFinishImageView, 1060878, 400, DisplayUtil.sp2px(mContext, 30), mThemeMainColor, -1, false, false, 2, false, -1);
        }else {
            // mutate() gives this drawable its own state, so tinting it with the theme color does
            // not change other users of the same resource.
            Drawable finishBackDrawable = mContext.getDrawable(R.drawable.side_view_brush_edit_finish_back).mutate();
            finishBackDrawable.setTint(mThemeMainColor);
            Drawable finishDrawable = mContext.getDrawable(R.drawable.side_view_brush_edit_finish);
            LayerDrawable layer = new LayerDrawable(new Drawable[]{finishBackDrawable, finishDrawable});
            holder.brushEditFinishImageView.setImageDrawable(layer);
        }

        // 更新编辑按钮
        int allowColor = mIsNightMode ? mContext.getColor(R.color.favorite_edit_bg_night_color) : mContext.getColor(R.color.favorite_edit_bg_color);
        // The edit button's background and icon colors are both picked by night mode before the
        // symbol icon is applied.
        int iconColor = mIsNightMode ? mContext.getColor(R.color.popup_symbol_collect_night_color) : mContext.getColor(R.color.popup_symbol_collect_color);
        SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(holder.brushEditImageView, 1050748,
                false, false, true, allowColor, iconColor, false,
                DisplayUtil.sp2px(mContext, 30),
                mIsNightMode ? R.drawable.side_view_brush_edit_night : R.drawable.side_view_brush_edit,
                2);

    }

    /**
     * Rebinds a pen row's images for the current mode, reapplies the remove icon only when edit
     * mode is on, and then refreshes selection colors, which also depend on night mode.
     */
    private void updateNightMode(PenViewHolder holder, int position) {
        Pen penPrintEntity = (Pen) mAllList.get(position);
        if (null == penPrintEntity) {
            return;
        }

        holder.setPen(penPrintEntity, mContext, mIsNightMode);
        if (mEditBean.isEdit) {//已经是编辑模式
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(holder.removeView, 1061020,
                    false, false, false, -1,
                    -65536, true,
                    DisplayUtil.sp2px(mContext, 15),
                    mIsNightMode ? R.drawable.ic_remove_pen_night : R.drawable.ic_remove_pen);
        }
        updateSelection(holder, position);
    }

    /**
     * The background colors come from the current night mode; the stored last state lets
     * animateBackground fade only rows whose selection actually changed.
     */
    private void updateSelection(PenViewHolder holder, int position) {

        int selectedBackground = mIsNightMode ? mContext.getColor(R.color.item_brush_favorites_pen_selected_background_night) :
                mContext.getColor(R.color.item_brush_favorites_pen_selected_background);
        int unselectedBackground = mIsNightMode ? mContext.getColor(R.color.item_brush_favorites_pen_unselected_background_night) :
                mContext.getColor(R.color.item_brush_favorites_pen_unselected_background);

        // Read before the put below, so it holds the state from the previous bind of this
        // position.
        boolean lastState = mCheckedArray.get(position, false);

        boolean isSelected = mSelPos == position;
        mCheckedArray.put(position, isSelected);

        holder.animateBackground(selectedBackground, unselectedBackground, isSelected, lastState);

        Pen penPrintEntity = (Pen) mAllList.get(position);
        if (null != penPrintEntity) {
            updateAccessibility(holder.penTypeRootLayout, penPrintEntity, isSelected);
        }
    }

    /**
     * Adding always inserts at index 0 and selects the new pen. Deleting finds the first pen equal
     * to the argument, removes it and clears the selection; a pen that is not found leaves
     * everything unchanged.
     */
    public void addOrDeletePen(Pen penPrintEntity, boolean isAdd) {

        if (penPrintEntity == null) {
            return;
        }

        int total = mAllList.size();
        if (isAdd) {
            if (total > 0) {
                // The list always contains the EditBean, so total is at least 1 and this branch
                // always runs for an add.
                mAllList.add(0, penPrintEntity);

                // The old selection moves down one index. Example: 3 pens plus the edit item
                // (total 4) with pen 1 selected; after the insert mCheckedArray holds 2→true and
                // 0→true, mSelPos becomes 0, and position 2 gets a PAYLOAD_SELECTION bind that
                // animates it back to unselected.
                int preSelPos = mSelPos;
                if (mSelPos != -1) {
                    mCheckedArray.clear();
                    mCheckedArray.put(mSelPos + 1, true);
                }

                // After the insert, index total - 1 is the last pen's new position; storing the
                // current edit state there stops that row from replaying its remove-button
                // animation.
                mLastEditArray.put(total - 1, mEditBean.isEdit);

                mSelPos = 0;
                mCheckedArray.put(mSelPos, true);
                notifyItemInserted(mSelPos);
                notifyItemChanged(mSelPos);
                if (preSelPos != -1) {
                    notifyItemChanged(preSelPos + 1, PAYLOAD_SELECTION);
                }
            }
            return;
        }
        // Only pen positions are searched, so the trailing EditBean is never cast to Pen.
        final int itemCount = total - 1;
        for (int i = 0; i < itemCount; i++) {
            Pen pen = (Pen) mAllList.get(i);
            if (Pen.isEqual(penPrintEntity, pen)) {
                int preSelPos = mSelPos;
                mAllList.remove(i);
                mCheckedArray.clear();
                mSelPos = -1;
                notifyItemRemoved(i);
                // The old selection is refreshed only while at least one pen remains.
                if (mAllList.size() > 1) {
                    if (preSelPos != -1 && preSelPos != i) {
                        // Rows after the removed index moved up one. Example: with pen 3 selected
                        // and pen 1 deleted, position 2 is refreshed so it animates out of the
                        // selected look.
                        notifyItemChanged(preSelPos > i ? preSelPos - 1 : preSelPos, PAYLOAD_SELECTION);
                    }
                }
                return;
            }
        }
    }

    public boolean getIsEdit() {
        return mEditBean.isEdit;
    }

    @Override
    public int getItemCount() {
        return mAllList.size();
    }

    /**
     * Full bind: pen rows get edit state, pen image and selection in that order; the edit item
     * gets its images and then its edit-mode state.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Object item = mAllList.get(position);
        boolean isEdit = mEditBean.isEdit;
        if (viewHolder instanceof PenViewHolder) {
            PenViewHolder holder = (PenViewHolder) viewHolder;
            updateEditMode(holder, position);
            Pen penPrintEntity = (Pen) item;
            if (null != penPrintEntity) {
                holder.setPen(penPrintEntity, mContext, mIsNightMode);
                updateSelection(holder, position);
            }
        } else if (viewHolder instanceof PenEditViewHolder) {
            PenEditViewHolder holder = (PenEditViewHolder) viewHolder;
            updateEditViewHolderNightMode(holder);
            updateEditViewHolderEditMode(holder);
        }
    }

    /**
     * RecyclerView can merge several notify calls into one payload list, so each integer code is
     * applied in order; an empty list means a full rebind was requested.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        if (holder instanceof PenViewHolder) {
            PenViewHolder penViewHolder = (PenViewHolder) holder;
            // Pen rows ignore PAYLOAD_THEME_COLOR because only the edit item uses the theme color.
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    int code = (Integer) payload;
                    switch (code) {
                        case PAYLOAD_EDIT_MODE:
                            updateEditMode(penViewHolder, position);
                            break;
                        case PAYLOAD_SELECTION:
                            updateSelection(penViewHolder, position);
                            break;
                        case PAYLOAD_NIGHT_MODE:
                            updateNightMode(penViewHolder, position);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (holder instanceof PenEditViewHolder) {
            PenEditViewHolder penEditViewHolder = (PenEditViewHolder) holder;
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    int code = (Integer) payload;
                    switch (code) {
                        case PAYLOAD_EDIT_MODE:
                            updateEditViewHolderEditMode(penEditViewHolder);
                            break;
                        case PAYLOAD_NIGHT_MODE:
                        case PAYLOAD_THEME_COLOR:
                            updateEditViewHolderNightMode(penEditViewHolder);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * A repeated value is ignored; otherwise every row, including the edit item, gets a
     * PAYLOAD_NIGHT_MODE partial bind instead of a full data-set refresh.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setIsNightMode(boolean isNightMode) {
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        notifyItemRangeChanged(0, mAllList.size(), PAYLOAD_NIGHT_MODE);
    }

    /**
     * Only the trailing edit item shows the theme color, so only the last position is notified;
     * the check is kept even though the list always has at least the EditBean.
     */
    public void setThemeColor(int color) {
        if (mThemeMainColor == color) {
            return;
        }
        mThemeMainColor = color;
        int position = mAllList.size() - 1;
        if (position >= 0) {
            notifyItemChanged(position, PAYLOAD_THEME_COLOR);
        }
    }

    /**
     * Only pen positions are accepted, so the trailing EditBean cannot be removed; the selection
     * index is corrected before the removal is announced.
     */
    public void remove(int position) {
        if (position >= 0 && position < mAllList.size() - 1) {
            mAllList.remove(position);
            updateSelPosOnListRemove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Example: mSelPos 3 and position 1 removed gives mSelPos 2, with 3→false and 2→true in
     * mCheckedArray, so the shifted row keeps its selected look without animating. Removing the
     * selected row clears the selection, and removing a row after it changes nothing.
     */
    private void updateSelPosOnListRemove(int position) {
        if (mSelPos != -1) {
            if (position == mSelPos) {
                mCheckedArray.clear();
                mSelPos = -1;
            } else if (position < mSelPos) {
                mCheckedArray.put(mSelPos, false);
                --mSelPos;
                mCheckedArray.put(mSelPos, true);
            }
        } else {
            mCheckedArray.clear();
        }
    }

    /**
     * Rebuilds the list with the EditBean last but calls no notify method, so the caller has to
     * refresh the RecyclerView; mSelPos and both state arrays are left as they were.
     */
    public void updatePenList(List<Pen> list) {
        mAllList.clear();
        mAllList.addAll(list);
        mAllList.add(mEditBean);
    }

    /**
     * Lets the caller set the edit item's baseline, so its next bind snaps to the state instead of
     * animating from an outdated one.
     */
    public void setLastEditViewHolderIsEdit(boolean lastEditViewHolderIsEdit) {
        this.mLastEditViewHolderIsEdit = lastEditViewHolderIsEdit;
    }

    /**
     * Clearing mLastEditArray makes every pen row treat its previous state as not-editing, so
     * entering edit mode animates all remove buttons.
     */
    public void setIsEdit(boolean isEdit, boolean isClearLastEdit) {
        mEditBean.isEdit = isEdit;
        if (isClearLastEdit) {
            mLastEditArray.clear();
        }
        // The item count here is size - 1, which covers only the pens; the edit item is notified
        // on its own on the next line.
        notifyItemRangeChanged(0, mAllList.size() - 1, PAYLOAD_EDIT_MODE);
        notifyItemChanged(mAllList.size() - 1, PAYLOAD_EDIT_MODE);
    }

    /**
     * Selects the first pen equal to the argument, or none when no pen matches, then refreshes the
     * old and the new selected rows with PAYLOAD_SELECTION; the range checks skip -1 and the edit
     * item.
     */
    public void setSelectPenFromVivoToolPicker(Pen pen) {
        int preSelPos = mSelPos;
        mSelPos = -1;

        for (int i = 0; i < mAllList.size() - 1; i++) {
            Pen itemPen = (Pen) mAllList.get(i);
            if (itemPen == null) {
                continue;
            }

            if (Pen.isEqual(pen, itemPen)) {
                mSelPos = i;
                break;
            }
        }

        if (preSelPos >= 0 && preSelPos < mAllList.size() - 1) {
            notifyItemChanged(preSelPos, PAYLOAD_SELECTION);
        }

        if (mSelPos >= 0 && mSelPos < mAllList.size() - 1) {
            notifyItemChanged(mSelPos, PAYLOAD_SELECTION);
        }
    }

    public void setOnClickCallback(OnClickCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Notifications from the adapter and from the edit item's animations; onRemove carries the pen
     * and position as reported by removeOnAdapter.
     */
    public interface OnClickCallback {
        void notifySetInEditMode();

        void notifyShowEditView(boolean show);

        void notifyUpdateHeight();

        void onRemove(Pen penPrintEntity, int position);

        void onItemChildClick(SideBrushFavoritesAdapter adapter, View view, int position, Pen penPrintEntity);

    }

    /**
     * Marker element for the trailing edit item; it has no identity other than being the last
     * element.
     */
    static class EditBean {
        public boolean isEdit;

        EditBean() {

        }
    }

    /**
     * Pen row holder; its views and its setPen, animateRemoveView and animateBackground members
     * come from BaseBrushFavoritesPenViewHolder.
     */
    static class PenViewHolder extends BaseBrushFavoritesPenViewHolder {

        public PenViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Not static, so the animation listeners can reach the adapter's mCallback.
     */
    class PenEditViewHolder extends RecyclerView.ViewHolder {
        private AnimatorSet mAnimatorSet;
        public SymbolImageView brushEditImageView;
        public FrameLayout clickRootLayout;
        public SymbolImageView brushEditFinishImageView;

        public PenEditViewHolder(@NonNull View itemView) {
            super(itemView);
            clickRootLayout = itemView.findViewById(R.id.click_root_layout);
            brushEditImageView = itemView.findViewById(R.id.brush_edit_view);
            brushEditFinishImageView = itemView.findViewById(R.id.brush_edit_finish_view);
        }

        // 由完成按钮切换回编辑按钮
        public void animateEditButtonAppear() {
            // end() moves a running animation to its final values before the reverse animation is
            // built on top of them.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                mAnimatorSet.end();
            }

            PathInterpolator interpolator = AnimationUtils.DEFAULT_INTERPOLATOR;
            // The finish button fades with the same template used for the hide step in
            // animateEditButtonDisappear and shrinks from 1.0 to 0.8 over 200 ms; the edit button
            // is not animated and appears only at the end.
            ValueAnimator finishShowAlphaAnimator = AnimationUtils.getTemplateValueAnimation(false, 200, interpolator);
            finishShowAlphaAnimator.addUpdateListener(animation ->
                    brushEditFinishImageView.setAlpha((float) animation.getAnimatedValue()));

            ValueAnimator finishHideScaleAnimator = AnimationUtils.getScaleAnimation(1.0f, 0.8f, 200, interpolator);

            finishHideScaleAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                brushEditFinishImageView.setScaleX(value);
                brushEditFinishImageView.setScaleY(value);
            });

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(finishShowAlphaAnimator, finishHideScaleAnimator);

            // At start the finish button is made fully opaque so the fade begins from a visible
            // state, and the callback hides the separate edit view and updates the height.
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                    brushEditFinishImageView.setAlpha(1f);
                    if (null != mCallback) {
                        mCallback.notifyShowEditView(false);
                    }
                    if (null != mCallback) {
                        mCallback.notifyUpdateHeight();
                    }

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    // The edit button appears at full alpha without a fade once the finish button
                    // has faded out.
                    brushEditImageView.setAlpha(1f);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {
                }
            });

            mAnimatorSet.start();

        }

        // 由编辑按钮切换到完成按钮
        public void animateEditButtonDisappear() {
            // Unlike animateEditButtonAppear, a running animation is cancelled here, not ended, so
            // its values stay where they were.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }

            PathInterpolator interpolator = AnimationUtils.DEFAULT_INTERPOLATOR;
            ValueAnimator finishHideAlphaAnimator = AnimationUtils.getTemplateValueAnimation(false, 200, interpolator);
            finishHideAlphaAnimator.addUpdateListener(animation ->
                    brushEditImageView.setAlpha((float) animation.getAnimatedValue()));

            ValueAnimator finishHideScaleAnimator = AnimationUtils.getScaleAnimation(1.0f, 0.8f, 200, interpolator);

            finishHideScaleAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                brushEditImageView.setScaleX(value);
                brushEditImageView.setScaleY(value);
            });

            // The finish button fades in and grows from 0.8 to 1.0 over 250 ms, starting 50 ms
            // after the edit button begins its 200 ms fade and shrink, so the whole set runs 300
            // ms.
            ValueAnimator finishShowAlphaAnimator = AnimationUtils.getTemplateValueAnimation(true, 250, interpolator);
            finishShowAlphaAnimator.addUpdateListener(animation ->
                    brushEditFinishImageView.setAlpha((float) animation.getAnimatedValue()));
            finishShowAlphaAnimator.setStartDelay(50);

            ValueAnimator finishShowScaleAnimator = AnimationUtils.getScaleAnimation(0.8f, 1.0f, 250, interpolator);

            finishShowScaleAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                brushEditFinishImageView.setScaleX(value);
                brushEditFinishImageView.setScaleY(value);
            });
            finishShowScaleAnimator.setStartDelay(50);

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(finishHideAlphaAnimator, finishHideScaleAnimator, finishShowAlphaAnimator, finishShowScaleAnimator);
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                    if (null != mCallback) {
                        mCallback.notifyUpdateHeight();
                    }
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    // The end state matches the steady edit-mode state set in
                    // updateEditViewHolderEditMode: the finish image is made transparent again,
                    // and the edit button's scale returns to 1 so the later appear animation
                    // starts from full size.
                    if (null != mCallback) {
                        mCallback.notifyShowEditView(true);
                    }
                    brushEditFinishImageView.setAlpha(0f);
                    brushEditImageView.setScaleX(1f);
                    brushEditImageView.setScaleY(1f);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {

                }
            });
            mAnimatorSet.start();

        }

    }
}
