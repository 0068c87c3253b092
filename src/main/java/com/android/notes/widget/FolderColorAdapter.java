/*
 * Supplies a fixed palette of eight folder color icons to a list or grid, one drawable per
 * position. Item views are inflated once and recycled through a holder kept in the view's tag, so
 * reuse only swaps the image.
 */
package com.android.notes.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.notes.R;

public class FolderColorAdapter extends BaseAdapter {
    private Context context;
    /**
     * Drawable resource IDs in display order, so position N shows entry N.
     */
    private int[] colorResIds;

    public FolderColorAdapter(Context context) {
        this.context = context;
        colorResIds = new int[] {
                R.drawable.vd_folder_dialog_red_icon,
                R.drawable.vd_folder_dialog_saffron_icon,
                R.drawable.vd_folder_dialog_yellow_icon,
                R.drawable.vd_folder_dialog_green_icon,
                R.drawable.vd_folder_dialog_orange_icon,
                R.drawable.vd_folder_dialog_blue_icon,
                R.drawable.vd_folder_dialog_bluish_violet_icon,
                R.drawable.vd_folder_dialog_purple_icon,
        };
    }

    public final class ColorViewHolder {
        public ImageView icon;
    }

    @Override
    public int getCount() {
        return colorResIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource ID boxed as an Integer, so callers cast the item back to int to get
        // the drawable.
        return colorResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder;
        if (convertView == null) {
            holder = new ColorViewHolder();
            convertView = View.inflate(context, R.layout.folder_color_dialog_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.folder_color_image);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder from the inflate branch, so no new view
            // lookup is needed.
            holder = (ColorViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(colorResIds[position]);
        return convertView;
    }
}
