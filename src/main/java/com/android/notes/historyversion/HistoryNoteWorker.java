/*
 * Background WorkManager job that saves a snapshot of one note as a history version. doWork reads
 * the note's guid, id, restore time and origin from its input Data. loadNoteInfo then fills the
 * title, XHTML content and digest from the notes content provider. The assembled HistoryNoteInfo
 * is handed to HistoryNoteUtils.createHistoryNote. Errors from the lookup are only logged, so the
 * snapshot is still created with whatever fields were filled. Any exception thrown inside doWork
 * ends the work as failed.
 */
package com.android.notes.historyversion;

import android.content.Context;
import android.database.Cursor;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.AppLog;

public class HistoryNoteWorker extends Worker {
    private final Context appContext;

    public HistoryNoteWorker(Context context, WorkerParameters params) {
        super(context, params);
        // The application context is kept for the content-provider query and for
        // createHistoryNote.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            Data inputData = getInputData();
            String noteGuid = inputData.getString("note_guid");
            // Defaults when a key is absent: id -1 and restore time 0.
            long noteId = inputData.getLong("note_id", -1L);
            long snapshotTime = inputData.getLong("restore_time", 0);
            HistoryNoteUtils.HistoryNoteInfo historyNoteInfo = new HistoryNoteUtils.HistoryNoteInfo();
            // Only the title, content and digest are set here. The guid, id and restore time are
            // set right after, so the order between them does not matter.
            loadNoteInfo(noteGuid, noteId, historyNoteInfo);

            historyNoteInfo.setNoteGuid(noteGuid);
            historyNoteInfo.setNoteId(noteId);
            historyNoteInfo.setRestoreTime(snapshotTime);

            String comeType = inputData.getString("come_type");
            // Origin is overwritten only when the input carries one, otherwise HistoryNoteInfo's
            // own default stays.
            if (comeType != null) {
                historyNoteInfo.setComeType(comeType);
            }

            HistoryNoteUtils.createHistoryNote(historyNoteInfo, appContext);
            AppLog.info("HistoryNoteWorker", "create history note success noteGu：" + noteGuid);
            return ListenableWorker.Result.success();
        } catch (Exception e) {
            AppLog.errorWithCause("HistoryNoteWorker", "create history note fail ", e);
            // Result.failure() marks the work as finished unsuccessfully, and WorkManager does not
            // retry it the way it would after Result.retry().
            return ListenableWorker.Result.failure();
        }
    }

    /**
     * Looks up the note by guid when one is given, otherwise by id. It copies three columns from
     * the first matching row into historyNoteInfo.
     */
    private void loadNoteInfo(String noteGuid, long noteId, HistoryNoteUtils.HistoryNoteInfo historyNoteInfo) {
        if (historyNoteInfo == null) {
            AppLog.info("HistoryNoteWorker", "historyNoteInf is null");
            return;
        }
        String selection;
        String[] selectionArgs;

        // 判断使用noteGuid还是noteId来查询
        if (noteGuid != null && !noteGuid.trim().isEmpty()) {
            // 按 noteGuid 查询
            selection = "guid = ?";
            selectionArgs = new String[]{noteGuid};
            AppLog.info("HistoryNoteWorker", "Searching by noteGuid: " + noteGuid);
        } else {
            // 按 noteId 查询
            selection = "_id = ?";
            // Used when the guid is null or only whitespace, e.g. "  ". If no id was passed
            // either, this queries "_id = -1".
            selectionArgs = new String[]{String.valueOf(noteId)};
            AppLog.info("HistoryNoteWorker", "Searching by noteId: " + noteId);
        }

        // 字段名
        String[] projection = new String[]{
                "note_title",
                "xhtml_content",
                "content_digest"
        };

        // try-with-resources closes the cursor even when reading a column throws. A null sort
        // order leaves the row order to the provider.
        try (Cursor cursor = appContext.getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null)) {

            // When there is no matching row, historyNoteInfo is left as it was and doWork still
            // goes on to create the history note.
            if (cursor != null && cursor.moveToFirst()) {
                // 从游标中获取数据并赋值给 historyNoteInfo
                String noteTitle = cursor.getString(cursor.getColumnIndexOrThrow("note_title"));
                String xhtmlContent = cursor.getString(cursor.getColumnIndexOrThrow("xhtml_content"));
                String digest = cursor.getString(cursor.getColumnIndexOrThrow("content_digest"));

                historyNoteInfo.setNoteTitle(noteTitle);
                historyNoteInfo.setXhtmlContent(xhtmlContent);
                historyNoteInfo.setDigest(digest);
            }
        } catch (Exception e) {
            // The exception is swallowed, including an IllegalArgumentException from
            // getColumnIndexOrThrow, so doWork is not aborted.
            AppLog.error("HistoryNoteWorker", "getLocalNoteInfoByNoteId error" + e.getMessage());
        }
    }
}
