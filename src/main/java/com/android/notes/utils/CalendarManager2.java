/*
 * Mirrors note reminders into the system calendar through a dedicated local calendar account, and
 * links each event to its note by storing the note id in the event's SYNC_DATA9 column. Callers
 * pass a NoteRef to submitChange, which drops the request when the calendar app's version code is
 * below the shared limit. Otherwise it queues an EventTask on a cached pool thread. The task finds
 * or creates the account, then uses the ref's type to choose insert, update, delete, batch delete
 * or delete all. The calendar id is cached in a shared field guarded by the instance lock, and
 * batchInsertEvents refreshes it under that same lock before inserting many events on the caller's
 * thread.
 */
package com.android.notes.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.javabean.NoteRef;
import com.android.notes.noteseditor.NoteInfo;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 把便签中的待办事件同步到日历中去
 */
public final class CalendarManager2 {

    /**
     * Only index 0 is read, as the calendar id in queryAccountId, so the other columns may be
     * reordered freely.
     */
    private static final String[] CALENDAR_PROJECTION = new String[] {
            Calendars._ID, // 0
            Calendars.CALENDAR_DISPLAY_NAME, // 1
            Calendars.OWNER_ACCOUNT, // 2
            Calendars.CALENDAR_COLOR//3
    };

    /**
     * Used only by updateEvent, which checks just the row count, so the column order has no effect
     * there.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
            Events._ID, // 0
            Events.TITLE, // 1
            Events.CALENDAR_ID, // 2
            Events.DESCRIPTION, // 3
            Events.DTSTART, // 4
            Events.DTEND, // 5
            Events.SYNC_DATA9, // 6, the noteId
            Events.SYNC_DATA10, // 7
    };
    /**
     * Must match the account name and type written by insertAccount and passed as URI parameters
     * in initEventUri and insertAccount; if they differ, the account is never found and another
     * one gets created.
     */
    private static final String[] ACCOUNT_ARGS = new String[] {
            "bbknotes", "LOCAL"
    };

    private Context context = null;
    private Uri eventUri;

    /**
     * -1 means no account is known, and any negative value makes event work return early.
     * EventTask fills it once and then keeps it, while batchInsertEvents queries it again on every
     * call.
     */
    private long calendarId = -1;

    private CalendarManager2(Context context) {
        this.context = context;
        initEventUri();
    }

    /**
     * The context argument is not used. The single instance is built on first access from the
     * application object, so any caller context gives the same manager.
     */
    public static CalendarManager2 getInstance(Context context) {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The class loader initialises INSTANCE on first access, so creation is lazy and happens once
     * without explicit locking.
     */
    private static class InstanceHolder {
        private static final CalendarManager2 INSTANCE = new CalendarManager2(NotesApplication.getInstance());

    }

    private void initEventUri() {
        // Marks the caller as sync adapter for the notes account. Only insertEvent uses this URI;
        // updates and deletes go through the plain Events URI.
        eventUri = Events.CONTENT_URI.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "bbknotes")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL")
                .build();
    }

    /**
     * 在子线程中处理日历事件的变更，不影响主线程
     */

    public void submitChange(NoteRef update) {
        if (StaticUtils.getAppVersionCode(context, "com.evmerel.calendar") < StaticUtils.defaultLimit4500) {
            return;
        }
        // Each change becomes its own pool task, so the order in which two quick changes apply
        // depends on the pool.
        EventTask task = new EventTask(update);
        ThreadPoolExecutors.getInstance().execute(task, ThreadPoolExecutors.ThreadType.CACHE_THREAD);
    }

    private final class EventTask implements Runnable {

        private NoteRef note = null;

        private EventTask(NoteRef update) {
            this.note = update;
        }

        @Override
        public void run() {
            // Types below 1 are ignored. Types above 5 still run the account lookup and then reach
            // the empty default case.
            if (note != null && note.getType() >= 1) {
                // batchInsertEvents takes the same instance lock, so two threads cannot both see
                // no account and each insert one.
                synchronized (CalendarManager2.this) {
                    if (calendarId < 0) {
                        calendarId = queryAccountId();
                        // Only insert (1) and update (2) may create the account. Delete types 3 to
                        // 5 return when no account exists, because there is nothing to remove.
                        if (calendarId < 0 && (note.getType() == 1 || note.getType() == 2)) {
                            // 初次插入时才插入账户
                            calendarId = insertAccount();
                        }
                    }
                }
                // Still negative when calendar permission is missing, when the query failed, or
                // when the account insert failed.
                if (calendarId < 0) {
                    return;
                }

                switch (note.getType()) {
                    case 1:
                        insertEvent(note.getNoteId(), note.getContent(), note.getTimestamp());
                        break;
                    case 2:
                        updateEvent(note.getNoteId(), note.getContent(), note.getTimestamp());
                        break;
                    case 3:
                        deleteEvent(note.getNoteId());
                        break;
                    case 4:
                        batchDeleteEvents(note.getNoteIds());
                        break;
                    case 5:
                        deleteAllEvents();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 检查是否存在便签的日历账户，存在则返回calendarId
     */
    private long queryAccountId() {
        // Without calendar permission the method reports no account. EventTask may then call
        // insertAccount, whose failure is caught and also yields -1.
        if (!PermissionUtils.hasCalendarPermission()) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Calendars.CONTENT_URI, CALENDAR_PROJECTION,
                    Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
                    ACCOUNT_ARGS, null);
            // If several calendars match, the first row wins; its id is read as an int and widened
            // to long.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int id = cursor.getInt(0);
                return id;
            } else {
                Logger.debug("CalendarManager", "LocalNotes account not exit!");
            }
        } catch (Exception e) {
            Logger.errorWithTrace("CalendarManager", "---queryAccountId Exception !---", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 插入日历账户
     */

    private long insertAccount() {
        // Account name, type and owner repeat ACCOUNT_ARGS, so queryAccountId finds this row
        // later. Color and access level are written as strings.
        ContentValues contentValues = new ContentValues();
        contentValues.put(Calendars.ACCOUNT_NAME, "bbknotes");
        contentValues.put(Calendars.ACCOUNT_TYPE, "LOCAL");
        contentValues.put(Calendars.CALENDAR_DISPLAY_NAME, "Notes");//日历默认名称
        contentValues.put(Calendars.OWNER_ACCOUNT, "bbknotes");

        contentValues.put(Calendars.CALENDAR_COLOR, "-6666668");//日历默认color
        contentValues.put(Calendars.CALENDAR_ACCESS_LEVEL, "200");
        contentValues.put(Calendars.SYNC_EVENTS, "1");//表示需要同步


        Uri result;
        try {
            // The query parameters mark the insert as coming from a sync adapter for the same
            // account that ACCOUNT_ARGS names.
            result = context.getContentResolver().insert(
                    Calendars.CONTENT_URI
                            .buildUpon()
                            .appendQueryParameter(
                                    CalendarContract.CALLER_IS_SYNCADAPTER,
                                    "true")
                            .appendQueryParameter(Calendars.ACCOUNT_NAME,
                                    "bbknotes")
                            .appendQueryParameter(Calendars.ACCOUNT_TYPE,
                                    "LOCAL")
                            .build(), contentValues);
        } catch (Exception e) {
            Logger.debug("CalendarManager", "insertAccount Exception:" + e);
            result = null;
        }

        // The new row's id is the last path segment of the returned URI, so ".../calendars/7"
        // gives 7. A null result or an exception gives -1, and the account stays unknown.
        long calendarId = result == null ? -1 : ContentUris.parseId(result);
        return calendarId;
    }

    /**
     * to insert the event to calendar account
     */
    private void insertEvent(long noteId, String content, long timeMills) {
        Logger.debug("CalendarManager", "insertEvent noteId : " + noteId + ",timeMills:" + timeMills);
        // A timestamp of zero or less means there is no reminder time, so no event is written.
        // This also applies when updateEvent falls back to this method.
        if (timeMills <= 0) {
            return;
        }

        ContentValues values = new ContentValues();
        // Start and end are equal, which makes a zero-length event at the reminder time.
        values.put(Events.DTSTART, timeMills);//开始时间
        values.put(Events.DTEND, timeMills);//结束时间
        values.put(Events.TITLE, buildEventTitle(content));//标题
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The note id, stored as text, is the only link back to the note; every update and delete
        // selects on it together with the calendar id.
        values.put(Events.SYNC_DATA9, "" + noteId);
        values.put(Events.DESCRIPTION, context.getString(R.string.calendar_from_notes));
        try {
            //添加事件
            context.getContentResolver().insert(eventUri, values);
        } catch (Exception e) {
            // An insert failure is only printed. A later update then finds no row and tries to
            // insert again.
            e.printStackTrace();
        }
    }

    /**
     * to delete a event from calendar account
     */
    private void deleteEvent(long noteId) {
        Logger.debug("CalendarManager", "deleteEvent noteId : " + noteId);
        // Builds one delete, selected by note id and calendar id. When no row matches, the batch
        // deletes nothing.
        Builder builder = ContentProviderOperation
                .newDelete(Events.CONTENT_URI);
        ArrayList<ContentProviderOperation> datas = new ArrayList<ContentProviderOperation>();
        builder.withSelection(Events.SYNC_DATA9 + "=? AND " + Events.CALENDAR_ID + "=?",
                new String[] {
                        "" + noteId, calendarId + ""
                });
        datas.add(builder.build());
        try {
            context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, datas);
        } catch (Exception e) {
            Logger.debug("CalendarManager", "deleteEvent Exception:" + e);
        }
    }

    /**
     * to batch delete events from calendar account
     */
    private void batchDeleteEvents(ArrayList<Long> ids) {
        Logger.debug("CalendarManager", "batchDeleteEvent noteId : ");
        // A null or empty list returns before any provider call.
        if (ids == null || ids.size() < 1) {
            return;
        }
        Builder builder = ContentProviderOperation
                .newDelete(Events.CONTENT_URI);
        ArrayList<ContentProviderOperation> datas = new ArrayList<ContentProviderOperation>();
        // The builder is reused: each withSelection replaces the previous selection before build,
        // so each operation removes one note's event. For example, ids [4, 9] give two operations
        // that select SYNC_DATA9 "4" and "9".
        for (int i = 0; i < ids.size(); i++) {
            builder.withSelection(Events.SYNC_DATA9 + "=? AND " + Events.CALENDAR_ID + "=?",
                    new String[] {
                            "" + String.valueOf(ids.get(i)), calendarId + ""
                    });
            datas.add(builder.build());
        }
        try {
            // All deletes go in one applyBatch call; an exception is only logged.
            context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, datas);
        } catch (Exception e) {
            Logger.debug("CalendarManager", "deleteEvent Exception:" + e);
        }
    }

    /**
     * delete all events of the calendar account
     */
    private void deleteAllEvents() {
        Logger.debug("CalendarManager", "deleteAllEvent");
        try {
            String[] args = new String[] {
                    calendarId + ""
            };
            // Removes every event in the notes calendar and leaves the calendar row itself in
            // place.
            context.getContentResolver().delete(Events.CONTENT_URI, Events.CALENDAR_ID + "=?",
                    args);
        } catch (Exception e) {
            Logger.debug("CalendarManager", "deleteAllEvent Exception:" + e);

        }
    }

    /**
     * to update the event of a calendar account.
     */
    private void updateEvent(long noteId, String content, long timeMills) {
        Logger.debug("CalendarManager", "updateEvent noteId : " + noteId);
        // Without calendar permission the update is dropped silently, and so is the insert
        // fallback.
        if (PermissionUtils.hasCalendarPermission()) {
            Cursor c = null;
            try {
                String select = null;
                String[] args = null;
                select = Events.SYNC_DATA9 + "=? AND " + Events.CALENDAR_ID + "=?";
                args = new String[] {
                        "" + noteId, calendarId + ""
                };

                c = context.getContentResolver().query(Events.CONTENT_URI, EVENT_PROJECTION,
                        select,
                        args, null);
                // When no event exists yet for this note, the update becomes an insert and returns
                // here, so a reminder added to an existing note still gets an event.
                if (c == null || c.getCount() < 1) {
                    insertEvent(noteId, content, timeMills);
                    return;
                }

            } catch (Exception e) {
                // A query failure does not stop the method; it goes on to the update below.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            Builder builder = ContentProviderOperation
                    .newUpdate(Events.CONTENT_URI);
            ArrayList<ContentProviderOperation> datas = new ArrayList<ContentProviderOperation>();

            String[] args = new String[] {
                    "" + noteId, calendarId + ""
            };

            // Only the title, times and description are rewritten; the calendar id, timezone and
            // SYNC_DATA9 keep the values set at insert.
            ContentValues contentValues = new ContentValues();
            contentValues.put(Events.TITLE, buildEventTitle(content));
            contentValues.put(Events.DTSTART, timeMills);
            contentValues.put(Events.DTEND, timeMills);
            contentValues.put(Events.DESCRIPTION, context.getString(R.string.calendar_from_notes));


            // Uses the same note-id and calendar-id selection as the deletes, so every matching
            // event in the notes calendar receives the new values.
            builder.withSelection(Events.SYNC_DATA9 + "=? AND " + Events.CALENDAR_ID + "=?", args);
            builder.withValues(contentValues);

            datas.add(builder.build());
            try {
                context.getContentResolver()
                        .applyBatch(CalendarContract.AUTHORITY, datas);
            } catch (Exception e) {
                Logger.errorWithTrace("CalendarManager", "---updateEvent Exception !---", e);
            }
        }
    }

    /**
     * batch insert events to calendar account
     */
    public void batchInsertEvents(ArrayList<NoteRef> noteRefs) {
        Logger.debug("CalendarManager", "batchInsertEvent");
        if (noteRefs == null || noteRefs.size() < 1) {
            return;
        }
        if (StaticUtils.getAppVersionCode(context, "com.evmerel.calendar") < StaticUtils.defaultLimit4500) {
            return;
        }
        // under the same lock as EventTask, so the two never both insert the account
        synchronized (this) {
            // Unlike EventTask, this always queries the account again and creates it if absent, so
            // it replaces whatever id was cached before.
            calendarId = queryAccountId();
            if (calendarId < 0) {
                // 初次插入时才插入账户
                calendarId = insertAccount();
            }
        }
        // Runs on the caller's thread with one provider insert per note, outside the lock; notes
        // without a positive timestamp are skipped inside insertEvent.
        for (int i = 0; i < noteRefs.size(); i++) {
            NoteRef note = noteRefs.get(i);
            insertEvent(note.getNoteId(), note.getContent(), note.getTimestamp());
        }
    }

    /**
     * Turns note markup into a one-line event title, with bracketed labels from resources standing
     * in for pictures and recordings.
     */
    private String buildEventTitle(String input) {
        String picture = context.getString(R.string.picture);
        String audio = context.getString(R.string.record_title);
        //当只有文字的时候直接返回文字即可
        String inputTemp = input.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + "|__END_OF_CONTENT__", "");
        // The match is lazy, so each image block between part markers becomes its own picture
        // label. For example, "a__END_OF_PART__IMG_1_2.jpg__END_OF_PART__b" becomes "a[picture]b",
        // using the label text from resources.
        String result = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(inputTemp).replaceAll("[" + picture + "]");
        result = Pattern.compile("__RECORD__", Pattern.CASE_INSENSITIVE).matcher(result).replaceAll("[" + audio + "]");
        // Newlines are dropped to keep the title on one line. For example, "_TAG_OF_NORMAL_buy
        // milk\n__END_OF_CONTENT__" ends up as "buy milk".
        String contentTemp = result.replaceAll("\\n", "");
        String topViewText = "";
        // When no visible text is left, the labels are chosen from the raw input by the presence
        // of part and record markers alone, with the picture label before the audio label.
        if (contentTemp.trim().equals("")) {//当不是处理后标题无文字，则判断图片以及音频
            boolean isContainPic = input.contains("__END_OF_PART__");
            boolean isContainAudio = input.contains("__RECORD__");
            StringBuilder stringBuilder = new StringBuilder();
            if (isContainPic && isContainAudio) {
                stringBuilder.append("[" + picture + "]");
                stringBuilder.append("[" + audio + "]");
            } else if (isContainPic) {
                stringBuilder.append("[" + picture + "]");
            } else if (isContainAudio) {
                stringBuilder.append("[" + audio + "]");
            }
            topViewText = stringBuilder.toString();
            return topViewText;
        } else {
            topViewText = contentTemp.trim();
        }
        return topViewText;
    }
}
