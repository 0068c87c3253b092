package com.vivo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.vivo.common.widget.BBKTimePicker;

/**
 * Stand-in for the vendor framework's time-picker dialog: a dialog around a {@link BBKTimePicker};
 * its OK button reports the picked time to the listener.
 */
public class BBKTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(BBKTimePicker view, int hourOfDay, int minute);
    }

    private final BBKTimePicker timePicker;

    public BBKTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context);
        timePicker = new BBKTimePicker(context);
        timePicker.setIs24HourView(is24HourView);
        updateTime(hourOfDay, minute);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface dialog, int which) -> {
            if (listener != null) {
                timePicker.clearFocus();
                listener.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface dialog, int which) -> cancel());
    }

    public void updateTime(int hourOfDay, int minute) {
        timePicker.setHour(hourOfDay);
        timePicker.setMinute(minute);
    }
}
