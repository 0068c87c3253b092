package com.android.notes.xspace.todo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.notes.todo.ToDoAdapter;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Moves to-dos out of the list. To the second space: this device has none (the transfer manager
 * offers it only where it exists), so nothing moves. To the calendar, once the system's dialog
 * confirmed: each to-do becomes an event of the first calendar (at its reminder time, or now),
 * and leaves the list.
 */
public final class XSpaceTodoTransfer {
    private static final String TAG = "XSpaceTodoTransfer";
    private static final XSpaceTodoTransfer INSTANCE = new XSpaceTodoTransfer();

    private XSpaceTodoTransfer() {
    }

    public static XSpaceTodoTransfer getInstance() {
        return INSTANCE;
    }

    public void transfer(Activity activity, ToDoAdapter adapter, List list) {
        LogUtils2.d(TAG, "transfer: no second space on this device");
    }

    public void onCalendarResult(ToDoAdapter adapter, List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ContentResolver resolver = com.android.notes.NotesBaseApplication.getInstance().getContentResolver();
        long calendarId;
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                LogUtils2.d(TAG, "onCalendarResult: no calendar");
                return;
            }
            calendarId = cursor.getLong(0);
        } catch (SecurityException e) {
            LogUtils2.d(TAG, "onCalendarResult: no calendar permission");
            return;
        }
        List<ToDoBean> moved = new ArrayList<>();
        for (Object item : list) {
            ToDoBean bean = (ToDoBean) item;
            long start = bean.reminderTime > 0 ? bean.reminderTime : System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, bean.content);
            values.put(CalendarContract.Events.DTSTART, start);
            values.put(CalendarContract.Events.DTEND, start);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri event = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            if (event != null) {
                moved.add(bean);
            }
        }
        adapter.deleteBeans(moved);
    }

    public void release() {
    }
}
