/*
 * Exports a note by offering image, Word, text and, when recordings exist, recording output in a
 * list dialog. Each choice either opens the share preview screen or runs a background task that
 * writes into the export folder. Background tasks store their progress dialog in the singleton's
 * shared field and end by passing the written path to showExportResult, whose snackbar action
 * opens the file or its folder. buildExportContent reads the note row from the content provider
 * and feeds it line by line to an ExportWriter. Static helpers read picture bytes and launch
 * viewers by file extension.
 */
package com.android.notes.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.WorkerThread;

import com.android.notes.ComponentManager;
import com.android.notes.NotesApplication;
import com.android.notes.NotesSharePreviewActivity;
import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.insertbmpplus.EmptyImageSpanEssentialUtils;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.RecordSpan;
import com.android.notes.recorder.RecordUtils;
import com.android.notes.share.ExportCallback;
import com.android.notes.share.FileType;
import com.android.notes.table.TableUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.vcd.VivoDataReporter;
import com.google.android.material.snackbar.Snackbar;
import com.vivo.app.VivoContextListDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Export tasks manager. Controls exporting note to file in different states like
 * text, word document, picture, recording.
 */
public final class ExportManager {
    /**
     * Written once under the class lock in getInstance; volatile so a thread that sees it non-null
     * also sees the fully constructed object. releaseDialogs reads it without creating it.
     */
    private static volatile ExportManager instance;

    /**
     * Holds only the most recently shown type dialog; onExportTypeSelected and releaseDialogs
     * dismiss this reference.
     */
    private VivoContextListDialog exportTypeDialog;
    /**
     * Obtained once with the application context, so the singleton holds no activity; savePath is
     * the base folder for createExportFile and for copied recordings.
     */
    private FileUtils2 storage;
    private String savePath;
    /**
     * Every background task overwrites this with its own dialog, so releaseDialogs can dismiss
     * only the one created last.
     */
    private ProgressDialog progressDialog;

    private ExportManager() {
        storage = FileUtils2.getInstance(NotesApplication.getInstance());
        savePath = storage.getExportPath();
    }

    /**
     * Singleton controller for export flow.
     *
     * @return one entry point for all export actions
     */
    public static ExportManager getInstance() {
        // Double-checked locking: the unsynchronized test avoids the lock once the instance
        // exists, and the second test stops two threads that both passed the first from each
        // building one.
        if (instance == null) {
            synchronized (ExportManager.class) {
                if (instance == null) {
                    instance = new ExportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Open a format selector and run export based on chosen type.
     *
     * @param activity holder for UI context
     * @param records selected voice attachments if available
     * @param noteInfo current note data snapshot
     * @param title editor text field for title
     * @param content editor text field for text body
     */
    public void showExportOptions(final Activity activity,
                                  final HashMap<String, RecordSpan> records,
                                  final NoteInfo noteInfo,
                                  final EditText title,
                                  final EditText content) {
        // records must not be null because isEmpty is called on it; a non-empty map is what adds
        // the fourth, recording, entry to the dialog.
        showExportTypeDialog(activity, !records.isEmpty(), new ExportCallback() {
            /** check whether export content empty */
            private boolean checkContentEmpty() {
                if (!EditorUtils.isNoteEmpty((noteInfo.getAlarmId() > 0 ? null : noteInfo), title, content)) {
                    Snackbar.make(activity.getWindow().findViewById(android.R.id.content),
                            R.string.dialog_export_content_empty, Snackbar.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }

            @Override
            public void shareAsImage() {
                if (checkContentEmpty()) { return; }
                VivoDataReporter.reportTraceImmediateEvent(activity,
                        "014|003|01|040", VivoDataReporter.priorityHigh,
                        null, null, false);
                openPreview(activity, FileType.PIC, noteInfo);
            }

            @Override
            public void shareAsText() {
                if (checkContentEmpty()) { return; }
                exportTxt(activity, noteInfo);
                VivoDataReporter.reportTraceImmediateEvent(activity,
                        "014|005|01|040", VivoDataReporter.priorityHigh,
                        null, null, false);
            }

            @Override
            public void shareAsWord() {
                if (checkContentEmpty()) { return; }
                openPreview(activity, FileType.WORD, noteInfo);
            }

            // Recording export calls no content check before copying the files in the map.
            @Override
            public void shareAsRecord() {
                exportRecords(activity, records);
                VivoDataReporter.reportTraceImmediateEvent(activity,
                        "014|004|01|040", VivoDataReporter.priorityHigh,
                        null, null, false);
            }
        }, title);
    }

    /**
     * A null callback shows nothing. Without mounted external storage only a toast appears, so no
     * option can be chosen.
     */
    private void showExportTypeDialog(Activity activity, boolean hasRecord, ExportCallback callback, EditText title) {
        if (callback == null) {
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, activity.getString(R.string.dialog_storagemode), Toast.LENGTH_LONG).show();
            return;
        }
        // Insertion order fixes each entry's position, and onExportTypeSelected maps positions 0
        // to 3 to image, Word, text and recording; changing one list requires changing the other.
        ArrayList<String> list = new ArrayList<String>();
        list.add(0, activity.getString(R.string.export_to_image));
        list.add(1, activity.getString(R.string.export_to_word));
        list.add(2, activity.getString(R.string.export_to_txt));
        if (hasRecord) {
            list.add(3, activity.getString(R.string.export_to_record));
        }

        exportTypeDialog = new VivoContextListDialog(activity, list);
        // The listener captures activity, title and callback so the selection handler can run the
        // height check and call back into showExportOptions.
        exportTypeDialog.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id)
                -> onExportTypeSelected(activity, title, callback, adapterView, view, position, id)
        );
        StaticUtils.showDialogSafely(activity, exportTypeDialog);
    }

    private void onExportTypeSelected(Activity activity, EditText title, ExportCallback callback,
                                      AdapterView<?> adapterView, View view, int position, long id) {
        // Only the image and Word choices pass through canExport, which rejects content that is
        // too tall; text and recording export have no height limit.
        switch (position) {
            case 0:
                if (canExport(activity, title)) {
                    VcdAssistantUtils.sendEventWithVarargs("013|018|01|040",
                            true, "module_name", "8-1");
                    callback.shareAsImage();
                }
                break;
            case 1:
                if (canExport(activity, title)) {
                    VcdAssistantUtils.sendEventWithVarargs("013|018|01|040",
                            true, "module_name", "8-2");
                    callback.shareAsWord();
                }
                break;
            case 2:
                VcdAssistantUtils.sendEventWithVarargs("013|018|01|040",
                        true, "module_name", "8-4");
                callback.shareAsText();
                break;
            case 3:
                VcdAssistantUtils.sendEventWithVarargs("013|018|01|040",
                        true, "module_name", "8-5");
                callback.shareAsRecord();
                break;
        }
        // The dialog is dismissed after any tap, including when canExport refused the export and
        // showed its toast.
        exportTypeDialog.dismiss();
    }

    /**
     * Hands the note snapshot and the chosen type to the preview activity with isForShare set to
     * false; no file is written in this method.
     */
    public void openPreview(Activity activity, FileType type, NoteInfo noteInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, NotesSharePreviewActivity.class);
        intent.putExtra("fileType", type);
        intent.putExtra("isForShare", false);
        intent.putExtra("noteInfo", noteInfo);
        activity.startActivity(intent);
    }

    /**
     * Export file asynchronously
     */
    public void exportNoteAsync(final Activity activity, final FileType type, final long noteId) {
        // Unlike exportTxt, exportRecords and exportImage, this path runs no storage-mounted or
        // free-space check before writing.
        ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
            @Override
            protected void onPostExecute(Object result) {
                showResult((String) result);
            }

            @Override
            protected Object doInBackground() {
                return buildContent();
            }

            @Override
            protected ProgressDialog createProgressDialog() {
                // Kept in the shared field so releaseDialogs can close it if the screen goes away
                // mid-export.
                progressDialog = StaticUtils.showComposingDialog(activity);
                return progressDialog;
            }

            /**
             * Write file
             */
            protected String buildContent() {
                // Returns the written path, or an empty string, which showExportResult reports as
                // a failure.
                return buildExportContent(type, noteId);
            }

            protected void showResult(String result) {
                showExportResult(activity, result, false);
            }
        }, activity);
    }

    /**
     * Exports the note to a document of the given type (text, PDF, else Word) and returns the file
     * path.
     */
    @WorkerThread
    public static String buildExportContent(FileType type, long noteId) {
        // TXT selects the text exporter and PDF the PDF exporter; every other type, including WORD
        // and PIC, falls through to the Word exporter.
        return exportNote(noteId, type == FileType.TXT ? new TxtExporter()
                : type == FileType.PDF ? new PdfExporter() : new WordExporter());
    }

    /**
     * Reads the note and writes its title and lines through the given writer.
     */
    private static String exportNote(long noteId, ExportWriter writer) {
        NoteLog.debug("ExportUtils", "export");
        // Start time for the elapsed-time log and report made in the finally block.
        long startTime = System.currentTimeMillis();
        String filePath = "";
        Cursor cursor = null;
        try {
            // Queries at most the single row whose _id equals noteId, fetching only title, stored
            // content, alarm time and style positions.
            cursor = NotesApplication.getInstance().getContentResolver()
                    .query(VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"note_title", "new_content", "alarmtime", "font_style_position"},
                            "_id=?", new String[]{String.valueOf(noteId)}, null);
            // A missing row writes nothing and leaves filePath empty, which showExportResult
            // treats as a failed export.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                NoteLog.debug("ExportUtils", "start export");
                // Null columns become empty strings so the later isEmpty, split and length calls
                // cannot throw.
                String title = StaticUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("note_title")));
                String content = StaticUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("new_content")));
                long alarmTime = cursor.getLong(cursor.getColumnIndex("alarmtime"));
                // May be null; isStyleMatch returns false for empty style data, so such notes
                // export without numbered or bullet items.
                String fontStyle = cursor.getString(cursor.getColumnIndex("font_style_position"));
                // The file is created before any content is added, named from buildFileName's
                // short form of the title or content.
                filePath = writer.createFile(buildFileName(title, content, alarmTime));
                // An empty title adds no title block; the body still follows.
                if (!TextUtils.isEmpty(title)) {
                    writer.addTitle(title);
                }
                // String.split drops trailing empty strings, so blank lines at the end of the
                // content produce no paragraphs.
                String[] lines = content.split("\\n");
                // character offset of the current line inside the content
                int offset = 0;
                for (String line : lines) {
                    // Image lines are tested first, so a line holding a picture is never treated
                    // as a list, table or check item.
                    if (NoteInfo.IMAGE_PATTERN.matcher(line).find()) {
                        // The picture name sits between two part markers:
                        // "abc__END_OF_PART__p.jpg__END_OF_PART__def" splits into "abc", "p.jpg",
                        // "def", giving paragraph abc, picture p.jpg, paragraph def.
                        String[] parts = line.split("__END_OF_PART__");
                        for (int i = 0; i < parts.length; i++) {
                            if (i == 1) {
                                if (!TextUtils.isEmpty(parts[1])) {
                                    writer.addPicture(parts[1]);
                                }
                            } else {
                                writer.addParagraph(parts[i]);
                            }
                        }
                    } else if (!line.startsWith(NoteInfo.BULLET_CHAR) && !line.startsWith(NoteInfo.CIRCLE_CHAR)) {
                        // Table rows are stored on one line beginning with a space and the opening
                        // marker and ending with the closing marker and a space; TableUtils turns
                        // that into cell data.
                        if (line.startsWith(" \u2a3c") && line.endsWith("\u2a3d ")) {
                            writer.addTable(TableUtils.splitTableData(line));
                        } else if (isStyleMatch("NUMBER", fontStyle, content.length(), line.length(), offset)) {
                            writer.addNumberedItem(stripZeroWidthPrefix(line));
                        } else if (isStyleMatch("BULLET", fontStyle, content.length(), line.length(), offset)) {
                            writer.addBulletItem(stripZeroWidthPrefix(line));
                        } else if (!line.contains("__RECORD__")) {
                            writer.addParagraph(stripZeroWidthPrefix(line));
                        }
                    } else {
                        // Lines starting with either checklist character are passed whole, prefix
                        // included, to the writer.
                        writer.addCheckItem(line);
                    }
                    // The +1 counts the newline removed by split so offset stays equal to the
                    // line's start in content; lines "ab" and "cde" start at 0 and 3.
                    offset += line.length() + 1;
                }
                // Saved only after every line is added; an exception earlier skips this save.
                writer.saveFile();
                NoteLog.debug("ExportUtils", "export successfully");
            }
        } catch (Throwable e) {
            String error = "Failed export to word doc, errorInfo=" + VcdAssistantUtils.getStackTraceString(e);
            NoteLog.error("ExportUtils", error);
            FfpmReporter.report("10065_11", 2, 1, "10065_11_1", 1, error);
            VcdAssistantUtils.reportError(1005, error);
        } finally {
            // Closes the cursor and reports the elapsed time on both the success and the failure
            // path.
            if (cursor != null) {
                cursor.close();
            }
            String costInfo = "export cost time " + (System.currentTimeMillis() - startTime);
            NoteLog.debug("ExportUtils", costInfo);
            VcdAssistantUtils.reportError(1004, costInfo);
        }
        return filePath;
    }

    /**
     * Removes a leading zero-width space.
     */
    private static String stripZeroWidthPrefix(String line) {
        // Removes at most one leading zero-width space; any others remain in the text.
        return line.length() > 0 && line.startsWith("\u200b") ? line.substring(1) : line;
    }

    /**
     * Checks whether the line lies inside a range of the given style in the stored style positions.
     */
    private static boolean isStyleMatch(String styleType, String fontStyle, int contentLength, int lineLength,
                                        int lineStart) {
        // Empty style data or a zero-length line always yields false, so blank lines never become
        // list items.
        if (!TextUtils.isEmpty(fontStyle) && lineLength != 0) {
            int lineEnd = lineLength + lineStart;
            // Style data is split into entries on "/"; in each entry containing the style name,
            // comma fields at indexes 1, 5, 9 and so on are range starts and the next field is the
            // range end.
            String[] styles = fontStyle.split("/");
            for (int i = 0; i < styles.length; i++) {
                if (styles[i].contains(styleType)) {
                    try {
                        String[] values = styles[i].split(",");
                        // With "NUMBER,0,12", content length 20 and line "first" at offset 0 (end
                        // 5), the range 0..12 encloses 0..5, so the line is numbered; a
                        // 7-character line at offset 12 ends at 19 and fails.
                        for (int j = 1; j < values.length; j += 4) {
                            int start = Integer.parseInt(values[j]);
                            int end = Integer.parseInt(values[j + 1]);
                            // The range must lie within the current content and enclose the whole
                            // line, from its start to start plus length.
                            if (start >= 0 && end <= contentLength && start <= lineStart && end >= lineEnd) {
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        NoteLog.error("ExportUtils", "isStyleMatch, " + e.toString());
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Builds a short file name from the title or the first non-empty content line.
     */
    private static String buildFileName(String titleStr, String content, long alarmTime) {
        // Trims the title and deletes backslash, slash, colon, asterisk, question mark, double
        // quote, angle brackets, pipe and tab, which file names cannot hold on common file
        // systems.
        String foldername = (TextUtils.isEmpty(titleStr) ? "" : titleStr.trim())
                .replaceAll("[\\\\/:*?\"<>|\t]", "");
        // Content is used for the name only when the cleaned title is empty.
        if (TextUtils.isEmpty(foldername) && !TextUtils.isEmpty(content)) {
            StringBuilder sb = new StringBuilder();
            List<String> nameList = ComponentManager
                    .getManager(0, null).getNames();
            if (nameList != null && nameList.size() > 0) {
                for (String name : nameList) {
                    // Pattern.quote makes regex metacharacters in a component name match literally
                    // once the names are joined with "|".
                    sb.append(Pattern.quote(name.trim()));
                    sb.append("|");
                }
            }
            // Component names are quoted and joined as regex alternatives, so each is removed
            // literally from each line.
            String nameRegex = sb.toString().replaceAll("\\|$", "");
            // Splitting on table row and cell separators as well as newlines lets a single table
            // cell supply the name.
            String[] lines = content.split("\\n|" + TableUtils.rowSeparator + "|" + TableUtils.cellSeparator);
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    line = line.replaceAll(nameRegex, "");
                    // Removes recording, table and arrow markers, whole picture blocks between
                    // part markers, zero-width spaces and checklist characters so only visible
                    // text remains.
                    line = line.replaceAll("__RECORD__| \u2a3c|\u2a3d |__END_OF_PART__.+__END_OF_PART__" +
                            "|_TAG_OF_NORMAL_|RECORD_M4A| \u25b6|\u25c0 |\u200b|" +
                            NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR, "");
                    if (!TextUtils.isEmpty(line.trim())) {
                        // foldername is empty on entry, so the first line with visible text sets
                        // it and the next such line stops the loop.
                        if (!TextUtils.isEmpty(foldername)) {
                            break;
                        }
                        line = line.replaceAll("[\\\\/:*?\"<>|\t]", "");
                        if (!TextUtils.isEmpty(line)) {
                            foldername = line;
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(foldername)) {
            // When neither title nor content yields text, a label from StaticUtils is used, chosen
            // by whether the note has an alarm time.
            foldername = StaticUtils.getNoteTypeLabel(NotesApplication.getInstance(), content, alarmTime > 0);
        }
        // Names longer than 8 characters are cut: "Shopping list" becomes "Shopping..."; names of
        // 8 or fewer are kept.
        return foldername.length() > 8 ? foldername.substring(0, 8) + "..." : foldername;
    }

    public File createExportFile(String fileName, String ext) {
        // If name plus extension exists, counters are tried in order: "a.txt" taken gives
        // "a(1).txt", then "a(2).txt", until a free name is found.
        File file = new File(savePath + File.separator + fileName + ext);
        int count = 1;
        while ((file.exists()) && (count < Integer.MAX_VALUE)) {
            file = new File(savePath + File.separator + fileName + "(" + count + ")" + ext);
            count++;
        }
        try {
            // The media scanner is notified only for a newly created file. If creation throws, the
            // error is logged and the File is still returned, so callers must check the result
            // themselves.
            if (file.createNewFile()) {
                Intent intentBroadcast = new Intent();
                // notify system media scanner
                intentBroadcast.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intentBroadcast.setData(Uri.parse("file://" + file.getAbsolutePath()));
                NotesApplication.getInstance().sendBroadcast(intentBroadcast);
            }
        } catch (Exception e) {
            NoteLog.error("ExportUtils", "createFile, " + e.toString());
        }
        return file;
    }

    private void showExportResult(Activity activity, String path, boolean isDirectory) {
        // A finishing or null activity gets no snackbar, because its content view may be gone.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View parentView = activity.getWindow().findViewById(android.R.id.content);
        // Success requires a non-empty path naming an existing regular file with at least one
        // byte; a null, empty or zero-length result shows the failure snackbar.
        boolean isSaved = !TextUtils.isEmpty(path);
        if (isSaved) {
            File file = new File(path);
            isSaved = file.exists() && file.isFile() && (file.length() > 0);
        }
        if (isSaved) {
            // The snackbar action passes isDirectory on so multi-recording exports can open the
            // folder instead of one file.
            Snackbar.make(parentView, R.string.dialog_save_note_content, Snackbar.LENGTH_LONG)
                    .setAction(activity.getText(R.string.check_right_now),
                            (view) -> onResultAction(isDirectory, activity, path, view))
                    .show();
        } else {
            Snackbar.make(parentView, R.string.dialog_export_failed, Snackbar.LENGTH_LONG).show();
        }
    }

    private static void onResultAction(boolean isDirectory, Activity activity, String path, View view) {
        // For directory results the parent folder is opened first, and viewFile is then also
        // called with the file path itself.
        if (isDirectory) {
            File file = new File(path);
            openDirectory(activity, file.getParent());
        }
        viewFile(activity, path);
    }

    /**
     * Write file asynchronously
     */
    private void exportTxt(final Activity activity, final NoteInfo noteInfo) {
        NoteLog.debug("ExportUtils", "----exportTxt----");
        // Type code 0 is passed to the low-space tip; the task runs only with storage mounted and
        // enough free space.
        if (checkExportSpace(activity, 0)) {
            ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
                @Override
                protected void onPostExecute(Object result) {
                    showResult((String) result);
                }

                @Override
                protected Object doInBackground() {
                    return writeTxtFile();
                }

                @Override
                protected ProgressDialog createProgressDialog() {
                    progressDialog = StaticUtils.showComposingDialog(activity);
                    return progressDialog;
                }

                /**
                 * Write text file
                 */
                protected String writeTxtFile() {
                    Context context = NotesApplication.getInstance();
                    String timeStamp = buildTimeStamp(NotesApplication.getInstance());
                    // Named "notes_" plus the 14-digit timestamp from buildTimeStamp, with a
                    // counter added by createExportFile if that name is taken.
                    File file = createExportFile("notes_" + timeStamp, ".txt");
                    // The note title must begin with at least eight digits laid out as year, month
                    // and day; fewer characters make the substring calls throw.
                    String day = noteInfo.getTitle();
                    // Characters 0-3, 4-5 and 6-7 are joined with dots into YYYY.MM.DD.
                    day = day.substring(0, 4) + '.' + day.substring(4, 6) + '.' + day.substring(6, 8);
                    String time =  DateUtils.formatDateTime(context, noteInfo.getId(),
                            DateUtils.FORMAT_SHOW_TIME);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    String yearNow = (String) DateFormat.format("yyyy", calendar);
                    // For the current year, substring(5, 10) drops "YYYY." and keeps MM.DD.
                    if (noteInfo.getTitle().substring(0, 4).equals(yearNow)) {
                        day = day.substring(5, 10);
                    } else {
                        if (StaticUtils.isBuddhistYearEnabled(context)) {
                            // Other years are shown shifted by 543 when StaticUtils reports that
                            // setting enabled, replacing the first occurrence of the four-digit
                            // year.
                            int yearNowB = Integer.parseInt(noteInfo.getTitle().substring(0, 4)) + 543;
                            day = day.replaceFirst(noteInfo.getTitle().substring(0, 4), Integer.toString(yearNowB));
                        }
                    }
                    // File text is the date and time on one line, then the note's source text,
                    // then a trailing newline.
                    day += " " + time + "\n" + noteInfo.getSource() + "\n";
                    // A null result from writeToPhone becomes an empty path, reported as a
                    // failure.
                    File resultFile = storage.writeToPhone(file, day);
                    return  resultFile != null ? resultFile.getPath() : "";
                }

                protected void showResult(String result) {
                    showExportResult(activity, result, false);
                }
            }, activity);
        }
    }

    private void exportRecords(final Activity activity, final HashMap<String, RecordSpan> records) {
        // Type code 4 is passed to the low-space tip when free space is short.
        if (checkExportSpace(activity, 4)) {
            ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
                @Override
                protected void onPostExecute(Object result) {
                    showResult((String) result);
                }

                @Override
                protected Object doInBackground() {
                    return copyRecords();
                }

                @Override
                protected ProgressDialog createProgressDialog() {
                    progressDialog = StaticUtils.showComposingDialog(activity);
                    return progressDialog;
                }

                /**
                 * Copy the recordings to the export folder
                 */
                protected String copyRecords() {
                    // HashMap iteration order is not defined, so which recording becomes the first
                    // path is not predictable.
                    Iterator iter = records.entrySet().iterator();
                    FileUtils2 fileUtils2 = FileUtils2.getInstance(NotesApplication.getInstance());
                    String firstFilePath = null;
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String recordName = ((RecordSpan) entry.getValue()).getRecordName()
                                + RecordUtils.getRecordSuffix(((RecordSpan) entry.getValue()).getRecordName());
                        // Each source file is the stored record name plus the suffix from
                        // RecordUtils inside the notes record folder; the copy keeps that same
                        // name in the export folder.
                        String recordPath = fileUtils2.getNotesRecordPath("/.vivoNotes/record") +
                                "/" + recordName;
                        String exportFilePath = savePath + File.separator + recordName;
                        NoteLog.debug("ExportUtils", "<exportRecord> recordPath: " + recordPath);
                        NoteLog.debug("ExportUtils", "<exportRecord> exportPath: " + exportFilePath);
                        fileUtils2.copyFileChecked(new File(recordPath),
                                new File(exportFilePath));
                        if (TextUtils.isEmpty(firstFilePath)) {
                            firstFilePath = exportFilePath;
                        }
                    }
                    // Null when the map is empty; showExportResult treats that as a failed export.
                    return firstFilePath;
                }

                protected void showResult(String result) {
                    // With more than one recording the result is treated as a directory, so the
                    // snackbar action opens the export folder.
                    showExportResult(activity, result, records.size() > 1);
                }
            }, activity);
        }
    }

    /**
     * Export image asynchronously
     */
    public void exportImage(final Activity activity, final View view) {
        // Type code 1 is passed to the low-space tip when free space is short.
        if (checkExportSpace(activity, 1)) {
            ThreadPoolUtils.executeTask(new ThreadPoolUtils.BackgroundTask() {
                @Override
                protected void onPostExecute(Object result) {
                    showResult((String) result);
                }

                @Override
                protected Object doInBackground() {
                    return saveImage();
                }

                @Override
                protected ProgressDialog createProgressDialog() {
                    progressDialog = StaticUtils.showComposingDialog(activity);
                    return progressDialog;
                }

                /**
                 * Write picture file
                 */
                protected String saveImage() {
                    Context context = NotesApplication.getInstance();
                    FileUtils2 fileUtils2 = FileUtils2.getInstance(NotesApplication.getInstance());
                    File f = createExportFile("notes_" + fileUtils2.generatePhotoName(context), ".jpeg");
                    // Captures the given view as a bitmap; if saveBitmapToFile returns false an
                    // empty path is returned and shown as a failure.
                    Bitmap bitmap = StaticUtils.captureViewBitmap(view);
                    return StaticUtils.saveBitmapToFile(bitmap, f) ? f.getPath() : "";
                }

                protected void showResult(String result) {
                    showExportResult(activity, result, false);
                }
            }, activity);
        }
    }

    private boolean checkExportSpace(Activity activity, int type) {
        // Both checks show their message and return false; callers then start no background task.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, activity.getString(R.string.dialog_storagemode),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // Check if there is enough space
        long availableSize = FileUtils2.getAvailableSize(storage.getRootPath());
        // Free space under the storage root below FileUtils2.sizeLimit blocks the export and shows
        // the tip for the caller's type code.
        if (availableSize < FileUtils2.sizeLimit) {
            NoteLog.debug("ExportUtils", "----lackSpace---AvailableSize：" + availableSize);
            StaticUtils.showFeatureTips(activity, type);
            return false;
        }
        return true;
    }

    public boolean canExport(Activity activity, EditText edit) {
        // When the content is too tall, a toast explains the limit and the image or Word export is
        // not started.
        if (isHeightExceeded(edit)) {
            Toast.makeText(activity, activity.getString(R.string.export_exceed_limit),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public boolean isHeightExceeded(EditText edit) {
        // A null field counts as exceeded, so export is refused instead of measured.
        if (edit == null) {
            NoteLog.error("ExportUtils", "Edittext height content is empty!");
            return true;
        }
        // The edit-to-share ratio is computed lazily the first time a value of 0 is seen.
        if (0 == StaticUtils.ratioEditToShare) {
            StaticUtils.initRatioEditShare();
        }
        int exceedHeight = 0;
        EmptyNotesImageSpan[] ass = edit.getEditableText().getSpans(0,
                edit.getEditableText().length(), EmptyNotesImageSpan.class);
        for (EmptyNotesImageSpan s : ass) {
            // Only long-shot image spans add height; their extra height is not part of the field's
            // measured height.
            if (s.isLongShot()) {
                String pathSer = FileUtils2.getInstance(NotesApplication.getInstance()).
                        getPicturePath(".vivoNotes");
                String picName = s.getFileName();
                // A gallery thumbnail name is mapped to the full gallery image so the real image
                // height is measured.
                if (picName.contains("_gallery")) {
                    picName = picName.replace("_gallery_thumb", "_gallery");
                }
                File f = new File(pathSer, picName);
                BitmapFactory.Options options = StaticUtils.getBitmapOptions(f.getAbsolutePath(),
                        (int) StaticUtils.layoutContentWidth);
                if (options != null && options.outHeight > 0) {
                    // Adds the part above the long-shot cap: an image 5000 pixels tall with a 3000
                    // cap adds 2000.
                    exceedHeight += options.outHeight - StaticUtils.maxLongShotHeight;
                    NoteLog.debug("ExportUtils",
                            "--LinedEditText Height ExceedLimit-- spanName= " + s.getFileName()
                                    + " options= " + options.outHeight);
                } else {
                    NoteLog.debug("ExportUtils",
                            "--heightExceedLimit-- : image width < 0" + s.getFileName());
                }
            }
        }
        NoteLog.debug("ExportUtils", "--LinedEditText Height ExceedLimit-- :" + (edit.getHeight() + exceedHeight));
        // Exceeded when field height plus extra image height is above the share layout's maximum
        // height dimension scaled by ratioEditToShare.
        return edit.getHeight() + exceedHeight > (int) (NotesApplication.getInstance()
                .getResources().getDimensionPixelSize(R.dimen.share_layout_max_height)
                * StaticUtils.ratioEditToShare);
    }

    public static void releaseDialogs() {
        // Does nothing before the singleton exists, so it can run from any teardown path without
        // creating one.
        if (instance == null) {
            return;
        }
        if (instance.progressDialog != null && instance.progressDialog.isShowing()) {
            NoteLog.debug("ExportUtils", "release dialog");
            instance.progressDialog.dismiss();
        }
        if (instance.exportTypeDialog != null && instance.exportTypeDialog.isShowing()) {
            NoteLog.debug("ExportUtils", "release mExportTypeDialog");
            instance.exportTypeDialog.dismiss();
        }
    }

    public String buildTimeStamp(Context context) {
        Date date = new Date(System.currentTimeMillis());
        // Produces a 14-digit yyyyMMddHHmmss stamp from one captured time, so date and time parts
        // cannot disagree.
        SimpleDateFormat formatYMD = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatHMS = new SimpleDateFormat("HHmmss");
        String day = formatYMD.format(date);
        if (StaticUtils.isBuddhistYearEnabled(context)) {
            int yearNow = Calendar.getInstance().get(Calendar.YEAR);
            // With the setting enabled, the first occurrence of the current calendar year in the
            // date part is replaced by that year plus 543.
            day = day.replaceFirst(Integer.toString(yearNow), Integer.toString(yearNow + 543));
        }
        String time = formatHMS.format(date);
        day = day + time;
        return day;
    }

    public static ByteArrayInputStream openPicStream(String jpgFilePath) throws Exception {
        // Reads the whole picture into memory and wraps the bytes; errors from readPicBytes
        // propagate to the caller.
        byte[] bytes = readPicBytes(jpgFilePath);
        return new ByteArrayInputStream(bytes);
    }

    /**
     * The jpg file name is parsed
     */
    public static byte[] readPicBytes(String jpgFileName) throws Exception {
        // The stored picture name is resolved to paths, and index 1 of the returned array is the
        // file that is read.
        String jpgFilePath = new EmptyImageSpanEssentialUtils(NotesApplication.
                getInstance()).resolvePaths(jpgFileName)[1];
        byte[] buffer;
        InputStream is = null;
        try {
            File jpgFileNew = new File(jpgFilePath);
            is = new FileInputStream(jpgFileNew);
            buffer = StreamUtils.readAllBytes(is);
        } catch (FileNotFoundException e) {
            NoteLog.error("ExportUtils", "openPicByByte FileNotFoundException, " + e.toString());
            // Read errors are logged and rethrown, so callers see the original exception; the
            // finally block still closes the stream.
            throw e;
        } catch (IOException e) {
            NoteLog.error("ExportUtils", "openPicByByte IOException, " + e.toString());
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    NoteLog.error("ExportUtils", e.toString());
                }
            }
        }
        return buffer;
    }

    public static void viewFile(Activity activity, String path) {
        // A missing path returns silently, and any exception while opening is logged instead of
        // thrown.
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            if (file.isDirectory()) {
                openDirectory(activity, path);
            } else {
                openFile(activity, path);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("ExportUtils", "viewFile", e);
        }
    }

    public static void openDirectory(Activity activity, String filePath) {
        try {
            // Uses a file-manager intent action with extras for the path and for returning
            // directly; if no activity handles it, the exception is logged.
            Intent intent = new Intent("com.android.filemanager.FILE_OPEN");
            intent.putExtra("FilePathToBeOpenAfterScan", filePath);
            intent.putExtra("directBack", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            NoteLog.errorWithTrace("ExportUtils", "openDir", e);
        }
    }

    public static void openFile(Activity activity, String filePath) {
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // Read permission on the URI lets the receiving app open the file; the new-task flag
            // allows starting it from any context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileUtils2.getFileUri(filePath);
            String filename = f.getName().toLowerCase(Locale.getDefault());
            // MIME type comes only from the lower-cased extension: .png and .jpeg are images, then
            // .docx, .pdf, .txt, and .wav or .m4a as audio.
            if (filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                intent.setDataAndType(uri, "image/*");
            } else if (filename.endsWith(".docx")) {
                intent.setDataAndType(uri,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            } else if (filename.endsWith(".pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            } else if (filename.endsWith(".txt")) {
                intent.setDataAndType(uri, "text/plain");
            } else if (filename.endsWith(".wav") || filename.endsWith(".m4a")) {
                intent.setDataAndType(uri, "audio/mp4a-latm");
            } else {
                // Any other extension clears the intent so no viewer is launched.
                intent = null;
            }
            if (null != intent) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("ExportUtils", "openFile", e);
        }
    }
}
