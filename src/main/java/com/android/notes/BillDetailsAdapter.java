/*
 * Flattens the bills into one row list holding both date rows and bill rows, rebuilt by buildItems
 * from the constructor and setItems; counts, view types and enabled state all read that row list.
 * The checked set is keyed by bill id, not by position, so it survives rebuilds and removals, and
 * setItems prunes ids whose bills are gone. removeItem edits the row list in place and drops a
 * date row left with no bill under it.
 */
package com.android.notes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.bill.BillUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.widget.common.list.animation.ListAnimationHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The bill list's adapter (bill details and category details screens). The bills come in time
 * order; a date row (view type 0, bill id -1) opens each day, followed by that day's bill rows
 * (view type 1). Checked bills are kept by bill id for edit mode.
 */
public class BillDetailsAdapter extends BaseAdapter {
    private static final String TAG = "BillDetailsAdapter";
    public static final int TYPE_DATE = 0;
    public static final int TYPE_BILL = 1;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ListItemWrapper> items = new ArrayList<>();
    private HashSet<Long> checkedIds = new HashSet<>();
    private ListAnimationHelper animationHelper;

    public BillDetailsAdapter(Context context, List<BillDetailsBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        buildItems(list);
    }

    /**
     * One row: a date row has a null bean and carries the date text; a bill row carries its bean
     * and that bill's date.
     */
    static class ListItemWrapper {
        final int viewType;
        final BillDetailsBean bean;
        final String date;

        ListItemWrapper(int viewType, BillDetailsBean bean, String date) {
            this.viewType = viewType;
            this.bean = bean;
            this.date = date;
        }
    }

    private void buildItems(List<BillDetailsBean> list) {
        items.clear();
        if (list == null) {
            return;
        }
        // Only consecutive bills with equal dates share a date row; a date seen again later opens
        // a new one. A null date is compared as an empty string, so a run of bills without a date
        // gets one date row, whose text is null.
        String lastDate = null;
        for (BillDetailsBean bean : list) {
            String date = bean.getBillDate();
            if (lastDate == null || !TextUtils.equals(lastDate, date == null ? "" : date)) {
                items.add(new ListItemWrapper(TYPE_DATE, null, date));
                lastDate = date == null ? "" : date;
            }
            items.add(new ListItemWrapper(TYPE_BILL, bean, date));
        }
    }

    public void setItems(List<BillDetailsBean> list) {
        // Rebuilt before pruning, so the ids kept are those of the new bills.
        buildItems(list);
        // Checked ids of bills that are gone are dropped.
        HashSet<Long> ids = new HashSet<>();
        for (ListItemWrapper item : items) {
            if (item.viewType == TYPE_BILL) {
                ids.add(item.bean.getBillId());
            }
        }
        checkedIds.retainAll(ids);
        notifyDataSetChanged();
    }

    public void setAnimationHelper(ListAnimationHelper helper) {
        animationHelper = helper;
    }

    /** Removes the row at the position, and its date row when that day has no bill left. */
    public void removeItem(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }
        ListItemWrapper removed = items.remove(position);
        if (removed.viewType == TYPE_BILL) {
            checkedIds.remove(removed.bean.getBillId());
        }
        // If the removed bill was the only one of its day, the row before is a date row and the
        // row now at position is another date row or the list end; e.g. removing position 1 from
        // [D1, B1, D2, B2] leaves D1 before D2, so D1 goes too, giving [D2, B2]. The list view is
        // not notified here.
        int before = position - 1;
        if (before >= 0 && items.get(before).viewType == TYPE_DATE
                && (position >= items.size() || items.get(position).viewType == TYPE_DATE)) {
            items.remove(before);
        }
    }

    /** The bill id at the position, -1 for a date row or a position out of range. */
    public long getBillId(int position) {
        if (position < 0 || position >= items.size() || items.get(position).viewType != TYPE_BILL) {
            return -1;
        }
        return items.get(position).bean.getBillId();
    }

    public String getTitle(int position) {
        if (position < 0 || position >= items.size() || items.get(position).viewType != TYPE_BILL) {
            return "";
        }
        return BillUtils.getTypeName(items.get(position).bean.getBillCategoryName());
    }

    /** The position of the bill with this amount and time, or -1. */
    public int findPosition(double amount, long time) {
        for (int i = 0; i < items.size(); i++) {
            ListItemWrapper item = items.get(i);
            // Amount is matched with exact double equality and time against the update time; the
            // first matching bill wins.
            if (item.viewType == TYPE_BILL && item.bean.getBillAmount() == amount
                    && item.bean.getUpdateTime() == time) {
                return i;
            }
        }
        return -1;
    }

    /** The number of bill rows (date rows not counted). */
    public int getItemCount() {
        int count = 0;
        for (ListItemWrapper item : items) {
            if (item.viewType == TYPE_BILL) {
                count++;
            }
        }
        return count;
    }

    public boolean isChecked(long billId) {
        return checkedIds.contains(billId);
    }

    public void setChecked(long billId, boolean checked) {
        if (checked) {
            checkedIds.add(billId);
        } else {
            checkedIds.remove(billId);
        }
    }

    /**
     * Clearing first makes the set exactly the current bill ids, with no ids of removed bills left
     * over.
     */
    public void setAllChecked(boolean checked) {
        checkedIds.clear();
        if (checked) {
            for (ListItemWrapper item : items) {
                if (item.viewType == TYPE_BILL) {
                    checkedIds.add(item.bean.getBillId());
                }
            }
        }
    }

    public void clearChecked() {
        checkedIds.clear();
    }

    public int getCheckedCount() {
        return checkedIds.size();
    }

    public ArrayList<Long> getCheckedIds() {
        // A copy, in the hash set's order rather than row order.
        return new ArrayList<>(checkedIds);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Null for a date row.
        return items.get(position).bean;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching TYPE_DATE and TYPE_BILL, so the list recycles each row only into a
        // view of its own type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position counts as a date row, so isEnabled reports it as not clickable.
        if (position < 0 || position >= items.size()) {
            return TYPE_DATE;
        }
        return items.get(position).viewType;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_BILL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemWrapper item = items.get(position);
        if (item.viewType == TYPE_DATE) {
            // A recycled view here comes from the date layout, whose root is used directly as a
            // TextView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.bill_details_list_date, parent, false);
            }
            ((TextView) convertView).setText(item.date);
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bill_details_list_item, parent, false);
        }
        BillDetailsBean bean = item.bean;
        ((ImageView) convertView.findViewById(R.id.bill_item_icon))
                .setImageResource(BillUtils.getTypeIconRes(bean.getBillCategoryName()));
        ((TextView) convertView.findViewById(R.id.bill_item_name))
                .setText(BillUtils.getTypeName(bean.getBillCategoryName()));
        TextView remarks = convertView.findViewById(R.id.bill_item_remarks);
        remarks.setText(bean.getBillRemarks());
        // Visibility is set both ways because a recycled row may still show the remarks line of an
        // earlier bill.
        remarks.setVisibility(TextUtils.isEmpty(bean.getBillRemarks()) ? View.GONE : View.VISIBLE);
        // 0 is expense and any other value is income.
        String amount = BillUtils.amountFormat.format(bean.getBillAmount());
        ((TextView) convertView.findViewById(R.id.bill_item_amount))
                .setText(bean.getBillType() == 0 ? "-" + amount : "+" + amount);
        // An animation update that throws is logged and ignored, so the row is still returned.
        if (animationHelper != null) {
            try {
                animationHelper.updateControlList(convertView);
            } catch (Exception e) {
                NoteLog.debug(TAG, "---updateControlList FAILED!---" + e);
            }
        }
        return convertView;
    }
}
