package com.android.notes.jovifavorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.android.notes.utils.AnalyticsUtils;

/**
 * used for the checkbox for the status of the Jovifavorite.
 */
public class JoviFavoriteCheckBox extends CheckBox {

    public JoviFavoriteCheckBox(Context context) {
        super(context);
    }

    public JoviFavoriteCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoviFavoriteCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public JoviFavoriteCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Toggles only when FavoriteManager accepts the new status. Otherwise the box keeps its state,
     * and an alert is shown if the host is JoviFavoriteActivity.
     */
    @Override
    public void toggle() {
        boolean opened = isChecked();
        if (FavoriteManager.getInstance(getContext()).setOpenStatus(!opened)) {
            // the status set is success
            setChecked(!opened);
        } else {
            // the status could not be set, let the activity show its alert dialog
            Context context = getContext();
            if (context instanceof JoviFavoriteActivity) {
                ((JoviFavoriteActivity)context).showAlertDialog();
            }
        }
        // Reported on every tap, whether or not the status changed. The value is the requested
        // state: "1" for opening, "0" for closing.
        AnalyticsUtils.reportEvent("035|003|01|040", true, "open_status",
            opened ? "0" : "1");
    }
}
