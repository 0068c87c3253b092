/*
 * Adapter for a folder picker list. Each FolderItem becomes a row with a color-coded icon and a
 * width-limited name. The folder whose id equals selectedId is dimmed and cannot be clicked; a
 * click on any other row passes that item to the listener. In the popup style, the first row gets
 * extra top padding and the last row extra bottom padding.
 */
package com.android.notes.folder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 文件夹适配
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {


    /**
     * Application context, used for inflating and resources.
     */
    private Context context;
    /**
     * 文件夹项
     */
    private List<FolderItem> items = new ArrayList<>();

    /**
     * 选中id
     */
    private long selectedId = -1L;

    /**
     * 选择器
     */
    private OnFolderSelectListener listener;

    /**
     * float layer item max width
     */
    private int maxTextWidth = 300;

    /**
     * Is dialog folder style list
     */
    private boolean isDialogStyle = false;

    /**
     * vertical padding
     */
    private int verticalPadding = 0;

    /**
     * extra vertical padding
     */
    private int extraVerticalPadding = 0;

    /**
     * horizontal padding
     */
    private int horizontalPadding = 0;

    /**
     * The padding dimensions are cast to int, which drops any fraction of a pixel.
     */
    public FolderAdapter(long id, List<FolderItem> items, int textWidth, OnFolderSelectListener listener, boolean isDialogStyle) {
        this.items.addAll(items);
        this.context = NotesApplication.getInstance();
        this.listener = listener;
        this.selectedId = id;
        this.maxTextWidth = textWidth;
        this.isDialogStyle = isDialogStyle;
        this.extraVerticalPadding = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.folder_list_pop_window_extra_vertical_padding);
        this.verticalPadding = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.folder_list_pop_window_vertical_padding);
        this.horizontalPadding = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.folder_list_pop_window_horizontal_padding);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with four items: types 1, 0, 0, 1. With a single item, position 0 is also the
        // last, giving 1.
        if (position == 0 || position == items.size() - 1) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends on the style; the max width, typeface and background are applied to
        // both.
        View view = LayoutInflater.from(context).inflate(isDialogStyle ? R.layout.dialog_folder_list_item_layout : R.layout.folder_list_item_layout, parent, false);
        ((TextView) view.findViewById(R.id.folder_name)).setMaxWidth(maxTextWidth);
        ((TextView) view.findViewById(R.id.folder_name)).setTypeface(FontUtils.createTypeface("/system/fonts/HYQiHei-60.ttf"));
        view.setBackgroundResource(R.drawable.vigour_list_bg);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        holder.boundPosition = position;
        holder.name.setText(items.get(position).getName());
        holder.icon.setImageResource(getFolderIconRes(items.get(position).getColor()));
        FolderItem item = items.get(position);
        // With a single item the position 0 branch wins, so only its top gets the extra padding.
        if (!isDialogStyle) {
            if (position == 0) {
                holder.setItemPadding(horizontalPadding, verticalPadding + extraVerticalPadding, horizontalPadding, verticalPadding);
            } else if (position == (items.size() - 1)) {
                holder.setItemPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding + extraVerticalPadding);
            } else {
                holder.setItemPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            }
        }

        // Both branches set alpha and listener, so a recycled row never keeps the state of its
        // earlier item.
        if (item.getId() != selectedId) {
            holder.setContentAlpha(1.0f);
            // The lambda captures the position current at bind time.
            holder.rootView.setOnClickListener(view -> FolderAdapter.this.onItemClick(position, view));
        } else {
            holder.setContentAlpha(0.4f);
            holder.rootView.setOnClickListener(null);
        }
        // Items with id 2147483646 get the theme yellow text; the else branch resets others to
        // black for recycled rows.
        if (item.getId() == 2147483646L) {
            holder.name.setTextColor(NotesApplication.getInstance().getColor(R.color.theme_yellow_color_light));
        } else {
            holder.name.setTextColor(Color.BLACK);
        }
    }

    /**
     * Ignored when there is no listener or the view's tag is not a holder. The holder constructor
     * sets that tag.
     */
    private void onItemClick(int position, View v) {
        if (null == listener) {
            return;
        }

        if (!(v.getTag() instanceof FolderViewHolder)) {
            return;
        }

        listener.onFolderSelected(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获取文件夹颜色对应的图标
     */
    private int getFolderIconRes(int color) {
        // Colors 1 to 8 map to their own icons and -1 to the create icon. Any other value, 0
        // included, gets the unassorted icon.
        switch (color) {
            case 1:
                return R.drawable.vd_folder_dialog_red_icon;
            case 2:
                return R.drawable.vd_folder_dialog_saffron_icon;
            case 3:
                return R.drawable.vd_folder_dialog_yellow_icon;
            case 4:
                return R.drawable.vd_folder_dialog_green_icon;
            case 5:
                return R.drawable.vd_folder_dialog_orange_icon;
            case 6:
                return R.drawable.vd_folder_dialog_blue_icon;
            case 7:
                return R.drawable.vd_folder_dialog_bluish_violet_icon;
            case 8:
                return R.drawable.vd_folder_dialog_purple_icon;
            case -1: {
                return R.drawable.vd_folder_dialog_create_icon;
            }
            default:
                return R.drawable.vd_folder_dialog_unassorted_icon;
        }
    }


    public class FolderViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView icon;
        TextView name;

        int boundPosition;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.folder_icon);
            name = itemView.findViewById(R.id.folder_name);
            // The tag links the row view back to its holder; onItemClick checks for it.
            rootView.setTag(this);
        }

        void setContentAlpha(float alpha) {
            if (icon != null) {
                icon.setAlpha(alpha);
            }
            if (name != null) {
                name.setAlpha(alpha);
            }
        }

        void setItemPadding(int start, int top, int end, int bottom) {
            rootView.setPadding(start, top, end, bottom);
        }
    }
}
