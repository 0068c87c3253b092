package com.android.notes.todo;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.android.notes.R;

/**
 * The "move to" menu of the selected to-dos: to the second space where the device has one,
 * otherwise to the calendar.
 */
public class TransferPopup {
    private ListPopupWindow popup;

    public void show(Activity activity, View anchor, boolean xSpace, AdapterView.OnItemClickListener listener,
                     Runnable onDismiss) {
        popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{activity.getString(xSpace ? R.string.string_7f10066f : R.string.string_7f100665)}));
        popup.setOnItemClickListener(listener);
        popup.setOnDismissListener(onDismiss::run);
        popup.setModal(true);
        popup.show();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
