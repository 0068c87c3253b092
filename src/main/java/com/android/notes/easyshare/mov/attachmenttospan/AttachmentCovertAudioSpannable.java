/*
 * Turns an imported audio attachment into a NotesAudioSpan. attachmentToSpannable checks the file
 * type, gives the attachment a new guid and name, copies the source into the app's audio resource
 * folder, and builds the span from the copied file. insertAttachmentToDB then writes a resources
 * row that uses the generated name. It must therefore run after attachmentToSpannable, because
 * before that the name and guid still hold their imported values.
 */
package com.android.notes.easyshare.mov.attachmenttospan;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.easyshare.mov.applebean.ResourcesBean;
import com.android.notes.span.NotesAudioSpan;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.GuidUtils;
import com.android.notes.utils.LogUtils2;

import guid.FileGuidUtils;

import java.io.File;

import k3.AudioSpanData;
import k3.MediaFileFactory;

public class AttachmentCovertAudioSpannable implements AttachmentCovertSpannableHandlerIml {

    private static final String TAG = "AttachmentCovertAudioSp";

    @Override
    public ReplacementSpan attachmentToSpannable(ResourcesBean attachmentBaseBean) {
        String resourceFileName = attachmentBaseBean.getFileName();
        // Code 3 matches the audio case in the handler factory; rejected files produce null and
        // leave the success counter unchanged.
        if (!MovParseUtils.isInsertAttachmentFile(resourceFileName, 3)) {
            LogUtils2.debug(TAG,"attachmentToSpannable  not support audio file name : " + resourceFileName );
            return null;
        }
        // The order matters: moveFile builds its destination from the name set here, and
        // getNotesAudioSpanData measures the copied file, so it has to run after the copy.
        modifyAttachmentName(attachmentBaseBean);
        moveFile(attachmentBaseBean);
        AudioSpanData audioSpanData = getNotesAudioSpanData(attachmentBaseBean);
        NotesAudioSpan notesAudioSpan = new NotesAudioSpan(audioSpanData);
        // Shared counter in MovParseUtils; it is incremented only after the span has been built.
        MovParseUtils.mSuccessCount.incrementAndGet();
        return notesAudioSpan;
    }

    /**
     * Reads duration and size from the copy in the audio resource folder, not from the source
     * path, so the result depends on moveFile having succeeded.
     */
    private AudioSpanData getNotesAudioSpanData(ResourcesBean attachmentBaseBean){
        AudioSpanData audioSpanData = new AudioSpanData();
        String audioName = attachmentBaseBean.getName();
        FileUtils instance = FileUtils.getInstance(NotesBaseApplication.getInstance());
        String audioDir = instance.getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_AUDIO);
        String path = audioDir + File.separator + audioName;
        String audioDuration = MediaFileFactory.getDuration(path);
        audioSpanData.setDuration(audioDuration);
        audioSpanData.setShowName(attachmentBaseBean.getShowName());
        audioSpanData.setUpdateTime(attachmentBaseBean.getUpdateTime());
        audioSpanData.setName(attachmentBaseBean.getName());
        audioSpanData.setShowName(attachmentBaseBean.getShowName());
        audioSpanData.setExtension(attachmentBaseBean.getExtension());
        audioSpanData.setNoteSkinBg(101);
        File f = new File(path);
        // If the copy is missing, the file size is left at the span data's default.
        if (f.exists()) {
            audioSpanData.setFileSize(f.length());
        }
        return audioSpanData;
    }

    @Override
    public void insertAttachmentToDB(ResourcesBean attachmentBaseBean) {
        String audioName = attachmentBaseBean.getName();
        ContentValues mAudioValues = new ContentValues();
        mAudioValues.put("note_id", attachmentBaseBean.getNoteId());
        mAudioValues.put("note_guid", attachmentBaseBean.getNoteGuid());
        mAudioValues.put("name", audioName);
        mAudioValues.put("mime", FileUtils.getInstance(NotesBaseApplication.getInstance()).getExtensionWithoutDot(audioName));
        mAudioValues.put("create_time", attachmentBaseBean.getCreateTime());
        mAudioValues.put("update_time", attachmentBaseBean.getUpdateTime());
        // The guid is taken from the generated file name when it contains one; if the result is
        // empty, a new guid from StaticUtils is used.
        String src = FileGuidUtils.getGuidFromName(audioName);
        if (attachmentBaseBean.isDelete()){
            mAudioValues.put("dirty", 2);
        }else {
            mAudioValues.put("dirty", 1);
        }
        mAudioValues.put("guid", TextUtils.isEmpty(src) ? StaticUtils.createGuid() : src);
        int res = 0;

        // The type is set from the first substring that matches: a name containing "AUDIO_" gets
        // 6, otherwise "VIDEO" gets 7, otherwise "DOC_" gets 8, and a name with none of them keeps
        // 0.
        if (audioName.contains("AUDIO_")) {
            res = 6;
        } else if (audioName.contains("VIDEO")) {
            res = 7;
        } else if (audioName.contains("DOC_")) {
            res = 8;
        }
        mAudioValues.put("resource_type", res);
        LogUtils2.debug(TAG, "<savingResDB> insert:" + mAudioValues);
        AppContextHolder.getContext().getContentResolver().insert(VivoNotesContract.Resources.CONTENT_URI,
                mAudioValues);
    }

    @Override
    public void modifyAttachmentName(ResourcesBean attachmentBaseBean) {
        // The same guid is stored on the bean and built into the file name, so the two stay
        // paired.
        String guidForNote = GuidUtils.newGuid();
        attachmentBaseBean.setGuid(guidForNote);
        attachmentBaseBean.setName(FileUtils.createAttachFileNameWithGuid(NotesBaseApplication.getInstance().getApplicationContext(), attachmentBaseBean.getFileName(),
                FileUtils.TYPE.TYPE_AUDIO, guidForNote));
    }

    @Override
    public void moveFile(ResourcesBean attachmentBaseBean) {
        String targetName = attachmentBaseBean.getName();
        FileUtils instance = FileUtils.getInstance(NotesBaseApplication.getInstance());
        String audioDir = instance.getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_AUDIO);
        String path = audioDir + File.separator + targetName;
        FileUtils instance1 = FileUtils.getInstance(NotesBaseApplication.getInstance());
        // Copies rather than moves: the source file stays where it was, and the destination is the
        // audio folder plus the generated name.
        FileUtils.copyFileStreams(new File(attachmentBaseBean.getFileName()),new File(path));
    }
}
