/*
 * Loads one note row from the notes content provider into a shared NoteInfo, builds its date and
 * reminder texts, and writes it back as an update or an insert. A caller sets the editor state
 * with setState, then calls loadNote or initNewNote. Edits reach NoteInfo through the setter
 * methods, and doSave2 runs the save path through saveToDb and scheduleAlarm. The mState string
 * decides at each step whether a row is read, a new note is set up or the list screen is opened,
 * and a successful save moves it to the view or edit action. A registered SaveCallback is told
 * when a save starts and, unless nothing changed, when it finishes.
 */
package com.android.notes.noteseditor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.notes.EditWidgetFragment;
import com.android.notes.Notes;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.javabean.NoteRef;
import com.android.notes.query.NoteData;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 保存/读取工具类
 */
public final class NotesSaveLoadHelper {


    private static final String TAG = "NotesSaveLoadHelper";

    /**
     * The single NoteInfo read by load, changed by the setters and written by save; getNoteInfo
     * and getSkin both hand out this same object.
     */
    private NoteInfo mNoteInfo;

    private NoteData mNoteHolder;

    /**
     * The application context, not an activity, so starting an activity from it in openNotesList
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    /**
     * Compared against both EditorActions and EditWidgetFragment constants to pick the load, init
     * and save branches; saveToDb and setStateFromSave rewrite it.
     */
    private String mState;

    // 保存回调，更新completeView
    private SaveCallback mCallback;

    /**
     * Held only for callers; nothing in this class reads it apart from its getter.
     */
    private int mPendingFlag = 0;

    /**
     * Private, so instances come from createHelper; each helper gets its own NoteInfo bound to the
     * application context.
     */
    private NotesSaveLoadHelper() {
        mContext = NotesApplication.getInstance();
        mNoteInfo = new NoteInfo(mContext);
        mNoteHolder = new NoteData();
        NoteLog.debug(TAG, "build NotesSaveLoadHelper!");
    }

    /**
     * Every call builds a fresh helper, so two helpers never share note state.
     */
    public static NotesSaveLoadHelper createHelper() {
        NoteLog.debug(TAG, "createSLHelper");
        return new NotesSaveLoadHelper();
    }

    /**
     * 从数据库里读取note
     * 
     * @param action
     * @param where
     * @param orderBy
     */
    public void loadNote(String action, String where, String orderBy, int whereSelecttId) {
        // 没有查询条件时，新建状态下初始化新笔记，否则回到笔记列表
        if (TextUtils.isEmpty(action) && TextUtils.isEmpty(where)) {
            // With no query, a new note is set up only in an add or new state; any other state,
            // including a null one, closes the editor and opens the list.
            if (EditorActions.actionAdd.equals(mState) || EditWidgetFragment.STATE_NEW.equals(mState)) {
                initNewNote();
            } else {
                openNotesList();
            }
        } else {
            // 读取数据库里面的值
            Cursor cursor = null;
            try {
                // An empty orderBy falls back to the user's list sort clause; both queries filter
                // on _id, so at most one row is expected and the order hardly matters.
                if (TextUtils.isEmpty(orderBy)) {
                    orderBy = NotesUtils.getSortOrderClause();
                }
                // When action is set, where is ignored and the note is found by id alone;
                // otherwise where is joined to the id filter with AND, so it must be a complete
                // selection fragment.
                if (!TextUtils.isEmpty(action)) {
                    cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                            "_id = ? ",
                            new String[] { String.valueOf(whereSelecttId) }, orderBy);
                } else {
                    StaticUtils.resetDebugTimer();
                    cursor = mContext.getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            null,
                            where + " AND _id = ?",
                            new String[] { String.valueOf(whereSelecttId) }, orderBy);
                    StaticUtils.logTimingSince(TAG, "initCursor");
                }
                // A null or empty cursor means no row matched the id and filter, and the editor is
                // closed back to the list.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The note URI is rebuilt from CONTENT_URI plus the row id, so id 42 gives
                    // CONTENT_URI/42. isEncrypted and color are set here, before fillNoteInfo, so
                    // they are present even when the state is neither edit nor add.
                    mNoteInfo.setUri(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + cursor.getLong(cursor.getColumnIndex("_id"))));
                    mNoteInfo.setCount(cursor.getInt(cursor.getColumnIndex("isEncrypted")));
                    mNoteInfo.setLevel(cursor.getInt(cursor.getColumnIndex("color")));
                    fillNoteInfo(cursor);
                } else {
                    openNotesList();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Copies the current cursor row into mNoteInfo in an edit state, or resets to a new note in an
     * add state; in any other state nothing is copied. The cursor must already be on a row and
     * hold every column read here.
     */
    private void fillNoteInfo(Cursor cursor) {
        // 如果是编辑状态，就读取数据库里面的值
        if (EditorActions.actionEdit.equals(mState) || EditWidgetFragment.STATE_EDIT.equals(mState)) {
            mNoteInfo.setNoteId(cursor.getLong(cursor.getColumnIndex("_id")));
            // folderID is held as size (read back by getFolderId), color as both level and
            // sortOrder so isColorChanged starts false, alarmtime as alarmId and alarm_old_time as
            // modifiedTime.
            mNoteInfo.setSize(cursor.getInt(cursor.getColumnIndex("folderID")));
            mNoteInfo.setLevel(cursor.getInt(cursor.getColumnIndex("color")));
            mNoteInfo.setSortOrder(cursor.getInt(cursor.getColumnIndex("color")));
            mNoteInfo.setAlarmId(cursor.getLong(cursor.getColumnIndex("alarmtime")));
            mNoteInfo.setModifiedTime(cursor.getLong(cursor.getColumnIndex("alarm_old_time")));
            // Kept in a local so an expired reminder can override it before it is stored as kind.
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            // 有提醒时间时生成提醒的日期显示，已过期则显示超时
            if (mNoteInfo.getAlarmId() != -1) {
                Calendar c = Calendar.getInstance();
                // The display uses the old alarm time when one is stored (greater than zero),
                // otherwise the alarm time itself.
                if (mNoteInfo.getModifiedTime() > 0) {
                    c.setTimeInMillis(mNoteInfo.getModifiedTime());
                } else {
                    c.setTimeInMillis(mNoteInfo.getAlarmId());
                }
                String date[] = StaticUtils.formatDateStrings(mContext, c);

                // Expiry is tested on alarmId, not on the displayed time, and an expired reminder
                // also resets the state to 0.
                if (mNoteInfo.getAlarmId() < System.currentTimeMillis()) {
                    date[0] = mContext.getString(R.string.timeout);
                    date[1] = mContext.getString(R.string.timeout);
                    state = 0;
                }
                // The two date strings are stored through setImagePaths; when there is no alarm
                // (-1) they are not touched.
                mNoteInfo.setImagePaths(date);
            }

            mNoteInfo.setKind(state);

            mNoteInfo.setContent(cursor.getString(cursor.getColumnIndex("new_content")));
            mNoteInfo.setSource(cursor.getString(cursor.getColumnIndex("content_no_tag")));
            mNoteInfo.setThumbnail(cursor.getString(cursor.getColumnIndex("font_style_position")));
            mNoteInfo.setTag(cursor.getString(cursor.getColumnIndex("note_title")));
            // has_alarm, has_contact, has_passwd, has_photo and dirty map to status, category,
            // row, slot and shareState; saveToDb writes them back from the same fields, except
            // dirty, which is always written as 1.
            mNoteInfo.setStatus(cursor.getInt(cursor.getColumnIndex("has_alarm")));
            mNoteInfo.setCategory(cursor.getInt(cursor.getColumnIndex("has_contact")));
            mNoteInfo.setRow(cursor.getInt(cursor.getColumnIndex("has_passwd")));
            mNoteInfo.setSlot(cursor.getInt(cursor.getColumnIndex("has_photo")));
            mNoteInfo.setShareState(cursor.getInt(cursor.getColumnIndex("dirty")));
            mNoteInfo.setPinned(cursor.getInt(cursor.getColumnIndex("is_stick_top")) == 1);
            mNoteInfo.setCount(cursor.getInt(cursor.getColumnIndex("isEncrypted")));
            // curtimemillis becomes id and createtime becomes remindTime; getDefaultFolderId picks
            // between them for the date label, so both must be set before setDateFields below.
            long id = cursor.getLong(cursor.getColumnIndex("curtimemillis"));
            mNoteInfo.setId(id);
            mNoteInfo.setRemindTime(cursor.getLong(cursor.getColumnIndex("createtime")));
            // has_passwd is read twice: once as row, and as the password-locked flag when it
            // equals 2.
            mNoteInfo.setPasswordLocked(cursor.getLong(cursor.getColumnIndex("has_passwd")) == 2);
            mNoteInfo.setSharedFlag(cursor.getInt(cursor.getColumnIndex("is_stamped")));

            // is_default is read as the view mode; saveToDb writes 3 for a read-only note and 0
            // otherwise.
            mNoteInfo.setViewMode(cursor.getInt(cursor.getColumnIndex("is_default")));
            // 日期显示
            String date = cursor.getString(cursor.getColumnIndex("date"));
            // The stored date string is passed through as the key, while the label comes from the
            // timestamp chosen by the list sort order.
            setDateFields(date, getDefaultFolderId());
            mNoteInfo.setBackupJson(cursor.getString(cursor.getColumnIndex("back_up_first")));
            // 存储图片显示模式
            mNoteInfo.setType(cursor.getInt(cursor.getColumnIndex("picture_mode")));
        } else if (EditorActions.actionAdd.equals(mState) || EditWidgetFragment.STATE_NEW.equals(mState)) {
            initNewNote();
        }
    }

    /*
     * 定义每个笔记属性的初始值 内容、时间等等
     */
    public void initNewNote() {
        // Same pattern as the saved dates; the current time feeds both the key and the labels.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date currentDate = Calendar.getInstance().getTime();
        long currentTime = System.currentTimeMillis();
        setDateFields(format.format(currentDate), currentTime);

        // Level and sortOrder both start at 5, so isColorChanged is false for a fresh note.
        mNoteInfo.setLevel(5);
        mNoteInfo.setSortOrder(5);
        // -1 marks no reminder, matching the checks in fillNoteInfo, hasAlarm and saveToDb.
        mNoteInfo.setAlarmId(-1L);
        mNoteInfo.setContent("");
        mNoteInfo.setStatus(0);
        mNoteInfo.setCategory(0);
        mNoteInfo.setRow(0);
        mNoteInfo.setSlot(0);
        mNoteInfo.setKind(0);
        mNoteInfo.setType(0);
        // remindTime and id both start at now, so the create and modify timestamps agree until a
        // save refreshes id.
        mNoteInfo.setRemindTime(currentTime);
        mNoteInfo.setId(currentTime);
        mNoteInfo.setSharedFlag(0);
    }

    /**
     * Builds the date label, the time label and a compact date key for mNoteInfo: createDate in
     * millis drives the localized labels, and formDate is reduced to the key.
     */
    public void setDateFields(String formDate, long createDate) {
        Context context = NotesApplication.getInstance();
        String dates = DateUtils.formatDateTime(context, createDate, DateUtils.FORMAT_SHOW_DATE);
        String times = DateUtils.formatDateTime(context, createDate, DateUtils.FORMAT_SHOW_TIME);
        DateUtils.formatDateTime(context, createDate, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);

        StringBuilder sb = new StringBuilder();
        String date = StaticUtils.formatNoteDate(context, dates);
        if (Locale.getDefault().toString().startsWith("sv_SE")) {
            sb.append(times);
            date = "" + date;

        } else {
            sb.append(times);
        }

        // "yyyy.MM.dd HH:mm:ss" 转为 "yyyyMMddHHmmss"
        String dateKey = formDate.length() >= 19
                ? formDate.substring(0, 4) + formDate.substring(5, 7) + formDate.substring(8, 10) + formDate.substring(11, 13) + formDate.substring(14, 16) + formDate.substring(17, 19)
                : formDate;
        // The label goes into summary, the time into timeText and the key into formattedDate,
        // which saveToDb writes to the date column; a formDate shorter than 19 chars, such as a
        // 14-digit key read back from a row, is kept unchanged.
        mNoteInfo.setSummary(date);
        mNoteInfo.setTimeText(sb.toString());
        mNoteInfo.setFormattedDate(dateKey);
    }

    /**
     * After the clock was changed: the alarm's old time is kept and the note's date texts are
     * made again for the given time.
     */
    public void updateAlarm(long alarmOldTime, long date) {
        mNoteInfo.setModifiedTime(alarmOldTime);
        // The date is formatted with the save pattern so setDateFields can cut it down to the
        // compact key.
        setDateFields(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(date)), date);
    }

    /**
     * Returns the timestamp for the date label: list sort 1 selects id (the curtimemillis value),
     * and any other sort value selects remindTime (the createtime value).
     */
    public long getDefaultFolderId() {
        int sort = NotesUtils.getListSortOrder(NotesApplication.getInstance());
        if (sort == 0) {
            return getNoteInfo().getRemindTime();
        } else if (sort == 1) {
            return getNoteInfo().getId();
        } else {
            return getNoteInfo().getRemindTime();
        }
    }

    /**
     * Starts a save: it returns early unless EditorUtils.isNoteEmpty returns true, refreshes id
     * when the note is marked changed, normalizes a blank title and hands over to saveToDb.
     */
    public void doSave2(boolean isTimedSave) {
        NoteLog.debug(TAG, "--doSave()-- isTimedSave：" + isTimedSave);

        if (!EditorUtils.isNoteEmpty(mNoteInfo, null, null)) {
            // On the early return, a note that already has a URI records its remindTime in
            // StaticUtils.lastTime and reports error code 212.
            if (mNoteInfo.getUri() != null) {
                StaticUtils.lastTime = mNoteInfo.getRemindTime();
                NoteLog.debug(TAG, "doSave but note is empty!");
                VcdAssistantUtils.reportError(212, "save empty note");
            }
            return;
        }
        // id is the curtimemillis written on save, so refreshing it only when isEditing or
        // isFavorite is set keeps the modified time of untouched notes.
        if (mNoteInfo.isEditing() || mNoteInfo.isFavorite()) {
            long curTime = System.currentTimeMillis();
            mNoteInfo.setId(curTime);
        }
        mNoteInfo.addAttribute(1, mNoteInfo.getRawContent());
        String tag = mNoteInfo.getTag();
        // A title of only whitespace is stored as empty; a null title stays null, and saveToDb
        // then leaves note_title out of the values.
        if (tag != null && tag.trim().isEmpty()) {
            mNoteInfo.setTag("");
        }

        saveToDb(isTimedSave);
    }

    /**
     * 保存到数据库
     * 
     * @param isTimedSave
     *            是否为定时保存
     */
    private void saveToDb(final boolean isTimedSave) {
        // Called before any check, so onSaveStarted fires even when the change check below ends
        // the save.
        if (mCallback != null) {
            mCallback.onSaveStarted();
        }
        // Every save stamps the date fields with now, so the date column holds the save time, not
        // the load time.
        Date currentDate = Calendar.getInstance().getTime();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        long currentTime = System.currentTimeMillis();
        setDateFields(format.format(currentDate), currentTime);

        ContentValues values = new ContentValues();
        values.put("date", mNoteInfo.getFormattedDate());
        values.put("new_content", mNoteInfo.getRawContent());
        values.put("color", mNoteInfo.getLevel());

        // The change flags are read and cleared under the helper's lock, so only one of two
        // concurrent saves proceeds. With neither flag set the save stops here, after
        // onSaveStarted but without onSaveFinished.
        synchronized (this) {
            NoteLog.debug(TAG, "<saveToDB> mNoteInfo.isNoteChanged()=" + mNoteInfo.isFavorite() + ", mNoteInfo.isTextChanged()=" + mNoteInfo.isEditing());
            if (!mNoteInfo.isFavorite() && !mNoteInfo.isEditing()) {
                return;
            } else {
                mNoteInfo.setFavorite(false);
                mNoteInfo.setSynced(false);
            }
        }

        NoteLog.debug(TAG, "---begin saveToDB--- isTimedSave：" + isTimedSave);
        // The refreshed id is stored as the note's modified time.
        values.put("curtimemillis", mNoteInfo.getId());
        if (mNoteInfo.isReadOnly()) {
            values.put("is_default", 3);
        } else {
            values.put("is_default", 0);
        }
        // A pinned note gets id plus 3153600000000 ms (100 years of 365 days), so sorting on
        // time_for_top_sort puts it above every unpinned note; a pinned note saved at t sorts as t
        // + 3153600000000.
        if (mNoteInfo.isPinned()) {
            values.put("time_for_top_sort", mNoteInfo.getId() + 3153600000000L);
        } else {
            values.put("time_for_top_sort", mNoteInfo.getId());
        }

        values.put("alarmtime", mNoteInfo.getAlarmId());
        values.put("alarm_old_time", mNoteInfo.getModifiedTime());

        // A reminder at or before now, including -1 for none, is stored with state 0; only a
        // future reminder keeps the kind value.
        if (mNoteInfo.getAlarmId() <= System.currentTimeMillis()) {
            values.put("state", 0);
        } else {
            values.put("state", mNoteInfo.getKind());
        }
        // lockNote and unlockNote set row to 1 and 0, and it is stored here as has_passwd.
        values.put("has_passwd", mNoteInfo.getRow());
        values.put("has_alarm", mNoteInfo.getStatus());
        // has_photo is worked out again from the raw content on each save rather than taken from
        // the loaded value.
        mNoteInfo.setSlot(EditorUtils.hasPhoto(mNoteInfo.getRawContent()) ? 1 : 0);
        values.put("has_photo", mNoteInfo.getSlot());
        values.put("has_contact", mNoteInfo.getCategory());
        // getFolderId clamps a negative folder to 0.
        values.put("folderID", getFolderId());
        // countUnsavedNotes and the update query below both match dirty<2, so a saved row still
        // counts there.
        values.put("dirty", 1);
        values.put("back_up_first", mNoteInfo.getBackupJson());
        // 存储图片模式
        values.put("picture_mode", mNoteInfo.getType());

        // Builds the plain-text copy: editor markers, bullet and circle characters and the paired
        // arrow markers are removed in one regex pass, then table newline, cell and row separators
        // become tabs.
        String content = mNoteInfo.getRawContent().replaceAll( // 在单个loop里通过正则表达式优化替换
                "_TAG_OF_NORMAL_|" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR
                        + "|__END_OF_CONTENT__|__RECORD__| \u25b6|\u25c0 | \u2a3c|\u2a3d ",
                "")
                .replaceAll(
                        TableUtils.newlineMarker + "|" + TableUtils.cellSeparator + "|" + TableUtils.rowSeparator,
                        "\t");

        // The non-greedy .*? removes each image block on its own; a greedy match would also erase
        // the text between two images.
        Matcher m = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(content);
        // 移除内容中的所有图片标记
        content = m.replaceAll("");

        // A non-empty title is put in front of the plain text on its own line.
        String title = mNoteInfo.getTag();
        if (!TextUtils.isEmpty(title)) {
            content = title + "\n" + content;
        }
        values.put("content_no_tag", content);
        // Keeps NoteInfo's source equal to the content_no_tag value just stored.
        mNoteInfo.setSource(content);
        String reachedContent = EditorUtils.buildNoteTitle(mNoteInfo.getTag(), mNoteInfo.getRawContent());
        values.put("reachable_encrypted_content", reachedContent);
        NoteLog.billDebug(TAG, "SaveToDB, reachable content:" + reachedContent);
        values.put("font_style_position", mNoteInfo.getThumbnail());
        // With a null tag no note_title value is written, so an update leaves the stored title as
        // it was.
        String tag = mNoteInfo.getTag();
        if (tag != null) {
            values.put("note_title", tag);
        }
        values.put("is_stamped", mNoteInfo.getSharedFlag());
        // 判断闹钟是否已经设置过
        boolean alarmSetted = EditorUtils.hasSameTimeAlarm(mNoteInfo.alarmId);

        NoteLog.debug(TAG, "<saveToDB> mState:" + mState + ", mNoteInfo.getUri()=" + mNoteInfo.getUri());
        // A note with a URI counts as existing even when mState is add, so a second save of a new
        // note updates the row instead of inserting it again.
        if (mNoteInfo.getUri() != null) {
            // 已经存在,改变状态
            mState = EditWidgetFragment.MODE_EDIT;
        }

        if (EditorActions.actionEdit.equals(mState)
                || EditorActions.actionView.equals(mState)
                || EditWidgetFragment.MODE_EDIT.equals(mState)
                || EditWidgetFragment.STATE_EDIT.equals(mState)) {
            Cursor cursor = null;
            try {
                // 笔记已经存在, 则更新当前笔记, 否则插入新的笔记.
                if (mNoteInfo.getUri() != null) {
                    NoteLog.debug(TAG, "saveToDB query note info");
                    // The row is read again with dirty<2 AND has_passwd<2; a row outside those
                    // limits gives an empty cursor, and the note is then inserted as a new row.
                    cursor = mContext.getContentResolver().query(mNoteInfo.getUri(),
                            new String[] { "_id", "alarmtime", "new_content" },
                            "dirty<2 AND has_passwd<2 AND _id="
                                    + ContentUris.parseId(mNoteInfo.getUri()), null, NotesUtils.getSortOrderClause());
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                }
                long alarmTime;
                // The alarm time already in the row is handed to scheduleAlarm, which updates the
                // calendar entry when it is above 0 instead of adding one.
                if (cursor != null && cursor.getCount() != 0) {
                    alarmTime = cursor.getLong(cursor.getColumnIndex("alarmtime"));
                    // The URI is rebuilt from the id in the row, in the same form loadNote uses.
                    mNoteInfo.setUri(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + cursor.getInt(cursor.getColumnIndex("_id"))));

                    StaticUtils.lastTime = mNoteInfo.getRemindTime();

                    mContext.getContentResolver().update(mNoteInfo.getUri(), values, null, null);
                    NotesUtils.updateLatestAlarm();
                    cursor.getString(cursor.getColumnIndex("new_content"));
                } else {
                    // An old alarm time of -1 makes scheduleAlarm add a calendar entry rather than
                    // update one.
                    alarmTime = -1;
                    // noteId is set only when the insert returns a URI; a null URI leaves the
                    // previous noteId for the record writes below.
                    mNoteInfo.setUri(mContext.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
                    if (mNoteInfo.getUri() != null) {
                        mNoteInfo.setNoteId(ContentUris.parseId(mNoteInfo.getUri()));
                    }
                    NotesUtils.updateLatestAlarm();
                }
                scheduleAlarm(currentDate, alarmSetted, alarmTime);
                setStateFromSave(isTimedSave);
            } catch (Exception e) {
                NoteLog.error(TAG, "update to db exception, " + e.toString());
                mNoteInfo.setFavorite(true);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (EditorActions.actionAdd.equals(mState) || EditWidgetFragment.STATE_NEW.equals(mState)) {
            // 插入到数据库
            try {
                // createtime is written only on this insert path, so later updates keep the
                // original creation time.
                values.put("createtime", System.currentTimeMillis());
                Uri uri = mContext.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
                if (uri != null) {
                    mNoteInfo.setUri(uri);
                    mNoteInfo.setNoteId(ContentUris.parseId(mNoteInfo.getUri()));
                    Activity activity = NotesApplication.getInstance().getEditActivity();
                    if (activity != null) {
                        // This branch does not call scheduleAlarm, so no AlarmManager alarm is
                        // set; only a calendar entry is sent, with NoteRef kind 1, the same kind
                        // scheduleAlarm uses for a new entry.
                        if (mNoteInfo.getAlarmId() > 0 && PermissionUtils.requestCalendarPermission(activity)) {
                            NoteRef notesRef = new NoteRef(1, ContentUris.parseId(uri), mNoteInfo.getRawContent(), mNoteInfo.getAlarmId());
                            CalendarManager2.getInstance(mContext).submitChange(notesRef);
                        }
                    } else {
                        NoteLog.debug(TAG, "getEditNoteOrEditWidget = null");
                    }
                    // The state moves on only when the insert returned a URI; otherwise mState
                    // stays add, and the next save tries the insert again.
                    setStateFromSave(isTimedSave);
                }

            } catch (Exception e) {
                NoteLog.error(TAG, "insert into db exception, " + e.toString());
                mNoteInfo.setFavorite(true);
            }
        }
        // Records are written whether the save succeeded, failed, or took neither branch, under
        // the note's row id. The font style position is saved with the note's values above.
        EditorUtils.saveRecordsToDb((int) mNoteInfo.getNoteId(), mNoteInfo.getAllStyleSpanPosition());
        // Runs after either branch, using the noteId held at this point.
        EditorUtils.buildPictureOperations((int) mNoteInfo.getNoteId(), mNoteInfo.getRawContent(), true);
        if (mCallback != null) {
            mCallback.onSaveFinished();
        }
        NoteLog.debug(TAG, "---end saveToDB---");
    }

    /**
     * Sets a system alarm for a future reminder and keeps the calendar entry in step. oldAlarmTime
     * is the alarmtime stored before this save, or -1 when the note was just inserted.
     */
    private void scheduleAlarm(Date currentDate, boolean alarmSetted, long oldAlarmTime) {
        // Only fire if remind time is in the future
        long delta = mNoteInfo.alarmId - currentDate.getTime();
        // alarmSetted为true表示已设置过相同时间的闹钟，不再重复添加
        if (mNoteInfo.getUri() != null && delta > 0 && !alarmSetted) {
            // Each alarm takes a new request code from the notes_alarm_id pref, so PendingIntents
            // from different saves do not replace each other even with FLAG_UPDATE_CURRENT.
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.android.notes.ALARM_NOTE");
            intent.setPackage("com.android.notes");
            intent.putExtra("alarmTime", mNoteInfo.getAlarmId());
            // 每次保存之前,递增一下id号
            int id = NotesUtils.getIntPref(mContext, "notes_alarm_id");
            id++;
            NotesUtils.saveInt(mContext, "notes_alarm_id", id);
            PendingIntent sender = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The trigger is now plus delta, and delta was measured from currentDate at the start
            // of the save; if the save took 200 ms, the alarm fires 200 ms after alarmId.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delta, sender);
        }

        NoteLog.info(TAG, "---savingNoteAlarm--- mNoteInfo.isEncrypted:" + mNoteInfo.count);
        // Calendar sync runs only when count, loaded from isEncrypted, is 0, and only while an
        // edit activity exists to ask for permission.
        if (mNoteInfo.count == 0) {

            long alarmTime = mNoteInfo.getAlarmId();
            Activity activity = NotesApplication.getInstance().getEditActivity();
            if (activity == null) {
                NoteLog.debug(TAG, "getEditNoteOrEditWidget = null");
                return;
            }

            if (alarmTime > 0) {
                // 有提醒时间, 则新增或更新日历提醒
                if (PermissionUtils.requestCalendarPermission(activity)) {
                    NoteRef notesRef;
                    // NoteRef kind 2 updates an entry the note already had, and kind 1 adds a new
                    // one.
                    if (oldAlarmTime > 0) {
                        notesRef = new NoteRef(2, ContentUris.parseId(mNoteInfo.getUri()), mNoteInfo.getRawContent(), alarmTime);

                    } else {
                        notesRef = new NoteRef(1, ContentUris.parseId(mNoteInfo.getUri()), mNoteInfo.getRawContent(), alarmTime);
                    }
                    CalendarManager2.getInstance(mContext).submitChange(notesRef);

                }
            } else {
                // 没有提醒时间, 则删除已存在的日历提醒
                if (oldAlarmTime > 0) {
                    // With the reminder gone but an old alarm time stored, kind 3 removes the
                    // calendar entry.
                    CalendarManager2.getInstance(mContext).submitChange(new NoteRef(3, ContentUris.parseId(mNoteInfo.getUri())));

                }
            }

        }
    }

    /*
     * 设置提醒时间
     */
    public void setAlarmTime(long alarmTime) {
        // -1 means no reminder and is ignored here; clearAlarm handles removal.
        if (alarmTime != -1) {
            mNoteInfo.setSynced(true);
            mNoteInfo.setModified(true);
            mNoteInfo.setStatus(1);
            mNoteInfo.setKind(1);
            mNoteInfo.setAlarmId(alarmTime);
            // Setting modifiedTime to 0 drops any old alarm time, so the display and
            // hasAlarmOldTime follow the new time.
            mNoteInfo.setModifiedTime(0L);

            // A time already past keeps the reminder but with kind 0, which matches the state
            // saveToDb writes for it.
            if (alarmTime <= System.currentTimeMillis()) {
                mNoteInfo.setKind(0);
            }
            // Only in an edit state is the note saved at once; a new note keeps the reminder until
            // its first save.
            if (EditorActions.actionEdit.equals(mState) || EditWidgetFragment.STATE_EDIT.equals(mState)) {
                doSave2(false);
            }
        }
    }

    /**
     * Copies only the three alarm columns, so stored alarm data can be applied again without
     * touching the edited content; the cursor must already be on a row.
     */
    public void restoreAlarmFromCursor(Cursor cursor) {
        long alarmTime = cursor.getLong(cursor.getColumnIndex("alarmtime"));
        long modifiedTime = cursor.getLong(cursor.getColumnIndex("alarm_old_time"));
        int priority = cursor.getInt(cursor.getColumnIndex("state"));
        mNoteInfo.setAlarmId(alarmTime);
        mNoteInfo.setModifiedTime(modifiedTime);
        mNoteInfo.setKind(priority);
    }

    /*
     * 删除闹钟提醒日程
     */
    public void clearAlarm() {
        mNoteInfo.setSynced(true);
        mNoteInfo.setModified(true);
        mNoteInfo.setStatus(0);
        // -1 and kind 0 match what initNewNote sets, so hasAlarm returns false once status is also
        // 0.
        mNoteInfo.setAlarmId(-1L);
        mNoteInfo.setModifiedTime(0L);
        mNoteInfo.setKind(0);
    }

    /**
     * 设置笔记颜色
     * 
     * @param colorResId
     *            颜色值
     */
    public void setNoteColor(int colorResId) {
        mNoteInfo.setLevel(colorResId);
    }

    /**
     * 锁定笔记
     */
    public void lockNote() {
        mNoteInfo.setRow(1);
    }

    public void unlockNote() {
        mNoteInfo.setRow(0);

    }

    /**
     * 查看笔记是否有日历提醒
     * 
     * @return true表示有日历提醒，false表示没有提醒
     */
    public boolean hasAlarm() {
        return mNoteInfo.getStatus() == 1 || mNoteInfo.getAlarmId() != -1;
    }

    /**
     * 查看笔记是否有旧的提醒时间
     * 
     * @return true真，false假
     */
    public boolean hasAlarmOldTime() {
        return mNoteInfo.getModifiedTime() > 0;
    }

    /**
     * Compares the current level with sortOrder, the colour copied at load, at init or by
     * backupColor.
     */
    public boolean isColorChanged() {
        return (mNoteInfo.getLevel() != mNoteInfo.getSortOrder());
    }

    public void backupColor() {
        // After this, isColorChanged returns false until the colour is set again.
        mNoteInfo.setSortOrder(mNoteInfo.getLevel());
    }

    /**
     * 打开笔记列表
     */
    public void openNotesList() {
        // The editor is finished first, then CLEAR_TASK with NEW_TASK starts the list in a fresh
        // task.
        Activity editNote = NotesApplication.getInstance().getEditActivity();
        if (editNote != null) {
            editNote.finish();
        }
        Intent intent = new Intent(mContext, Notes.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * @return 当前笔记所在文件夹ID，小于0时返回0
     */
    private long getFolderId() {
        if (mNoteInfo.getSize() < 0) {
            return 0;
        }
        return mNoteInfo.getSize();
    }

    /**
     * 设置最后编辑的字体样式和位置
     * 
     * @param stylePosition
     */
    public void setFontStylePosition(String stylePosition) {
        mNoteInfo.setThumbnail(stylePosition);
    }

    /**
     * Holds one callback at a time; a later call replaces the earlier one, and null stops the
     * notifications.
     */
    public void setCallback(SaveCallback callback) {
        NoteLog.info(TAG, "---setCallBacks---");
        mCallback = callback;
    }

    /**
     * Counts rows matching dirty<2 AND has_passwd<2, the same filter saveToDb uses to find a row
     * it can update; a null cursor or any query exception gives 0.
     */
    public int countUnsavedNotes() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[] { "_id" }, "dirty<2 AND has_passwd<2", null, null);
            if (cursor != null) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * A timed save leaves view state and an explicit save leaves edit state; saveToDb treats both
     * as an existing note next time.
     */
    public void setStateFromSave(boolean isTimedSave) {
        if (isTimedSave) {
            mState = EditorActions.actionView;
        } else {
            mState = EditorActions.actionEdit;
        }
    }

    /**
     * 保存回调接口
     */
    public interface SaveCallback {
        void onSaveStarted();

        void onSaveFinished();
    }

    /**
     * Returns the shared instance, so changes a caller makes here are what saveToDb writes.
     */
    public NoteInfo getNoteInfo() {
        return mNoteInfo;
    }

    /** The note's skin: its colours, and the flags that get a changed skin saved. */
    public NoteInfo getSkin() {
        return mNoteInfo;
    }

    /** Takes every attachment off the note, with the files still waiting to be sent. */
    public void deleteAllItems() {
        mNoteInfo.setAttachmentPaths(null);
        mNoteInfo.pendingFiles.clear();
        mNoteInfo.setModified(true);
    }

    public String getState() {
        return mState;
    }

    /**
     * Must be set before loadNote or initNewNote branch on it; when loading with no query, a null
     * state opens the list.
     */
    public void setState(String state) {
        mState = state;
    }

    public int getPendingFlag() {
        return mPendingFlag;
    }

    public void setPendingFlag(int pendingFlag) {
        mPendingFlag = pendingFlag;
    }

}
