/*
 * Shows a row of twelve recent-color slots, filling the first ones from a RecentColors object and
 * leaving the rest as blank white cells that cannot be clicked. Selection is kept as a color value
 * rather than a position, and white counts as no selection. setData replaces the colors and the
 * selection and rebinds everything, while setSelectedColor finds the slots holding the old and new
 * colors and refreshes only those with a selection payload. A selected slot shows a tick overlay
 * whose variant depends on how light the color is.
 */
package com.vivo.penengine.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.penengine.R;
import com.vivo.penengine.common.entity.RecentColors;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.ItemRecentColorSelectView;

import java.util.List;

public class RecentColorAdapter extends RecyclerView.Adapter<RecentColorAdapter.ViewHolder> {
    private static final String TAG = "RecentColorAdapter";
    public static final String PAYLOAD_UPDATE_SELECTION = "PAYLOAD_UPDATE_SELECTION";

    private OnItemClickListener mItemClickListener;
    private RecentColors mRecentColors;
    /**
     * Doubles as the no-selection value: a slot holding white is never drawn as selected.
     */
    private int mSelectedColor = Color.WHITE;
    private Drawable mTickReverseDrawable;
    private Drawable mTickDrawable;
    private final Context mContext;

    /**
     * Colors whose gray value is above this get the reverse tick, and colors at or below it get
     * the normal tick.
     */
    private static final float REVERSE_COLOR_THRESHOLD = 216.0F;

    /**
     * Takes a weighted sum of the red, green and blue bytes and ignores alpha. Pure red gives 255
     * × 0.2126 ≈ 54.2, so it gets the normal tick; yellow gives 255 × (0.2126 + 0.7152) ≈ 236.6,
     * so it gets the reverse tick.
     */
    private static float argbToGrayScale(final int color) {
        return (float) ((color >> 16 & 0xFF) * 0.2126 + (color >> 8 & 0xFF) * 0.7152 + (color & 0xFF) * 0.0722);
    }

    public RecentColorAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (null == mRecentColors) {
            return;
        }

        // White is set first so that the slots past the stored colors show a white cell.
        holder.itemColorSelectView.setColor(Color.WHITE);
        if (position < mRecentColors.getColorNum()) {
            int colorValue = mRecentColors.getColor(position);

            holder.itemColorSelectView.setColor(colorValue);

            holder.itemColorSelectView.setOnClickListener((v) -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position, colorValue);
                }
            });

            bindSelectionState(holder, position);

        } else {
            // Recycled views may still hold a previous slot's overlay, click handler and
            // description, so empty slots clear all three.
            holder.maskView.setVisibility(View.GONE);
            holder.itemColorSelectView.setOnClickListener(null);
            holder.itemColorSelectView.setContentDescription(null);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (PAYLOAD_UPDATE_SELECTION.equals(payload)) {
                    bindSelectionState(holder, position);
                }
            }
        }
    }

    private void bindSelectionState(ViewHolder holder, int position) {
        // Slots beyond the stored colors are skipped and keep the state set in the full bind.
        if (mRecentColors != null && position < mRecentColors.getColorNum()) {
            final int colorValue = mRecentColors.getColor(position);
            final boolean isSelected = (colorValue == mSelectedColor && mSelectedColor != Color.WHITE);
            // The accessibility strings are loaded through the application context of the cell's
            // view, not through the adapter's own context.
            Context selectviewContext = holder.itemColorSelectView.getContext().getApplicationContext();

            if (isSelected) {
                setTickDrawable(colorValue, holder.maskView);
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setVisibility(View.GONE);
            }

            if (isSelected) {
                holder.itemColorSelectView.setContentDescription(AccessibilityUtil.getSelectedColorText(selectviewContext, colorValue));
            } else {
                holder.itemColorSelectView.setContentDescription(AccessibilityUtil.getPreviewColorText(selectviewContext, colorValue));
                ViewCompat.setAccessibilityDelegate(holder.itemColorSelectView, null);

                String clickText = selectviewContext.getString(R.string.select);
                AccessibilityUtil.replaceClickAction(holder.itemColorSelectView, clickText);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recent_color_select_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each of the two tick drawables is loaded once and then reused for every selected slot. If
     * loading throws, the failure is only logged and the overlay keeps whatever image it had.
     */
    private void setTickDrawable(int colorValue, ImageView maskView) {
        if (maskView == null) {
            return;
        }

        try {
            if (argbToGrayScale(colorValue) <= REVERSE_COLOR_THRESHOLD) {
                if (mTickDrawable == null) {
                    mTickDrawable = mContext.getDrawable(R.drawable.ic_color_select_tick);
                }
                if (mTickDrawable != null) {
                    maskView.setImageDrawable(mTickDrawable);
                }
            } else {
                if (mTickReverseDrawable == null) {
                    mTickReverseDrawable = mContext.getDrawable(R.drawable.ic_color_select_tick_reverse);
                }
                if (mTickReverseDrawable != null) {
                    maskView.setImageDrawable(mTickReverseDrawable);
                }
            }
        } catch (Exception e){
            LogUtil.d(TAG, "failed to load drawable");
        }
    }

    /**
     * Returns white when no data is set, so callers get the no-selection color rather than an
     * exception.
     */
    public int getColor(int position) {
        if (mRecentColors == null) {
            return Color.WHITE;
        }
        return mRecentColors.getColor(position);
    }

    public int getColorNum() {
        if (mRecentColors == null) {
            return 0;
        }
        return mRecentColors.getColorNum();
    }

    @Override
    public int getItemCount() {
        // Twelve slots are always reported once data exists, whatever the stored count; the bind
        // methods check each position against getColorNum.
        return mRecentColors == null ? 0 : 12;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(RecentColors recentColors, int selectedColor) {
        mRecentColors = recentColors;
        mSelectedColor = selectedColor;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        mItemClickListener = onClickListener;
    }

    /**
     * The new color is stored even when there are no colors to show, so a later setData or rebind
     * will use it.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedColor(int selectedColor) {
        if (mSelectedColor == selectedColor) {
            return;
        }

        int oldSelection = mSelectedColor;
        mSelectedColor = selectedColor;

        if (mRecentColors == null || mRecentColors.getColorNum() == 0) {
            return;
        }

        int oldSelectedIndex = -1;
        int selectedIndex = -1;

        final int size = mRecentColors.getColorNum();

        // Stops scanning once both colors are found. A color that is not in the list keeps index
        // -1 and causes no refresh: switching from red in slot 2 to blue in slot 7 refreshes slots
        // 2 and 7, while switching to an absent color refreshes only slot 2.
        for (int i = 0; i < size; i++) {
            int color = mRecentColors.getColor(i);
            if (color == oldSelection) {
                oldSelectedIndex = i;
            }
            if (color == selectedColor) {
                selectedIndex = i;
            }

            if (oldSelectedIndex != -1 && selectedIndex != -1) {
                break;
            }
        }

        if (oldSelectedIndex != -1) {
            notifyItemChanged(oldSelectedIndex, PAYLOAD_UPDATE_SELECTION);
        }

        if (selectedIndex != -1) {
            notifyItemChanged(selectedIndex, PAYLOAD_UPDATE_SELECTION);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ItemRecentColorSelectView itemColorSelectView;
        ImageView maskView;

        public ViewHolder(View view) {
            super(view);
            itemColorSelectView = view.findViewById(R.id.item_recent_color_selectView);
            maskView = view.findViewById(R.id.item_recent_color_mask_view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int colorValue);
    }
}
