/*
 * Turns a grid position into an index of the shared category list by adding page times pageSize,
 * so each page's adapter reads the same list and only its window differs. Cells keep their icon
 * and name views in a holder stored in the view's tag, so a recycled cell is rebound without new
 * lookups.
 */
package com.android.notes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for one page of the bill edit screen's category grid. Page 0 shows the first pageSize
 * categories, page 1 the next pageSize, and so on; a page past the end is empty.
 */
public class BillCategoryGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<BillCategoryBean> categories;
    private final int page;
    private final int pageSize;

    public BillCategoryGridAdapter(Context context, List<BillCategoryBean> categories, int page, int pageSize) {
        this.context = context;
        this.categories = categories;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Categories left from this page's first index; e.g. 10 categories with pageSize 8 give
        // page 0 eight cells, page 1 two, and page 2 gets -6, clamped to 0.
        int left = categories.size() - page * pageSize;
        return Math.max(0, Math.min(pageSize, left));
    }

    @Override
    public Object getItem(int position) {
        return categories.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the whole list, so cells of different pages never share an id.
        return page * pageSize + position;
    }

    private static final class CategoryViewHolder {
        ImageView iconView;
        TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.bill_category_grid_item, null);
            holder = new CategoryViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.bill_category_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.bill_category_name);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        BillCategoryBean category = (BillCategoryBean) getItem(position);
        holder.iconView.setImageResource(category.getIconId());
        holder.nameView.setText(category.getName());
        return convertView;
    }
}
