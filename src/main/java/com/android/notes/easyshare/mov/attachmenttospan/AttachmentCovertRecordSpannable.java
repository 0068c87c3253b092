/*
 * Turns an imported recording into a NotesRecordSpan. The recording gets a guid-based name built
 * from its creation time and is copied into the record folder as name plus extension. The span
 * takes its duration from that copy. insertAttachmentToDB writes a record row with the bean's
 * guid, so it must follow attachmentToSpannable to store the generated guid rather than the
 * imported one.
 */
package com.android.notes.easyshare.mov.attachmenttospan;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.style.ReplacementSpan;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.easyshare.mov.applebean.ResourcesBean;
import com.android.notes.recorder.NotesRecordSpan;
import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.recorder.RecordFileNameHelper;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.GuidUtils;

import java.io.File;

import k3.MediaFileFactory;

public class AttachmentCovertRecordSpannable implements AttachmentCovertSpannableHandlerIml {
    private static final String TAG = "AttachmentCovertRecordS";

    @Override
    public ReplacementSpan attachmentToSpannable(ResourcesBean attachmentBaseBean) {
        String resourceFileName = attachmentBaseBean.getFileName();
        // Code 4 is the value the factory maps to this handler.
        if (!MovParseUtils.isInsertAttachmentFile(resourceFileName, 4)) {
            LogUtils2.debug(TAG,"attachmentToSpannable  not support record file name : " + resourceFileName);
            return null;
        }
        modifyAttachmentName(attachmentBaseBean);
        moveFile(attachmentBaseBean);
        NotesRecordSpan notesRecordSpan = createRecordSpan(attachmentBaseBean);
        MovParseUtils.mSuccessCount.incrementAndGet();
        return notesRecordSpan;
    }

    /**
     * Builds the span data from the copied file at record folder + "/" + name + "." + extension.
     * The duration text is parsed as an int, so "61000" gives 61000; text that does not parse is
     * logged and gives a duration of 0.
     */
    public NotesRecordSpan createRecordSpan(ResourcesBean resourcesBean) {
        NotesRecordSpanData recordSpanData = new NotesRecordSpanData();
        // Index 2 becomes the string "2".
        recordSpanData.recordIndex = String.valueOf(resourcesBean.getIndex());
        String recordName = resourcesBean.getName() + "."+ resourcesBean.getExtension();

        FileUtils instance = FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext());
        String recordDir = instance.getNotesRecordPath("/.vivoNotes/record");
        String recordPath = (recordDir + "/" + recordName);
        String duration = MediaFileFactory.getDuration(recordPath);
        int durationInt = 0;
        recordSpanData.recordPlayTime = 0;
        try {
            durationInt = Integer.parseInt(duration);
            recordSpanData.recordDuration = durationInt;
        } catch (NumberFormatException e) {
            LogUtils2.error(TAG, "createRecordSpan: ", e);
            recordSpanData.recordDuration = 0;
        }
        recordSpanData.recordRectTop = 0;
        recordSpanData.recordIsSeekbarMoving = false;
        recordSpanData.recordState = 2;

        recordSpanData.recordType = 0;
        recordSpanData.noteSkinBg = 101;
        recordSpanData.recordIsAssociated = false;
        // The span keeps the name without its extension, while the database row and the file on
        // disk use the name with it.
        recordSpanData.recordName = resourcesBean.getName();
        recordSpanData.hasAIMeetingInNote = false;
        recordSpanData.setName(recordSpanData.recordName);
        // The display name comes from showName, not from the generated file name.
        recordSpanData.recordDisplayName = resourcesBean.getShowName();

        LogUtils2.debug(TAG,"createRecordSpan  recordSpanData.recordName = " + recordSpanData.recordName);

        ColorDrawable backGroudDrawable = new ColorDrawable(Color.TRANSPARENT);
        NotesRecordSpan notesRecordSpan = new NotesRecordSpan(backGroudDrawable, recordSpanData);

        return notesRecordSpan;
    }

    @Override
    public void insertAttachmentToDB(ResourcesBean attachmentBaseBean) {
        ContentValues cv = new ContentValues();
        // For example, name "R1" with extension "m4a" gives "R1.m4a"; moveFile builds the same
        // string, so the row matches the copied file.
        String recordName = attachmentBaseBean.getName() + "."+ attachmentBaseBean.getExtension();
        cv.put("guid", attachmentBaseBean.getGuid());
        cv.put("recordname", recordName);
        cv.put("mime", attachmentBaseBean.getExtension());
        // ContentValues.put replaces earlier values, so the isDelete branch below decides the
        // final record_dirty.
        cv.put("record_dirty",1);
        cv.put("create_time",attachmentBaseBean.getCreateTime());
        cv.put("update_time",attachmentBaseBean.getUpdateTime());
        cv.put("note_guid", attachmentBaseBean.getNoteGuid());
        cv.put("noteid", attachmentBaseBean.getNoteId());
        cv.put("scoped_storage", 1);

        if (attachmentBaseBean.isDelete()){
            cv.put("record_dirty",2);
        }else {
            cv.put("record_dirty",1);
        }
        // Inserts on the calling thread.
        Uri record = AppContextHolder.getContext().getContentResolver().insert(VivoNotesContract.Record.CONTENT_URI,
                cv);
        ContentUris.parseId(record);
    }

    @Override
    public void modifyAttachmentName(ResourcesBean attachmentBaseBean) {
        // The creation time is passed to RecordFileNameHelper as the time part of the new name.
        long oldName = attachmentBaseBean.getCreateTime();
        if (oldName < 0) {
            LogUtils2.debug(TAG, "create time is invalid");
        }
        String guidForNote = GuidUtils.newGuid();
        attachmentBaseBean.setGuid(guidForNote);
        // The guid stored on the bean here is the one insertAttachmentToDB later writes to the
        // row.
        attachmentBaseBean.setName(RecordFileNameHelper.createRecordName(NotesBaseApplication.getInstance().getApplicationContext(), guidForNote, oldName));
    }

    @Override
    public void moveFile(ResourcesBean attachmentBaseBean) {
        FileUtils fileUtils = FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext());
        String recordName = attachmentBaseBean.getName() + "."+ attachmentBaseBean.getExtension();
        // The destination must match the path that createRecordSpan reads, or the span's duration
        // falls back to 0.
        String recordDir = fileUtils.getNotesRecordPath("/.vivoNotes/record");
        String newPath = recordDir + "/" + recordName;
        File originFile = new File(attachmentBaseBean.getFileName());
        if (!originFile.exists()) {
            LogUtils2.debug(TAG, "file : " + attachmentBaseBean.getFileName() + " is not exists");
        }
        File destFile = new File(newPath);
        LogUtils2.debug(TAG, "moveFile copyPath = " + newPath + ", resourcePath = " + originFile.getAbsolutePath());
        FileUtils.copyFileStreams(originFile, destFile);
        LogUtils2.debug(TAG, "destFile exist :" + destFile.exists());
    }

}
