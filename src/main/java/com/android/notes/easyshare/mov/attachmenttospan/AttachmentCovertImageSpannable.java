/*
 * Turns an imported picture into an EmptyNotesImageSpan. Any HEIC source is first converted to
 * JPG, and the file is renamed with a fresh guid and copied into the notes root folder.
 * insertAttachmentToDB later writes a picture row on a background thread, using the generated
 * name.
 */
package com.android.notes.easyshare.mov.attachmenttospan;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.easyshare.mov.MovParseUtils;
import com.android.notes.easyshare.mov.applebean.ResourcesBean;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.GuidUtils;

import guid.FileGuidUtils;

import java.io.File;

import attachment.AttachmentNameGenerator;

public class AttachmentCovertImageSpannable implements AttachmentCovertSpannableHandlerIml {
    private static final String TAG = "AttachmentCovertImageSp";

    @Override
    public ReplacementSpan attachmentToSpannable(ResourcesBean attachmentBaseBean) {
        // The converted path replaces fileName, so the type check, the naming and the copy below
        // all work on the converted file.
        String convertFile = MovParseUtils.convertHeicToJpg(attachmentBaseBean.getFileName());
        attachmentBaseBean.setFileName(convertFile);
        // Code 1 is one of the two codes the factory maps to this handler.
        if (!MovParseUtils.isInsertAttachmentFile(attachmentBaseBean.getFileName(), 1)) {
            LogUtils2.debug(TAG,"attachmentToSpannable  not support image file name : " +  attachmentBaseBean.getFileName());
            return null;
        }
        modifyAttachmentName(attachmentBaseBean);
        moveFile(attachmentBaseBean);
        // Counted before the span is created, unlike audio and record, which count after building
        // their spans.
        MovParseUtils.mSuccessCount.incrementAndGet();
        ReplacementSpan emptyNotesImageSpan = new EmptyNotesImageSpan(NotesBaseApplication.getInstance().getApplicationContext(),
                attachmentBaseBean.getName(), false, false);
        return emptyNotesImageSpan;
    }

    @Override
    public void insertAttachmentToDB(final ResourcesBean attachmentBaseBean) {
        // Posted through ThreadUtils, so the method returns before the row exists; the runnable
        // reads the bean when it runs, so later changes to the bean show up in the row.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String imgName = attachmentBaseBean.getName();
                ContentValues values = new ContentValues();
                values.put("noteid", attachmentBaseBean.getNoteId());
                values.put("note_guid", attachmentBaseBean.getNoteGuid());
                values.put("picture", imgName);
                values.put("mime", FileUtils.getInstance(NotesBaseApplication.getInstance()).getExtensionWithoutDot(imgName));
                values.put("create_time", attachmentBaseBean.getCreateTime());
                values.put("update_time", attachmentBaseBean.getUpdateTime());
                String src = FileGuidUtils.getGuidFromName(imgName);
                // Uses the guid embedded in the generated picture name, or a new one when none can
                // be read.
                values.put("guid", TextUtils.isEmpty(src) ? StaticUtils.createGuid() : src);
                if (attachmentBaseBean.isDelete()){
                    values.put("picture_dirty", 2);
                }else {
                    values.put("picture_dirty", 1);
                }
                LogUtils2.debug(TAG, "<savingResDB> insert:" + values);
                Uri resourceUri = AppContextHolder.getContext().getContentResolver().insert(
                        VivoNotesContract.Picture.CONTENT_URI, values);
                ContentUris.parseId(resourceUri);

            }
        });
    }

    @Override
    public void modifyAttachmentName(ResourcesBean attachmentBaseBean) {
        // The new guid goes only into the file name; the bean's guid field keeps its old value.
        String guidForNote = GuidUtils.newGuid();
        AttachmentNameGenerator mNameG = new AttachmentNameGenerator(NotesBaseApplication.getInstance().getApplicationContext());
        attachmentBaseBean.setName(mNameG.createFileName(attachmentBaseBean.getFileName(), guidForNote));
    }

    @Override
    public void moveFile(ResourcesBean attachmentBaseBean) {
        String imgName = attachmentBaseBean.getName();
        // Pictures go into the notes root folder, not a typed resource folder like audio and
        // video.
        String notesDir = FileUtils.getInstance(NotesBaseApplication.getInstance().getApplicationContext()).getNotesPath(".vivoNotes");
        String path = notesDir + File.separator + imgName;
        File originFile = new File(attachmentBaseBean.getFileName());
        // A missing source is only logged; the copy is still attempted.
        if (!originFile.exists()) {
              LogUtils2.debug(TAG, "file : " + attachmentBaseBean.getFileName() + " is not exists");
        }
        FileUtils.copyFileStreams(originFile,new File(path));
    }


}
