/*
 * Restores notes data received from a transfer. onInitModule must run first: it creates the path
 * set and records the start time that every later cost-time log measures from. onRestoreFiles
 * matches each received file's absolute path against three known paths in MovParseUtils, then
 * parses the folder file, the notes list and the reminder file in that order. It hands the note
 * paths gathered by the notes-list handler to NoteSingleParseTaskManager. Completion is reported
 * only in the parseNoteEnd callback, which passes the shared success counter to the restore
 * callback and records an end event.
 */
package com.android.notes.easyshare.mov.service;

import android.content.Context;
import android.text.TextUtils;

import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.easyshare.mov.applebean.NotePathBean;
import com.android.notes.easyshare.mov.parese.NoteSingleParseTaskManager;
import com.android.notes.easyshare.mov.parese.ParseFolderJsonHandler;
import com.android.notes.easyshare.mov.parese.ParseNotesListJsonHandler;
import com.android.notes.easyshare.mov.parese.ParseReminderJsonHandler;
import com.android.notes.utils.AppLog;
import com.garvario.sdk.AbsTransService;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import folder.FolderManager;

public class BBKNotesRestoreAppleDateService extends AbsTransService {

    private static final String TAG = "BBKNotesRestoreAppleDat";
    private String mFolderPath;
    private String mNoteListPath;
    private String mReminderPath;
    private long mStartTime;
    /**
     * Holds the absolute path of every successfully received file, including files that match none
     * of the three known paths.
     */
    private HashSet<String> mValidFileNameList;

    @Override
    protected boolean onInitModule(Context context) {
        MovParseUtils.transferSDKProgress("onInitModule", "start", null);
        // Created here, so onRestoreFiles must follow onInitModule; otherwise the add in its loop
        // would throw a NullPointerException.
        mValidFileNameList = new HashSet<>();
        mStartTime = System.currentTimeMillis();
        AppLog.i(TAG, "onInitModule ");
        MovParseUtils.transferSDKProgress("onInitModule", "end", null);
        return true;
    }

    @Override
    protected void onRestoreFiles(Context context, List<File> successFiles, List<File> failedFiles,
            RestoreCallback iRestoreFileCallback) {
        MovParseUtils.transferSDKProgress("onRestoreFiles", "start", null);
        MovParseUtils.receiveFileEvent(1, successFiles.size(), failedFiles.size());
        StringBuilder sb = new StringBuilder();
        sb.append("onRestoreFiles ").append("===  successList: ").append(successFiles.size())
                .append(", fail list :").append(failedFiles.size())
                .append(", costTime =").append(System.currentTimeMillis() - mStartTime);
        AppLog.i(TAG, sb.toString());
        // The shared counter is reset before any parsing because parseEndEvent later compares it
        // with the number of received files.
        MovParseUtils.mSuccessCount.set(0);
        for (File file : successFiles) {
            AppLog.i(TAG, "file path = " + file.getAbsolutePath());
            if (MovParseUtils.mIPhoneFolderPath.equals(file.getAbsolutePath())) {
                mFolderPath = file.getAbsolutePath();
            } else if (MovParseUtils.mIPhoneNotesListPath.equals(file.getAbsolutePath())) {
                mNoteListPath = file.getAbsolutePath();
            } else if (MovParseUtils.mIPhoneReminderPath.equals(file.getAbsolutePath())) {
                mReminderPath = file.getAbsolutePath();
            }
            mValidFileNameList.add(file.getAbsolutePath());
        }

        // TextUtils.isEmpty is true for null, so a kind of file that was never received is skipped
        // rather than parsed.
        if (!TextUtils.isEmpty(mFolderPath)) {
            new ParseFolderJsonHandler().parseJsonFormFile(mFolderPath);
        }
        // Kept in a local because its collected note paths are read after parsing; if no notes
        // list arrived, the paths come from a handler that never parsed anything.
        ParseNotesListJsonHandler mParseNotesListJsonHandler = new ParseNotesListJsonHandler();
        MovParseUtils.mSuccessNotesCount.set(0);
        if (!TextUtils.isEmpty(mNoteListPath)) {
            mParseNotesListJsonHandler.parseJsonFormFile(mNoteListPath);
        }
        if (!TextUtils.isEmpty(mReminderPath)) {
            new ParseReminderJsonHandler().parseJsonFormFile(mReminderPath);
        }
        List<NotePathBean> noteListPath = mParseNotesListJsonHandler.getNoteListPath();
        new NoteSingleParseTaskManager().startParseTask(noteListPath,
                new NoteSingleParseTaskManager.ParseNoteListener() {
            @Override
            public void parseNoteEnd() {
                AppLog.i(TAG, " parseNoteEnd  parse end cost time : " + (
                        System.currentTimeMillis() - mStartTime));
                iRestoreFileCallback.onFilesRestored(MovParseUtils.mSuccessCount.get());
                MovParseUtils.deleteFileByPath(MovParseUtils.mPrivateString);
                FolderManager.getInstance().refreshFolders();
                // The second argument is 1 only when the success count equals the number of
                // received files; for example, 3 files with a count of 3 gives 1, and a count of 2
                // gives 0.
                MovParseUtils.parseEndEvent(1,
                    MovParseUtils.mSuccessCount.get() == successFiles.size() ? 1 : 0, "",
                    System.currentTimeMillis() - mStartTime,
                    MovParseUtils.mSuccessNotesCount.get());
                MovParseUtils.transferSDKProgress("onRestoreFiles", "end", null);
            }
        });
    }
}
