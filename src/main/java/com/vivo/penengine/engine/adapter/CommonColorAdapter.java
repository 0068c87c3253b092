/*
 * Backs a RecyclerView of color swatches followed by one extra footer cell. getItemViewType marks
 * only the last position as the footer, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder paints each swatch from the color array and marks the row equal to
 * mSelectPosition as selected. A click on either kind of cell is forwarded with its position to
 * the listener, but the adapter does not change its own selection on click; only setSelectPosition
 * and reset do. setFooterViewColor takes effect only while the footer is the selection, and reset
 * clears both.
 */
package com.vivo.penengine.engine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.CircleColorView;

/**
 * 通用颜色适配器
 */
public class CommonColorAdapter extends RecyclerView.Adapter {
    private static final int TYPE_NORMAL_VIEW = 0;
    private static final int TYPE_FOOT_VIEW = 1;
 
    private OnItemClickListener mItemClickListener;
    private final int[] mColors;
    /**
     * -1 means nothing is selected, because no bound position can match it.
     */
    private int mSelectPosition = -1;
    private final Context mContext;
    /**
     * WHITE doubles as "no footer color chosen": the bind step draws the footer as unselected
     * whenever this is WHITE.
     */
    private int mFooterViewColor = Color.WHITE;
 
    /**
     * With a 5-color array this returns 6 and the footer sits at position 5; a null array yields
     * only the footer.
     */
    @Override
    public int getItemCount() {
        // 多显示一个页脚
        return mColors != null ? mColors.length + 1 : 1;
    }
 
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return TYPE_FOOT_VIEW;
        }
        return TYPE_NORMAL_VIEW;
    }
 
    public int getSelectPosition() {
        return mSelectPosition;
    }
 
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
 
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout itemLayout;
        CircleColorView itemColorView;
 
        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            itemColorView = itemView.findViewById(R.id.item_color_view);
        }
    }
 
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout itemLayout;
        CircleColorView itemMoreColorView;
 
        public FooterViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            itemMoreColorView = itemView.findViewById(R.id.item_more_color_view);
        }
    }
 
    public CommonColorAdapter(Context context, int[] colors) {
        mContext = context;
        mColors = colors;
    }
 
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The footer is always last, so swatch positions 0..length-1 index the color array
            // directly.
            viewHolder.itemColorView.setDrawColor(mColors[position]);
            viewHolder.itemColorView.setSelected(mSelectPosition == position);
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            viewHolder.itemLayout.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerviewholder = (FooterViewHolder) holder;

            footerviewholder.itemMoreColorView.setSelected(mSelectPosition == position);
            // 页脚被选中且已设置颜色时，显示该颜色，否则恢复为默认的WHITE
            if (mSelectPosition == position && mFooterViewColor != Color.WHITE) {
                footerviewholder.itemMoreColorView.setSelected(true);
                footerviewholder.itemMoreColorView.setDrawColor(mFooterViewColor);
            } else {
                footerviewholder.itemMoreColorView.setSelected(false);
                footerviewholder.itemMoreColorView.setDrawColor(Color.WHITE);
            }
 
            footerviewholder.itemLayout.setOnClickListener(view -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            });
        }
 
    }
 
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_NORMAL_VIEW gets the footer layout.
        if (viewType == TYPE_NORMAL_VIEW) {
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_common_color_layout, parent, false);
            return new ViewHolder(root);
        } else {
            View root = LayoutInflater.from(mContext).inflate(R.layout.item_common_color_footer_layout, parent, false);
            return new FooterViewHolder(root);
        }
    }
 
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }
 
    @SuppressLint("NotifyDataSetChanged")
    public void reset() {
        mSelectPosition = -1;
        mFooterViewColor = Color.WHITE;
        // Refreshes every row, because the cleared selection and the footer color may sit on any
        // row.
        notifyDataSetChanged();
    }
 
    /**
     * Rebinds only the old and new rows; for example, moving from 2 to 4 rebinds rows 2 and 4.
     */
    public void setSelectPosition(int selectPosition) {
        // 如果相同
        if (mSelectPosition == selectPosition) {
            return;
        }
        // 取消上一个被选中的
        notifyItemChanged(mSelectPosition);
        // 更新点击了哪一个
        mSelectPosition = selectPosition;
        // 通知需要刷新View
        notifyItemChanged(mSelectPosition);
    }

    /**
     * 保存选择的颜色（仅在页脚被选中时生效）
     */
    public void setFooterViewColor(int footerViewColor) {
        // 页脚未被选中时不处理
        if (mSelectPosition != (getItemCount() - 1)) {
            return;
        }
        this.mFooterViewColor = footerViewColor;

        // 刷新页脚
        notifyItemChanged(mSelectPosition);
    }

}
