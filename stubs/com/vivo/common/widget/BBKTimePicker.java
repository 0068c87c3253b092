package com.vivo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/** Stand-in for the vendor framework's time picker: the platform's time picker. */
public class BBKTimePicker extends TimePicker {

    public BBKTimePicker(Context context) {
        super(context);
    }

    public BBKTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
