/*
 * Turns an imported video into a NotesVideoSpan. attachmentToSpannable assigns a new guid and a
 * guid-based name, copies the source into the video resource folder and builds the span from that
 * path and the bean's extension. insertAttachmentToDB writes a resources row on a background
 * thread, with the same column layout as the audio handler.
 */
package com.android.notes.easyshare.mov.attachmenttospan;

import android.content.ContentUris;
import android.content.ContentValues;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.easyshare.mov.applebean.ResourcesBean;
import com.android.notes.span.NotesVideoSpan;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.GuidUtils;

import guid.FileGuidUtils;

import java.io.File;

import video.VideoPathBuilder;
import video.PathUtils;

public class AttachmentCovertVideoSpannable implements AttachmentCovertSpannableHandlerIml {
    private static final String TAG = "AttachmentCovertVideoSp";

    @Override
    public ReplacementSpan attachmentToSpannable(ResourcesBean attachmentBaseBean) {
        String resourceFileName = attachmentBaseBean.getFileName();
        // Code 5 is the value the factory maps to this handler.
        if (!MovParseUtils.isInsertAttachmentFile(resourceFileName, 5)) {
            LogUtils2.debug(TAG,"attachmentToSpannable  not support video file name : " + resourceFileName);
            return null;
        }
        modifyAttachmentName(attachmentBaseBean);
        moveFile(attachmentBaseBean);
        // Rebuilds the same destination path that moveFile used, so the span points at the copied
        // file.
        FileUtils instance = FileUtils.getInstance(NotesBaseApplication.getInstance());
        String videoDir = instance.getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_VIDEO);
        String path = videoDir + File.separator + attachmentBaseBean.getName();
        NotesVideoSpan notesVideoSpan = PathUtils.createVideoSpan(
                PathUtils.withExtension(new VideoPathBuilder().setPath(path), attachmentBaseBean.getExtension()), false);
        MovParseUtils.mSuccessCount.incrementAndGet();
        return notesVideoSpan;
    }

    @Override
    public void insertAttachmentToDB(final ResourcesBean attachmentBaseBean) {
        // Posted through ThreadUtils, so the caller returns before the row is inserted.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String audioName = attachmentBaseBean.getName();
                ContentValues mAudioValues = new ContentValues();
                mAudioValues.put("note_id", attachmentBaseBean.getNoteId());
                mAudioValues.put("note_guid", attachmentBaseBean.getNoteGuid());
                mAudioValues.put("name", audioName);
                mAudioValues.put("mime", FileUtils.getInstance(NotesBaseApplication.getInstance()).getExtensionWithoutDot(audioName));
                mAudioValues.put("create_time", attachmentBaseBean.getCreateTime());
                mAudioValues.put("update_time", attachmentBaseBean.getUpdateTime());
                String src = FileGuidUtils.getGuidFromName(audioName);
                if (attachmentBaseBean.isDelete()){
                    mAudioValues.put("dirty", 2);
                }else {
                    mAudioValues.put("dirty", 1);
                }
                mAudioValues.put("guid", TextUtils.isEmpty(src) ? StaticUtils.createGuid() : src);
                int res = 0;

                // A name with "AUDIO_" gets 6, otherwise "VIDEO" gets 7, otherwise "DOC_" gets 8,
                // and anything else keeps 0; whether a generated video name matches depends on
                // what createAttachFileNameWithGuid returns.
                if (audioName.contains("AUDIO_")) {
                    res = 6;
                } else if (audioName.contains("VIDEO")) {
                    res = 7;
                } else if (audioName.contains("DOC_")) {
                    res = 8;
                }
                mAudioValues.put("resource_type", res);
                LogUtils2.debug(TAG, "<savingResDB> insert:" + mAudioValues);
                ContentUris.parseId(AppContextHolder.getContext().getContentResolver().insert(VivoNotesContract.Resources.CONTENT_URI,
                        mAudioValues));
            }
        });
    }

    @Override
    public void modifyAttachmentName(ResourcesBean attachmentBaseBean) {
        String guidForNote = GuidUtils.newGuid();
        // The guid is stored on the bean and also built into the file name.
        attachmentBaseBean.setGuid(guidForNote);
        attachmentBaseBean.setName(FileUtils.createAttachFileNameWithGuid(NotesBaseApplication.getInstance().getApplicationContext(), attachmentBaseBean.getFileName(),
                FileUtils.TYPE.TYPE_VIDEO, guidForNote));
    }

    @Override
    public void moveFile(ResourcesBean attachmentBaseBean) {
        String targetName = attachmentBaseBean.getName();
        FileUtils instance = FileUtils.getInstance(NotesBaseApplication.getInstance());
        String videoDir = instance.getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_VIDEO);
        String path = videoDir + File.separator + targetName;
        FileUtils instance1 = FileUtils.getInstance(NotesBaseApplication.getInstance());
        // Copies the file; the source stays in place after the import.
        FileUtils.copyFileStreams(new File(attachmentBaseBean.getFileName()),new File(path));
        LogUtils2.debug(TAG,"attachmentToSpannable  moveFile : " + attachmentBaseBean.getFileName() );
    }
}
