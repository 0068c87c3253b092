/*
 * List adapter for the monthly report's per-category rows. Each ClassBillBean is wrapped with view
 * type 0 and sorted by percentage, highest first. getView binds each row to a
 * MonthlyReportListItem: an icon for the bill type, a "percent#count#total" text and a bar
 * coloured by type. updateData replaces and resorts the rows, while notifyDataChanged2 only
 * redraws the current ones.
 */
package com.android.notes.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MonthlyReportListAdapter extends BaseAdapter {

    private Context context;
    private boolean dirty = false;

    private ArrayList<ListItemWrapper> items = new ArrayList<>();
    /**
     * Sorts in descending order. Percentages are compared as exact values, so 12.345 sorts before
     * 12.341.
     */
    private Comparator comparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            ListItemWrapper leftItem = (ListItemWrapper) lhs;
            ListItemWrapper rightItem = (ListItemWrapper) rhs;
            // Passing the right-hand item first reverses the natural float order, giving the
            // descending sort.
            return Float.compare(rightItem.bean.percentage, leftItem.bean.percentage);
        }
    };
    LayoutInflater inflater;

    /**
     * Public constructor
     */
    public MonthlyReportListAdapter(Context appContext, List<ClassBillBean> list) {
        // The application context is kept, but the inflater comes from the context passed in.
        context = appContext.getApplicationContext();
        inflater = LayoutInflater.from(appContext);
        setItems(list);
    }

    @Override
    public int getCount() {
        // An empty list, including after a null input to setItems, reports 0 rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(items.get(position) == null){
            return null;
        }
        return items.get(position).getBean();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every wrapper is built with view type 0, which matches getViewTypeCount returning 1.
        return items.get(position).viewType;
    }

    /**
     * Pairs a bean with its row view type so the bean can be sorted and bound by getView.
     */
    public static class ListItemWrapper {
        final ClassBillBean bean;
        final int viewType;
        final String tag;

        ListItemWrapper(int viewType, ClassBillBean bean) {
            this.viewType = viewType;
            this.bean = bean;
            this.tag = "";
        }

        public ClassBillBean getBean() {
            return bean;
        }
    }

    public static class ViewHolder {
        public MonthlyReportListItem itemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        int itemViewType = getItemViewType(position);
        // New rows are inflated and their holder stored as the tag; recycled rows recover the
        // holder from that tag.
        if (convertView == null) {
            if(itemViewType == 0){
                convertView = inflater.inflate(R.layout.monthly_report_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.itemView = (MonthlyReportListItem) convertView;
                convertView.setTag(viewHolder);
            }else{
                //other category is not handled
            }
        } else {
            if(itemViewType == 0) {
                viewHolder = (ViewHolder)convertView.getTag();
            }else{
                //other category is not handled
            }
        }

        if(itemViewType == 0){
            // A row type other than 0 gets no holder and hits this branch as well.
            if (viewHolder == null) {
                NoteLog.d("MonthlyReportListAdapter", "getView : null == viewHolder!");
                return null;
            }
            MonthlyReportListItem itemView = viewHolder.itemView;
            // Called on every bind, including recycled views, before any content is set.
            itemView.onFinishInflate();

            ClassBillBean currentItem = items.get(position).bean;
            itemView.setClassTypeIcon(currentItem.billType);

            final StringBuilder percentText = new StringBuilder();
            NoteLog.v("MonthlyReportListAdapter", "bean.percentage=" + currentItem.percentage);
            // Above 99.95 the share is shown as "100" and below 1.0 as "<1", so e.g. 99.96 gives
            // "100#count#total" and 0.4 gives "<1#count#total"; the item view splits the text on
            // '#'.
            if (currentItem.percentage > 99.95F) {
                percentText.append("100#" + currentItem.count + "#" + BillUtils.amountFormat.format(currentItem.total));
            } else if (currentItem.percentage < 1.0F) {
                percentText.append("<1#" + currentItem.count + "#" + BillUtils.amountFormat.format(currentItem.total));
            } else {
                percentText.append(BillUtils.oneDecimalFormat.format(currentItem.percentage) + "#"
                        + currentItem.count + "#" + BillUtils.amountFormat.format(currentItem.total));
            }
            itemView.setContent(percentText, null);
            // The bar gets the raw, unrounded percentage and the colour for the bean's bill type.
            itemView.setHorizontalBarView2(currentItem.percentage, classTypeOf(currentItem.billType));
        }else{
            //other category is not handled
        }
        return convertView;
    }

    private void setItems(List<ClassBillBean> list) {
        // Rows are cleared first, so a null list leaves the adapter empty rather than stale.
        items.clear();
        if (list == null) {
            return;
        }
        for (int i=0; i<list.size(); i++) {
            final ClassBillBean bean = list.get(i);
            items.add(new ListItemWrapper(0,bean));
        }
        try {
            NoteLog.d("MonthlyReportListAdapter", "Collections.sort");
            // Sort failures are logged and swallowed, so rows may keep their insertion order.
            Collections.sort(items, comparator);
        } catch (Exception e) {
            NoteLog.d("MonthlyReportListAdapter", "MonthlyAdapter : Error " + e.getMessage());
        }
    }

    public void updateData(List<ClassBillBean> list) {
        // Replaces the rows and refreshes the view; notifyDataChanged2 below redraws without
        // replacing them.
        setItems(list);
        notifyDataSetChanged();
    }

    public void notifyDataChanged2() {
        NoteLog.v("MonthlyReportListAdapter", "notifyDataChanged()");
        notifyDataSetChanged();
    }

    /**
     * Returns the color for the given class type.
     */
    private int classTypeOf(String payType){
        return BillUtils.getTypeColor(payType);
    }
}
