/*
 * Builds and runs one note query off the main thread and hands the resulting cursor to a
 * QueryCallback. The mode fixed at construction drives getUri, getProjection, getSelection and
 * getSortOrder. Folder id, search words and the alarm and encryption flags refine the selection.
 * Modes 5 and 6 go to NoteDBHelper instead of the content resolver. The main-thread step routes
 * the result to onError, onEmpty or onLoaded and then closes the cursor unless told otherwise.
 * deleteNote and moveToPrivate update single notes synchronously.
 */
package com.android.notes.query;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.notes.NotesApplication;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.javabean.NoteRef;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.utils.CalendarManager2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;

/**
 * do query task!
 */
public class NotesQueryTask {
    private Context mContext;
    private QueryCallback mCallBack;
    private QueryNotesAsync mQueryTask;
    /**
     * -1 matches no case, so getUri records an error for a task whose mode was never set.
     */
    private int mMode = -1;
    private long mTaskId = -1;
    /**
     * getProjection sets this to -1 and getUri sets it to -2 on an unknown mode. While it is
     * nonzero, queryInBackground skips the query and deliverResult passes the code to onError.
     */
    private int mErrorCode = 0;
    private boolean mCloseCursor = true;
    private String[] mProjection = null;

    /**
     * Mode 1 appends this value as it is. Search mode 2 adds a folder filter only when the value
     * is 0 or more.
     */
    private int mFolderId = -1;
    private boolean mHasAlarmFilter = false;
    /**
     * These two flags add opposite isEncrypted clauses. If include is false and only is true, both
     * clauses are appended and no row can match.
     */
    private boolean mIncludeEncrypted = true;
    private boolean mOnlyEncrypted = false;
    private String mSearchWords = null;

    /**
     * Leaves mQueryTask null, so startQuery does nothing here. This instance serves the direct
     * calls deleteNote and moveToPrivate.
     */
    public NotesQueryTask() {
        mContext = NotesApplication.getInstance().getApplicationContext();
    }

    public NotesQueryTask(QueryCallback callBack, int mode) {
        mContext = NotesApplication.getInstance().getApplicationContext();
        mCallBack = callBack;
        mMode = mode;
        mQueryTask = new QueryNotesAsync();
    }

    public NotesQueryTask(QueryCallback callBack, int mode, int folderId) {
        mContext = NotesApplication.getInstance().getApplicationContext();
        mCallBack = callBack;
        mMode = mode;
        mFolderId = folderId;
        mQueryTask = new QueryNotesAsync();
    }

    public NotesQueryTask(QueryCallback callBack, int mode, String searchWords) {
        mContext = NotesApplication.getInstance().getApplicationContext();
        mCallBack = callBack;
        mMode = mode;
        mSearchWords = searchWords;
        mQueryTask = new QueryNotesAsync();
    }

    public NotesQueryTask(QueryCallback callBack, int mode, String searchWords, boolean hasAlarm) {
        this(callBack, mode, searchWords);
        mHasAlarmFilter = hasAlarm;
    }

    /**
     * A null projection asks the provider for all columns, which the fixed indexes in cursorToNote
     * rely on. Only mode 5 narrows the projection, to is_stamped.
     */
    public String[] getProjection() {
        String[] result = null;

        switch (mMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                break;

            case 5:
                result = new String[] {"is_stamped"};
                break;
            default:
                mErrorCode = -1;
                NoteLog.error("NotesQueryTask", "unknow mode:" + mMode
                        + " pls check if you have init task correct!!!");
                break;
        }

        return result;
    }

    /**
     * Every known mode from 0 to 7 shares the note content URI. An unknown mode returns null and
     * records -2.
     */
    public Uri getUri() {
        Uri resultUri = null;

        switch (mMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                resultUri = VivoNotesContract.Note.CONTENT_URI;
                break;
            default:
                mErrorCode = -2;
                NoteLog.error("NotesQueryTask", "unknow uri:" + mMode
                        + " pls check if you have init task correct!!!");
                break;
        }

        return resultUri;
    }

    public String getSortOrder() {
        // alarm list is ordered by alarm time
        if (mMode == 4)
            return "alarmtime ASC";
        else
            return NotesUtils.getSortOrderClause();
    }

    /**
     * dirty<2 keeps soft-deleted rows (dirty=2) out of every list. has_passwd<2 versus
     * has_passwd=2 separates ordinary notes from private ones.
     */
    public String getSelection() {
        String selection = null;
        switch (mMode) {
            case 0: // note list
                selection = "dirty<2 AND has_passwd<2";
                break;
            case 1: // notes of one folder
                selection = "dirty<2 AND has_passwd<2 AND folderID=" + mFolderId;
                break;
            case 2: { // search
                // Need replace ' as '' before else 's will
                // destroy sql statement
                String likePattern = "'%" + mSearchWords.replace("'", "''") + "%'";
                selection = String.format("dirty<2 AND has_passwd<2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s))",
                        likePattern, likePattern);
                if (mFolderId >= 0) {
                    selection += (" AND folderID=" + mFolderId);
                }
                if (mHasAlarmFilter) {
                    selection += " AND has_alarm=1";
                }
                break;
            }
            case 3: // private list
                selection = "dirty<2 AND has_passwd=2";
                break;
            case 7: { // private search
                // Need replace ' as '' before else 's will
                // destroy sql statement
                String likePattern = ("'%" + mSearchWords.replace("'", "''") + "%'");
                selection = String.format("dirty<2 AND has_passwd=2 AND ((isEncrypted=0 AND content_no_tag like %s) OR (isEncrypted=1 AND reachable_encrypted_content like %s))",
                        likePattern, likePattern);
                break;
            }
            case 4: // alarm list
                selection = "dirty<2 AND has_passwd<2 AND has_alarm=1";
                break;
            case 5:
                // Mode 5's text is a whole SELECT statement rather than a clause, which is why
                // both encryption filters below skip it.
                selection = "SELECT is_stamped FROM notestable WHERE date((alarmtime/1000),'unixepoch')>=date('now') AND dirty<2 AND has_passwd<2";
                break;
            default:
                break;

        }
        // A list that leaves encrypted notes out (the reminder list of the home) adds the filter.
        if (!mIncludeEncrypted && selection != null && mMode != 5) {
            selection += " AND isEncrypted=0";
        }
        // The encrypted list (NotesListActivity with is_encrypted_notes) shows them alone.
        if (mOnlyEncrypted && selection != null && mMode != 5) {
            selection += " AND isEncrypted=1";
        }

        return selection;
    }

    /**
     * Only the constructors that take a callback create mQueryTask. AsyncTask executes once, so
     * call this once per instance.
     */
    public void startQuery() {
        NoteLog.debug("NotesQueryTask", "startQuery");
        if (mQueryTask != null) {
            mQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setIncludeEncrypted(boolean includeEncrypted) {
        mIncludeEncrypted = includeEncrypted;
    }

    public void setOnlyEncrypted(boolean onlyEncrypted) {
        mOnlyEncrypted = onlyEncrypted;
    }

    /**
     * Pass false when onLoaded keeps the cursor. Otherwise deliverResult closes it as soon as
     * onLoaded returns.
     */
    public void setCloseCursor(boolean close) {
        mCloseCursor = close;
    }

    class QueryNotesAsync extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            return queryInBackground(params);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            deliverResult(result);
        }

        /**
         * getUri runs first, so an unknown mode sets mErrorCode and skips the query. An exception
         * is logged and yields a null cursor with error code 0, which deliverResult then reports
         * as empty.
         */
        protected Cursor queryInBackground(Void... params) {
            NoteLog.debug("NotesQueryTask", "doInBackground mMode=" + mMode + ", mSearchWords=" + mSearchWords);

            Cursor rst = null;
            Uri uri = getUri();
            if ((mErrorCode == 0) && (uri != null)) {
                try {
                    switch (mMode) {
                        case 5:
                            rst = NoteDBHelper.getInstance(mContext).queryFutureValidAlarm();
                            break;
                        case 6:
                            rst = NoteDBHelper.getInstance(mContext).queryTodayValidAlarm();
                            break;
                        default:
                            rst = mContext.getContentResolver().query(uri, getProjection(), getSelection(),
                                    null, getSortOrder());
                            break;
                    }
                } catch (Exception e) {
                    NoteLog.error("NotesQueryTask", "queryTask doInBackground exception, " + e.toString());
                }

            }
            return rst;
        }

        // notify CallBack
        protected void deliverResult(Cursor result) {
            try {
                super.onPostExecute(result);

                // Only a null cursor with a recorded error reaches onError. A null cursor from a
                // caught exception, or a cursor with zero rows, goes to onEmpty.
                if ((result == null) && (mErrorCode != 0)) {
                    mCallBack.onError(mErrorCode);
                } else {
                    if ((result == null) || (result.getCount() == 0)) {
                        if (result != null) {
                            result.close();
                        }
                        mCallBack.onEmpty();
                    } else {
                        mCallBack.onLoaded(result);
                    }
                }
            } finally {
                // This runs after onLoaded, so with mCloseCursor true the callback must finish
                // with the cursor before returning.
                if ((result != null) && (mCloseCursor)) {
                    result.close();
                }
            }
        }
    }

    /**
     * Reads columns by fixed position, so the cursor must carry all note columns through index 23
     * in the order these indexes assume. For example, column 15 fills folderId and column 14 fills
     * isEncrypted. Only is_stamped is looked up by name.
     */
    public static NoteData cursorToNote(Cursor cursor) {
        NoteData note = new NoteData();
        note.noteId = cursor.getInt(0);
        note.folderId = cursor.getInt(15);
        note.color = cursor.getInt(3);
        note.state = cursor.getInt(5);
        note.dirty = cursor.getInt(12);
        note.oldContent = StaticUtils.nullToEmpty(
                cursor.getString(2));
        note.newContent = StaticUtils.nullToEmpty(
                cursor.getString(17));
        note.contentNoTag = StaticUtils.nullToEmpty(
                cursor.getString(13));
        note.encryptedTitle = StaticUtils.nullToEmpty(cursor
                .getString(16));
        note.style = StaticUtils.nullToEmpty(
                cursor.getString(18));
        note.editTitle = StaticUtils.nullToEmpty(
                cursor.getString(23));
        note.hasPasswd = cursor.getInt(6);
        note.hasAlarm = cursor.getInt(7);
        note.hasContact = cursor.getInt(8);
        note.hasPhoto = cursor.getInt(9);
        note.dataTime = cursor.getLong(1);
        note.alarmTime = cursor.getLong(4);
        note.curTime = cursor.getLong(10);
        note.createTime = cursor.getLong(11);
        note.alarmOldTime = cursor.getLong(19);
        note.timeForTopSort = cursor.getLong(22);
        note.isDefault = cursor.getInt(20);
        note.isStickTop = cursor.getInt(21);
        note.isEncrypted = cursor.getInt(14);

        note.isStamped = cursor.getInt(cursor.getColumnIndex("is_stamped"));
        return note;
    }

    /**
     * Soft delete: sets dirty=2, which every selection excludes, and resets has_passwd to 0. It
     * then removes the note's picture and record rows and signals a cloud data change. Returns the
     * updated row count, or -1 if the update throws. A later exception is logged and the count is
     * still returned.
     */
    public int deleteNote(Context context, NotesCardBean notesCardBean) {
        int delete = -1;
        try {
            // Appends /<id> to the note content URI so the update targets a single note.
            Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + String.valueOf(notesCardBean.getId()));
            NoteLog.debug("NotesQueryTask", "the uri is " + uri);
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("has_passwd", 0);
            contentvalues.put("dirty", 2);
            delete = context.getContentResolver().update(uri, contentvalues, null, null);
            NoteLog.debug("NotesQueryTask", "update delete ：" + delete);

            deleteRelatedData(notesCardBean);
            StaticUtils.notifyCloudDataChange();
        } catch (Exception e) {
            NoteLog.error("NotesQueryTask", "deleteNotes exception: " + e.getMessage());
        }

        return delete;
    }

    /**
     * has_passwd=2 moves the note out of the ordinary lists into the private list. dirty=1 keeps
     * it visible under dirty<2, and curtimemillis takes the current time. A NoteRef for the id is
     * then submitted to the calendar manager. Returns the row count, or -1 if anything throws.
     */
    public int moveToPrivate(NotesCardBean notesCardBean) {
        int update = -1;
        try {
            Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + String.valueOf(notesCardBean.getId()));
            NoteLog.debug("NotesQueryTask", "the uri is " + uri);
            ContentValues contentvalues = new ContentValues();

            contentvalues.put("has_passwd", 2);
            contentvalues.put("dirty", 1);
            contentvalues.put("curtimemillis", System.currentTimeMillis());
            contentvalues.put("is_default", 0);
            update = NotesApplication.getInstance().getContentResolver().update(uri, contentvalues, null, null);
            CalendarManager2.getInstance(NotesApplication.getInstance()).submitChange(new NoteRef(
                    3, notesCardBean.getId()));
            NoteLog.debug("NotesQueryTask", "update delete ：" + update);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return update;
    }

    /**
     * Pictures are cleared before records. If either delete throws, the exception reaches
     * deleteNote's catch after the note itself has already been updated.
     */
    private void deleteRelatedData(NotesCardBean notesCardBean) {
        clearPictureDb(notesCardBean);
        clearRecordDb(notesCardBean);
    }

    private void clearPictureDb(NotesCardBean notesCardBean) {
        Context context = NotesApplication.getInstance();
        // Deletes through the picture URI with the note id appended. result is the row count the
        // provider reports.
        Uri uri = ContentUris.withAppendedId(VivoNotesContract.Picture.CONTENT_URI, notesCardBean.getId());
        int result = context.getContentResolver().delete(uri, null, null);
        NoteLog.debug("NotesQueryTask", "clearPictureDB for note : "
                + notesCardBean.getId() + ", result =" + result);
    }

    private void clearRecordDb(NotesCardBean notesCardBean) {
        Context context = NotesApplication.getInstance();
        Uri uri = ContentUris.withAppendedId(VivoNotesContract.Record.CONTENT_URI, notesCardBean.getId());
        int result = context.getContentResolver().delete(uri, null, null);
        NoteLog.debug("NotesQueryTask", "clearRecordDB for note : "
                + notesCardBean.getId() + ", result =" + result);
    }

}
