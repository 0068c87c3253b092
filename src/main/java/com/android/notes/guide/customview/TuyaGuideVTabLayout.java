/*
 * A tab layout for a guide screen that adds a given number of tabs and marks the current one by
 * changing its icon. addTabs creates the items with the normal point icon, keeps them in tabItems
 * and passes each to Z0. updateTabIcons then walks the same list, giving the pressed point icon to
 * the given index and the normal icon to every other item.
 */
package com.android.notes.guide.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.android.notes.R;
import com.torviria.widget.tabs.VTabLayout;

import j.a_2;

import java.util.ArrayList;
import java.util.List;

public class TuyaGuideVTabLayout extends VTabLayout {
    List<CustomerTabItem> tabItems = new ArrayList<>();

    public TuyaGuideVTabLayout(Context context) {
        super(context);
    }

    public TuyaGuideVTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TuyaGuideVTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TuyaGuideVTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Appends to tabItems without clearing it, so a second call keeps the earlier items; the
     * indicator color is set once, after the loop.
     */
    public void addTabs(Context context, int num) {
        for (int i = 0; i < num; i++) {
            CustomerTabItem item = new CustomerTabItem(context);
            item.setIcon(a_2.b(context, R.drawable.tuya_tabloh_tablet_seekbar_point_normal));
            tabItems.add(item);
            Z0(item, true);
        }
        setIndicatorColor(0);
    }

    /**
     * An index outside 0 to size − 1 leaves every item with the normal icon, and null entries are
     * skipped.
     */
    public void updateTabIcons(Context context, int currIndex) {
        for (int i = 0; i < tabItems.size(); i++) {
            CustomerTabItem customerTabItem = tabItems.get(i);
            if (customerTabItem == null) {
                continue;
            }
            if (i == currIndex) {
                customerTabItem.setIcon(a_2.b(context, R.drawable.tuya_tabloh_tablet_seekbar_point_presst));
            } else {
                customerTabItem.setIcon(a_2.b(context, R.drawable.tuya_tabloh_tablet_seekbar_point_normal));
            }
        }
    }
}
