/*
 * Lazily created singleton that remembers which picture in a note editor a long press landed on,
 * so that later actions can share, delete or edit it. handleLongClick must run first: it stores
 * the activity, fragment and text view, then calls checkPictureAt. That call finds the image span
 * under the touch point, derives the picture's file path from the span's text, and saves the span.
 * sharePicture, notifyPictureDelete, notifyPictureEdit and getNoteEditorManager read that stored
 * state. release clears the references but keeps the instance.
 */
package com.android.notes.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;

import com.android.notes.NotesApplication;
import com.android.notes.NotesBaseFragment;
import com.android.notes.NotesFileProvider;
import com.android.notes.R;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.noteseditor.NotesSaveLoadHelper;
import com.android.notes.widget.LinedEditText;

import java.io.File;
import java.util.List;

public final class PictureModeManager {
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile PictureModeManager instance;
    /**
     * 点击图片的弹框 若选择编辑，长摁需要获取Activity
     */
    private Activity hostActivity;
    /**
     * 点击图片的弹框 若选择编辑，需要告知详情
     */
    private NotesBaseFragment editorHost;

    /**
     * 点击图片的弹框 需要输入框对象
     */
    private LinedEditText editText;

    /**
     * 长按位置是否为图片
     */
    private boolean longClickPicture;

    /**
     * 点击图片的弹框 需要当前点击的图片对象
     */
    private EmptyNotesImageSpan selectedImageSpan;

    /**
     * Full file path of the picture last hit by checkPictureAt; it is set even for a tuya picture
     * that the check then rejects, and sharePicture reads it.
     */
    private String picturePath;

    public static PictureModeManager getInstance() {
        if(instance == null) {
            // Locks on FileUtils2.class; the second null check stops two threads that both passed
            // the first check from each creating an instance.
            synchronized(FileUtils2.class) {
                if (instance == null) {
                    instance = new PictureModeManager();
                }
            }
        }
        return instance;
    }



    public void sharePicture(){
        // picturePath must have been set by checkPictureAt, since a null path throws here on the
        // calling thread.
        File file = new File(picturePath);
        // The work runs on the thread pool, and any exception inside it is only logged.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    if (file != null) {
                        Uri uri = Uri.fromFile(file);
                        // From Android 9 the file URI is replaced with a FileProvider content URI;
                        // if that fails, the file URI is kept.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            try {
                                uri = NotesFileProvider.getUriForFile(NotesApplication.getInstance().getApplicationContext(),
                                        "com.android.notes.fileprovider", file);
                            } catch (Exception e) {
                                Logger.errorWithTrace("PictureModeUtils", "<sharePicture> Exception --- ", e);
                            }

                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            PackageManager pm = NotesApplication.getInstance().getApplicationContext().getPackageManager();
                            // Every activity that can receive this image send intent gets read
                            // access to the URI, so whichever one the user picks in the chooser
                            // can open it.
                            List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            for (ResolveInfo resolveInfo : resInfoList) {
                                if(resolveInfo == null){
                                    continue;
                                }
                                String packageName = resolveInfo.activityInfo.packageName;
                                NotesApplication.getInstance().getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Starts the chooser from the activity stored by handleLongClick.
                        hostActivity.startActivity(Intent.createChooser(intent, NotesApplication.getInstance().getApplicationContext().getString(R.string.dialog_share)));
                    }
                } catch (Exception e) {
                    Logger.errorWithTrace("PictureModeUtils", "share pic", e);
                }
            }
        });
    }

    /**
     * 长摁事件处理
     * @param target 输入框
     * @param eventX x
     * @param eventY y
     * @param act activity
     * @param fragment noteEdit的实例或者 handwrite的实例
     * @return true or false
     */
    public boolean handleLongClick(LinedEditText target, float eventX, float eventY, Activity act, NotesBaseFragment fragment){
        // target must be non-null, since it is read here first; an offset below zero clears the
        // picture flag and returns false.
        int offset = target.getOffsetForPosition(eventX, eventY);
        if(offset < 0) {
            longClickPicture = false;
            return false;
        }

        // Null arguments keep the values stored by an earlier call, so later actions then use that
        // earlier activity or fragment.
        if(act != null){
            hostActivity = act;
        }

        if(fragment != null){
            editorHost = fragment;
        }

        if(target != null){
            editText = target;
        }

        longClickPicture = checkPictureAt(eventX, eventY);

        Logger.d("PictureModeUtils","isLongClickPicture = " + longClickPicture);
        return longClickPicture;

    }

    /**
     * Uses the stored editText, so handleLongClick must have set it. The first image span whose
     * padded bounds contain the point, cast to int, decides the result.
     */
    public boolean checkPictureAt(float x, float y) {
        EmptyNotesImageSpan[] spans = editText.getEditableText().getSpans(0, editText.getText().length(), EmptyNotesImageSpan.class);

        for (EmptyNotesImageSpan span: spans) {
            Rect bounds = span.getPaddedBounds(editText);
            if(bounds.contains((int) x, (int) y)) {
                // The picture name lies 15 characters inside each end of the span's text, so a
                // span over 100..140 gives substring 115..125. A span shorter than 30 characters
                // makes start exceed end and yields false.
                int start = editText.getEditableText().getSpanStart(span) + 15;
                int end = editText.getEditableText().getSpanEnd(span) - 15;

                if(start < 0 || end > editText.getEditableText().length() || start > end){
                    return false;
                }
                String picPath = editText.getEditableText().toString().substring(start, end);
                picturePath = FileUtils2.getInstance(NotesApplication.getInstance().getApplicationContext()).getPicturePath(".vivoNotes") + "/" + picPath;

                // A tuya picture returns false after picturePath is set, and the selected span is
                // left unchanged.
                if (StaticUtils.isTuyaPicture(picPath)){
                    return false;
                }

                setSelectedImageSpan(span);
                return true;
            }
        }
        // With no span under the point, selectedImageSpan and picturePath keep their earlier
        // values.
        return false;
    }

    public boolean isLongClickPicture() {
        return longClickPicture;
    }

    public EmptyNotesImageSpan getSelectedImageSpan() {
        return selectedImageSpan;
    }

    public void setSelectedImageSpan(EmptyNotesImageSpan selectedImageSpan) {
        this.selectedImageSpan = selectedImageSpan;
    }

    public NotesSaveLoadHelper getNoteEditorManager(){
        // editorHost must have been set by handleLongClick and not released, otherwise this
        // throws.
        return editorHost.getEditorHelper();
    }

    public static boolean isReleased(){
        // release does not clear the instance, so this stays false once getInstance has run.
        return instance == null;
    }

    /**
     * longClickPicture and picturePath keep their values after release.
     */
    public void release(){
        if (hostActivity != null) {
            hostActivity = null;
        }
        if (editorHost != null) {
            editorHost = null;
        }
        if (editText != null) {
            editText = null;
        }
        if (selectedImageSpan != null) {
            selectedImageSpan = null;
        }
    }

    /**
     * 通知详情删除图片
     */
    public void notifyPictureDelete(){
        if (editorHost != null) {
           // Passes the selected span, which may be null or left from an earlier press; after
           // release nothing happens.
           editorHost.removeImage(getSelectedImageSpan());
        }
    }

    /**
     * 通知详情编辑图片
     */
    public void notifyPictureEdit(){
        if (editorHost != null) {
            // Same as notifyPictureDelete, but asks the fragment to insert the span.
            editorHost.insertImage(getSelectedImageSpan());
        }
    }
}
