/*
 * Supplies the date wheel's labels, one per day: position p is 1970-01-01 plus p days in cyclic
 * mode, or today plus p days otherwise. The position equal to todayPosition shows the today label
 * and the week string instead of a date. Labels use the same zh_ pattern choice as
 * BBKNoteAlarmTimePicker, whose onDateSelected parses them back.
 */
package com.android.notes.datetimepicker;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.android.notes.NotesApplication;
import com.android.notes.R;

import java.util.Calendar;
import java.util.Locale;

public class DateScrollAdapter extends ScrollNumberPicker.ScrollAdapter {
    private String pickerPattern = null;
    // one label slot per selectable day
    private String[] dateLabels = new String[24837];
    /**
     * Resources come from NotesApplication.getInstance(), which must exist before any adapter is
     * built.
     */
    private Context context = NotesApplication.getInstance();
    private String todayLabel;
    private String weekLabel;

    private boolean cyclic;
    private int todayPosition;

    public DateScrollAdapter(boolean isCyclic) {
        if (Locale.getDefault().toString().startsWith("zh_")) {
            pickerPattern = context.getResources().getString(R.string.picker_string_cn);
        } else {
            pickerPattern = context.getResources().getString(R.string.picker_string);
        }
        todayLabel = context.getResources().getString(R.string.today);
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        // The week string is formatted once, from today, and reused for the today item.
        weekLabel = (String) DateFormat.format(context.getResources().getString(R.string.picker_week_string), calendar);
        this.cyclic = isCyclic;
        if (cyclic) {
            calendar.set(1970, 0, 1);
            // Both instants add their own zone offset and share the same time of day, so the
            // quotient counts local days: if today is 1970-01-03, the position is 2.
            long start = calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
            todayPosition = (int) ((now + calendar.getTimeZone().getOffset(now) - start) / 86400000L);
        } else {
            todayPosition = 0;
        }
    }

    @Override
    public int getItemCount() {
        return dateLabels.length;
    }

    @Override
    public String getItemText(int position) {
        String text = null;
        // The today check comes first, so that position never shows a date label.
        if (todayPosition == position) {
            if (Locale.getDefault().toString().startsWith("zh_")) {
                text = todayLabel + weekLabel;
            } else {
                text = todayLabel + " " + weekLabel;
            }
            return text;
        }
        if (position >= dateLabels.length) {
            return text;
        }
        if (TextUtils.isEmpty(dateLabels[position])) {
            Calendar calendar = Calendar.getInstance();
            if (cyclic) {
                calendar.set(1970, 0, 1);
                calendar.add(Calendar.DAY_OF_YEAR, position);
                // In cyclic mode, dates outside 1970..2037 get an empty label.
                if (calendar.get(Calendar.YEAR) < 1970 || calendar.get(Calendar.YEAR) > 2037) {
                    text = "";
                } else {
                    text = (String) DateFormat.format(pickerPattern, calendar);
                }
            } else {
                // Non-cyclic positions count from the current moment, so position 0 is today.
                long now = System.currentTimeMillis();
                calendar.setTimeInMillis(now);
                calendar.add(Calendar.DAY_OF_YEAR, position);
                text = (String) DateFormat.format(pickerPattern, calendar);
            }

        } else {
            text = dateLabels[position];
        }
        return text;
    }
}
