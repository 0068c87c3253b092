package com.android.notes.bill;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.widget.HorizontalBarView;

/**
 * One category row of the monthly report: the category's icon and name, its share of the month
 * in percent, its number of bills, its total and a bar as long as its share.
 */
public class MonthlyReportListItem extends LinearLayout {
    private ImageView typeIcon;
    private TextView typeName;
    private TextView percentText;
    private TextView countText;
    private TextView amountText;
    private HorizontalBarView barView;
    private String billType;

    public MonthlyReportListItem(Context context) {
        super(context);
    }

    public MonthlyReportListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthlyReportListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the row's views; the adapter calls it again on every bind, which is harmless.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        typeIcon = (ImageView) findViewById(R.id.class_type_icon);
        typeName = (TextView) findViewById(R.id.class_type_name);
        percentText = (TextView) findViewById(R.id.class_type_percent);
        countText = (TextView) findViewById(R.id.class_type_count);
        amountText = (TextView) findViewById(R.id.class_type_amount);
        barView = (HorizontalBarView) findViewById(R.id.class_type_bar);
    }

    /** Shows the icon and the name of the bill's category (its event name). */
    public void setClassTypeIcon(String eventName) {
        billType = eventName;
        typeIcon.setImageResource(BillUtils.getTypeIconRes(eventName));
        typeName.setText(BillUtils.getTypeName(eventName));
    }

    /**
     * content is "percent#count#amount", e.g. "12.5#3#1,200.00"; a name, when given, replaces the
     * category's name.
     */
    public void setContent(CharSequence content, CharSequence name) {
        if (!TextUtils.isEmpty(name)) {
            typeName.setText(name);
        }
        String[] parts = content == null ? new String[0] : content.toString().split("#");
        percentText.setText(parts.length > 0 ? parts[0] + "%" : "");
        countText.setText(parts.length > 1 ? parts[1] : "");
        amountText.setText(parts.length > 2 ? parts[2] : "");
    }

    /** Grows the bar to the category's share (0 to 100) in the category's colour. */
    public void setHorizontalBarView2(float percentage, int color) {
        barView.setColor(color);
        barView.setMaxX(percentage);
        barView.startAnimation();
    }
}
