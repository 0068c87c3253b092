/*
 * Supplies numeric wheel labels for a fixed range min..max, padded to two digits and shown with
 * localized digits in a few languages; BBKNoteAlarmTimePicker uses it for its hour and minute
 * wheels.
 */
package com.android.notes.datetimepicker;

import android.content.res.Resources;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 提供可变滚动范围数字 显示回调
 */
public class NumberScrollAdapter extends ScrollNumberPicker.ScrollAdapter {

    private int minValue;
    private int maxValue;

    public NumberScrollAdapter(int min, int max) {
        minValue = min;
        maxValue = max;
    }


    @Override
    public int getItemCount() {
        // Both ends count: 0..23 gives 24 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItemText(int position) {
        // Positions past the end show max; position 5 with min 0 gives 05.
        String value = String.format("%02d", Math.min(position + minValue, maxValue));
        // For ar, bn, ne, as and mr the padded text is reformatted with the system locale's
        // NumberFormat, which drops the leading zero, so 05 becomes one localized digit.
        if (usesLocalizedDigits()) {
            final Locale systemLocale = Resources.getSystem().getConfiguration().locale;
            final NumberFormat format = NumberFormat.getInstance(systemLocale);
            value = format.format(Integer.parseInt(value));
        }
        return value;
    }

    private boolean usesLocalizedDigits() {
        return "ar".equals(Locale.getDefault().getLanguage()) ||
                "bn".equals(Locale.getDefault().getLanguage()) ||
                "ne".equals(Locale.getDefault().getLanguage()) ||
                "as".equals(Locale.getDefault().getLanguage()) ||
                "mr".equals(Locale.getDefault().getLanguage());
    }

}
