/*
 * Drives note sharing from an editor screen as a process-wide singleton. shareNote4 shows a
 * chooser offering image, Word and text, plus audio when records is non-empty. The chosen position
 * calls an ExportCallback, which checks for empty content and then opens a preview screen, sends
 * plain text, or exports the recordings. Word, PDF and record exports run as TaskRunner background
 * tasks, and their results become ACTION_SEND chooser intents. The singleton keeps the last
 * chooser dialog and the last progress dialog so that dismissAll can close whichever is still
 * showing.
 */
package com.android.notes.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.notes.NotesSharePreviewActivity;
import com.android.notes.R;
import com.android.notes.export.ExportManager;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.TaskRunner;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.google.android.material.snackbar.Snackbar;
import com.vivo.app.VivoContextListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 提供分享笔记的实现
 */
public final class NoteShareManager {

    /**
     * Volatile so that a thread reading a non-null value in getInstance sees a fully constructed
     * object.
     */
    private static volatile NoteShareManager instance = null;

    /**
     * Latest chooser dialog; each showShareChooser call replaces it, so dismissal reaches only the
     * most recent one.
     */
    private VivoContextListDialog listDialog;

    /**
     * Set by the Word and PDF tasks' createProgressDialog; the record task does not touch it.
     */
    private ProgressDialog progressDialog;

    private NoteShareManager() {
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static NoteShareManager getInstance() {
        if (instance == null) {
            synchronized (NoteShareManager.class) {
                if (instance == null) {
                    instance = new NoteShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows nothing when callback is null, and only a toast when external storage is not mounted.
     * The order of the dialog items must match the positions handled in onShareOptionSelected.
     */
    private void showShareChooser(final Activity activity, boolean hasRecord, ExportCallback callback) {
        NoteLog.d("ShareUtils", "---shareNote()---");

        //如果没有实现回调则无需继续
        if (callback == null) {
            return;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查存储卡是否正确安装
            Toast.makeText(activity, activity.getString(R.string.dialog_storagemode), Toast.LENGTH_LONG).show();
            return;
        }

        ArrayList<String> dlgItemList = new ArrayList<>();
        dlgItemList.add(0, activity.getString(R.string.share_by_image));
        dlgItemList.add(1, activity.getString(R.string.share_by_word));
        dlgItemList.add(2, activity.getString(R.string.share_by_txt));
        // The record option is added only here, as position 3, so position 3 can be chosen only
        // when the note has records.
        if (hasRecord) {
            dlgItemList.add(3, activity.getString(R.string.share_by_record));
        }

        listDialog = new VivoContextListDialog(activity, dlgItemList);
        listDialog.setOnItemClickListener((parent, view, position, id) -> onShareOptionSelected(callback, parent, view, position, id));
        StaticUtils.showDialogSafely(activity, listDialog);
    }

    /**
     * Maps positions 0 to 3 to image, Word, text and record. Each choice first sends an analytics
     * event tagged with its own module_name value and then calls the callback. The dialog is
     * dismissed after any selection, including a position that matches no case.
     */
    private void onShareOptionSelected(ExportCallback callback, AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0: {
                VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "4-1");
                callback.shareAsImage();
            }
            break;
            case 1: {
                VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "4-2");
                callback.shareAsWord();
            }
            break;
            case 2: {
                VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "4-4");
                callback.shareAsText();
            }
            break;
            case 3: {
                VcdAssistantUtils.sendEventWithVarargs("013|018|01|040", true, "module_name", "4-5");
                callback.shareAsRecord();
            }
            break;
            default:
                break;
        }
        listDialog.dismiss();
    }

    /**
     * display share pic or word pre Intent
     */
    public void openSharePreview(final Activity activity, FileType fileType, final NoteInfo info) {
        // Hands the file type (a Serializable enum), an isForShare flag set to true, and the note
        // info to NotesSharePreviewActivity, which does the actual rendering.
        Intent shareIntent = new Intent();
        shareIntent.setClass(activity, NotesSharePreviewActivity.class);
        shareIntent.putExtra("fileType", fileType);
        shareIntent.putExtra("isForShare", true);
        shareIntent.putExtra("noteInfo", info);
        activity.startActivity(shareIntent);
    }

    /**
     * word share action
     */
    public void shareWord(final Activity activity, final long noteId) {
        // ExportManager builds the Word file for noteId in doInBackground, and the returned path
        // reaches onWordPathReady through onPostExecute. createProgressDialog stores the dialog in
        // the shared field so that dismissAll can close it.
        TaskRunner.executeTask(new TaskRunner.BackgroundTask<String>() {

            @Override
            protected void onPostExecute(String result) {
                onWordPathReady(result);
            }

            @Override
            protected String doInBackground() {
                return exportWordFile();
            }

            @Override
            protected ProgressDialog createProgressDialog() {
                progressDialog = StaticUtils.showComposingDialog(activity);
                return progressDialog;
            }

            protected String exportWordFile() {
                return ExportManager.buildExportContent(FileType.WORD, noteId);
            }

            protected void onWordPathReady(String wordPath) {
                boolean shareable = true;
                // A null or empty path and a path whose file is missing are treated alike: both
                // lead to the failure snackbar.
                if (TextUtils.isEmpty(wordPath) || !new File(wordPath).exists()) {
                    shareable = false;
                }

                if (shareable) {
                    Intent sendWordIntent = new Intent();
                    sendWordIntent.setAction(Intent.ACTION_SEND);
                    // MIME type for .docx documents; the file itself goes in as a Uri in
                    // EXTRA_STREAM.
                    sendWordIntent.setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    sendWordIntent.putExtra(Intent.EXTRA_STREAM, FileUtils2.getFileUri(wordPath));

                    try {
                        activity.startActivity(Intent.createChooser(sendWordIntent, activity.getString(R.string.dialog_share)));
                    } catch (Throwable e) {
                        NoteLog.e("ShareUtils", "shareWord exception, " + e.toString());
                        showShareFailure(activity);
                    }
                } else {
                    showShareFailure(activity);
                }
            }
        }, activity);
    }

    /**分享失败时弹窗提示*/
    private void showShareFailure(Activity activity) {
        // Skipped when the activity is null or finishing, since the snackbar is anchored to the
        // activity's content view.
        if(activity != null && !activity.isFinishing()){
            Snackbar.make(activity.getWindow().findViewById(android.R.id.content), R.string.dialog_share_failed, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * pdf share action
     */
    public void sharePdf(final Activity activity, final long noteId) {
        // Follows the same background-export pattern as shareWord. Here the path is only checked
        // for being non-empty, not for the file existing, and failures are logged without any
        // user-facing message.
        TaskRunner.executeTask(new TaskRunner.BackgroundTask<String>() {


            @Override
            protected void onPostExecute(String result) {
                onPdfPathReady(result);
            }

            @Override
            protected String doInBackground() {
                return exportPdfFile();
            }

            @Override
            protected ProgressDialog createProgressDialog() {
                progressDialog = StaticUtils.showComposingDialog(activity);
                return progressDialog;
            }

            protected String exportPdfFile() {
                return ExportManager.buildExportContent(FileType.PDF, noteId);
            }

            protected void onPdfPathReady(String pdfPath) {
                if (!TextUtils.isEmpty(pdfPath)) {
                    Intent sendWordIntent = new Intent();
                    sendWordIntent.setAction(Intent.ACTION_SEND);
                    sendWordIntent.setType("application/pdf");
                    sendWordIntent.putExtra(Intent.EXTRA_STREAM, FileUtils2.getFileUri(pdfPath));

                    try {
                        activity.startActivity(Intent.createChooser(sendWordIntent, activity.getString(R.string.dialog_share)));
                    } catch (Throwable e) {
                        NoteLog.e("ShareUtils", "shareWord exception, " + e.toString());
                    }
                }
            }
        }, activity);
    }

    /**
     * txt share action
     */
    public void shareText(Activity activity, String content) {
        // Null or empty content does nothing and gives no feedback.
        if (!TextUtils.isEmpty(content)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);

            try {
                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.dialog_share)));
            } catch (Throwable e) {
                NoteLog.e("ShareUtils", "shareTxt exception, " + e.toString());
            }
        }
    }

    /**
     * record share action
     */
    public void shareRecords(final Activity activity, final HashMap<String, RecordSpan> records) {
        // Builds one file Uri per RecordSpan in the background and passes the list to
        // StaticUtils.shareAudioRecords; the map keys are not used. An empty map produces an empty
        // list.
        TaskRunner.executeTask(new TaskRunner.BackgroundTask<ArrayList<Parcelable>>() {

            @Override
            protected void onPostExecute(ArrayList<Parcelable> uris) {
                onUrisReady(uris);
            }

            @Override
            protected ArrayList<Parcelable> doInBackground() {
                return exportRecordUris();
            }


            protected ArrayList<Parcelable> exportRecordUris() {
                ArrayList<Parcelable> fileUris = new ArrayList<>();
                Iterator<Map.Entry<String, RecordSpan>> recordIterator = records.entrySet().iterator();

                FileUtils2 fileUtils = FileUtils2.getInstance(activity);
                while (recordIterator.hasNext()) {
                    Map.Entry<String, RecordSpan> entry = recordIterator.next();

                    // The path is the record directory, then "/", then the record name, then the
                    // suffix RecordUtils derives from that name; for a name n with suffix s this
                    // gives "<dir>/ns".
                    Uri recordUri = FileUtils2.getFileUri(
                            fileUtils.getNotesRecordPath("/.vivoNotes/record") + "/" + entry.getValue().getRecordName()
                                    + RecordUtils.getRecordSuffix(entry.getValue().getRecordName()));
                    NoteLog.d("ShareUtils", "---share record recordUri=" + recordUri);
                    fileUris.add(recordUri);
                }
                return fileUris;
            }

            protected void onUrisReady(ArrayList<Parcelable> fileUris) {
                StaticUtils.shareAudioRecords(fileUris, activity);
            }
        }, activity);
    }

    /**
     * 内容高度超出图片分享上限时提示并返回 false
     */
    private boolean canShareAsImage(Activity activity, EditText contentEdit) {
        // Returns false and shows a toast when ExportManager reports that the field's height is
        // over the image-share limit.
        if (ExportManager.getInstance().isHeightExceeded(contentEdit)) {
            Toast.makeText(activity, activity.getString(R.string.share_as_pic_exceed_limit), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 中断所有正在处理的任务
     */
    public static void dismissAll() {
        // Does nothing if no instance has been created yet, and dismisses only dialogs that are
        // still showing.
        if (instance == null) {
            return;
        }
        if (instance.listDialog != null && instance.listDialog.isShowing()) {
            instance.listDialog.dismiss();
        }

        if (instance.progressDialog != null && instance.progressDialog.isShowing()) {
            instance.progressDialog.dismiss();
        }
    }

    /**
     * 分享笔记的入口
     */
    public void shareNote4(final Activity activity, final HashMap<String, RecordSpan> records, final NoteInfo noteInfo, final EditText titleEdit, final EditText contentEdit) {
        // records must be non-null, because its emptiness decides whether the record option is
        // offered.
        showShareChooser(activity, !records.isEmpty(), new ExportCallback() {

            /** 判定内容是否为空，如果为空则提示退出 */
            private boolean checkContentEmpty() {
                // For a note with an alarm id above 0, null is passed instead of the note info, so
                // only the edit fields are judged. The method returns true, and shows the
                // empty-content snackbar, when EditorUtils.isNoteEmpty returns false.
                NoteInfo nf = noteInfo.getAlarmId() > 0 ? null : noteInfo;
                if (!EditorUtils.isNoteEmpty(nf, titleEdit, contentEdit)) {
                    Snackbar.make(activity.getWindow().findViewById(android.R.id.content), R.string.dialog_share_content_empty, Snackbar.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }

            @Override
            public void shareAsImage() {
                if(checkContentEmpty())
                    return;

                // The height limit is checked against titleEdit, and shareAsWord applies the same
                // check before its preview opens.
                if (canShareAsImage(activity, titleEdit)) {
                    NoteShareManager.this.openSharePreview(activity, FileType.PIC, noteInfo);
                    VivoDataReporter.reportTraceImmediateEvent(activity, "014|002|01|040", VivoDataReporter.PRIORITY_HIGH, null, null, false);
                }
            }

            @Override
            public void shareAsText() {
                if(checkContentEmpty())
                    return;

                // Shares the note's source text, so the result depends on NoteInfo.getSource
                // rather than the live edit fields.
                NoteShareManager.this.shareText(activity, noteInfo.getSource());
                VivoDataReporter.reportTraceImmediateEvent(activity, "014|001|01|040", VivoDataReporter.PRIORITY_HIGH, null, null, false);
            }

            @Override
            public void shareAsWord() {
                if(checkContentEmpty())
                    return;

                if (canShareAsImage(activity, titleEdit)) {
                    NoteShareManager.this.openSharePreview(activity, FileType.WORD, noteInfo);
                }
            }

            @Override
            public void shareAsRecord() {
                // Record sharing skips the content check and goes straight to exporting the
                // recordings.
                NoteShareManager.this.shareRecords(activity, records);
                VivoDataReporter.reportTraceImmediateEvent(activity, "014|004|01|040", VivoDataReporter.PRIORITY_HIGH, null, null, false);
            }
        });
    }

}
