/*
 * Computes and caches, in static fields, the pixel widths that record spans use in the editor and
 * in the share preview. Each getter fills missing widths through initSizes, and clearWidthCache
 * makes the screen-dependent ones recompute. Other helpers find a record file by name in the notes
 * record folder, trying .m4a before .wav. They also build RECD_ file names and turn them back into
 * display text, and check storage before recording.
 */
package com.android.notes.recorder;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.DisplayHelper;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.SkinUtils;
import com.android.notes.utils.StaticUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordUtils {
    /**
     * Cached pixel widths; 0 means not yet computed, and initSizes fills each one that is 0 on the
     * next getter call.
     */
    public static int editTextWidth = 0;
    public static int lineEditTextWidth = 0;
    public static int standardWidth = 0;
    public static int shareStandardWidth = 0;
    public static int sharePreviewWidth = 0;
    public static int sharePreviewTextWidth = 0;


    /**
     * Both edit widths use the same formula: screen width minus twice the start padding, plus 0.5
     * before the int cast, minus 2 dp. For example, 1080 px, 48 px of padding and 2 dp = 6 px give
     * (int)(984.5) - 6 = 978. The share widths also subtract the main area start and end padding.
     * A null context leaves every cache as it was, so a getter returns 0 if nothing was computed
     * yet.
     */
    private static void initSizes(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // clearWidthCache does not reset the two standard widths, so they keep their first value.
        if (standardWidth == 0) {
            standardWidth = appContext.getResources().getDimensionPixelOffset(R.dimen.record_span_standard_width);
        }

        if (shareStandardWidth == 0) {
            shareStandardWidth = appContext.getResources().getDimensionPixelOffset(R.dimen.record_span_share_standard_width);
        }

        int contentwidth = DisplayHelper.getInstance().getScreenWidth();
        if (editTextWidth == 0) {
            editTextWidth = (int)(contentwidth - appContext.getResources().getDimension(R.dimen.lined_edit_text_start_padding) * 2 + 0.5F) - StaticUtils.dipToPx(appContext, 2);
        }

        if (lineEditTextWidth == 0) {
            lineEditTextWidth = (int)(contentwidth - appContext.getResources().getDimension(R.dimen.lined_edit_text_start_padding) * 2 + 0.5F) - StaticUtils.dipToPx(appContext, 2);
        }
        if (sharePreviewWidth == 0) {
            sharePreviewWidth = (int)(contentwidth - appContext.getResources().getDimension(R.dimen.edit_in_share_preview_content_padding_start)* 2
                    - appContext.getResources().getDimension(R.dimen.main_area_padding_start)
                    - appContext.getResources().getDimension(R.dimen.main_area_padding_end)
                    + 0.5F) - StaticUtils.dipToPx(appContext,2);
        }
        if (sharePreviewTextWidth == 0) {
            sharePreviewTextWidth = (int)(contentwidth - appContext.getResources().getDimension(R.dimen.edit_in_share_preview_content_padding_start)* 2
                    - appContext.getResources().getDimension(R.dimen.main_area_padding_start)
                    - appContext.getResources().getDimension(R.dimen.main_area_padding_end)
                    + 0.5F) - StaticUtils.dipToPx(appContext,2);
        }

    }

    public static int getEditTextWidth(Context context) {
        initSizes(context);
        return editTextWidth;
    }

    public static int getLineEditTextWidth(Context context) {
        initSizes(context);
        return lineEditTextWidth;
    }
    public static int getSharePreviewWidth(Context context) {
        initSizes(context);
        return sharePreviewWidth;
    }
    public static int getSharePreviewTextWidth(Context context) {
        initSizes(context);
        return sharePreviewTextWidth;
    }

    /**
     * isNewSkin selects the edit width, otherwise the lined edit width; initSizes computes the two
     * alike.
     */
    public static int getEditTextWidthFor(Context context, int skinId) {
        return SkinUtils.isNewSkin(skinId) ? getEditTextWidth(context) : getLineEditTextWidth(context);
    }

    /**
     * Same choice for the share preview: the preview width for a new skin, otherwise the preview
     * text width.
     */
    public static int getSharePreviewWidthFor(Context context, int skinId) {
        return SkinUtils.isNewSkin(skinId) ? getSharePreviewWidth(context) : getSharePreviewTextWidth(context);
    }

    /**
     * Looks in the notes record folder for name.m4a, then name.wav. When neither exists, it calls
     * ScopedStorageUtils.judgeAndVcdNotFoundRec with the folder and the name before returning
     * false.
     */
    public static boolean recordExists(String name) {
        FileUtils2 fileUtils = FileUtils2.getInstance(NotesApplication.getInstance());
        String recordPath = fileUtils.getNotesRecordPath("/.vivoNotes/record");
        File recordFileM4a = new File(recordPath + "/" + name + ".m4a");
        if (recordFileM4a.exists()) {
            return true;
        }
        File recordFileWav = new File(recordPath + "/" + name + ".wav");
        if (recordFileWav.exists()) {
            return true;
        }
        ScopedStorageUtils.judgeAndVcdNotFoundRec(recordPath, name);
        return false;
    }

    /**
     * Uses the same lookup order as recordExists and returns the suffix found, or an empty suffix,
     * without the extra call that recordExists makes.
     */
    public static String getRecordSuffix(String name) {
        FileUtils2 fileUtils = FileUtils2.getInstance(NotesApplication.getInstance());
        String recordPath = fileUtils.getNotesRecordPath("/.vivoNotes/record");
        File recordFileM4a = new File(recordPath + "/" + name + ".m4a");
        if(recordFileM4a.exists()){
            return ".m4a";
        }
        File recordFileWav = new File(recordPath + "/" + name + ".wav");
        if(recordFileWav.exists()){
            return ".wav";
        }
        return "";
    }

    /**
     * Only the four screen-dependent widths are reset; the next getter recomputes them from the
     * current screen width.
     */
    public static void clearWidthCache(){
        editTextWidth = 0;
        lineEditTextWidth = 0;
        sharePreviewWidth = 0;
        sharePreviewTextWidth = 0;
    }

    /**
     * substring(5) drops the five-character RECD_ prefix, and the rest must match
     * yyyyMMdd_HHmmssSS. The result is a date with year followed by HH:mm:ss. Names without the
     * prefix give null, and any exception, including a parse failure or a null fileName, is logged
     * and also gives null.
     */
    public static String getDisplayNameFromFileName(String fileName){
        String name = null;
        try {
            if (fileName.startsWith("RECD_")){
                String recTime = fileName.substring(5);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSS");
                long theTime = simpleDateFormat.parse(recTime).getTime();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                name = DateUtils.formatDateTime(NotesApplication.getInstance(), theTime,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)
                        + " " +timeFormat.format(theTime);

                NoteLog.debug(TAG, "buildRecordDisplayName displayTime:" + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NoteLog.error(TAG,"<getDisplayNameFromFileName> e:" + (e.getClass()) +" msg:" + e.getMessage());
            name = null;
        }
        return name;
    }
    private static final String TAG = "RecordUtils";

    /**
     * Returns false with a toast when external storage is not mounted, or with a feature tip when
     * free space at the record path is below AudioRecorder2.minSize.
     */
    public static boolean isDiskAvailable2() {
        Context context = NotesApplication.getInstance();
        final FileUtils2 fileUtils = FileUtils2.getInstance(context);
        final String recordPath = fileUtils.getNotesRecordPath(null);
        int reserveSize = AudioRecorder2.minSize;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, context.getString(R.string.dialog_storagemode),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        final long AvailableSize = FileUtils2.getAvailableSize(recordPath);
        if (AvailableSize < reserveSize) {
            NoteLog.debug(TAG, "isDiskAvailable()---AvailableSize：" + AvailableSize);
            StaticUtils.showFeatureTips(context, 4);
            return false;
        }
        return true;
    }

    /*
     * Builds a record file name from the current date and time.
     */
    public static String createRecordFileName(Context context) {
        // Only the date part passes through StaticUtils.convertBuddhistYear. The result is RECD_
        // plus yyyyMMdd, then _HHmmssSS, the shape that getDisplayNameFromFileName parses.
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("'RECD'_yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("_HHmmssSS");
        return StaticUtils.convertBuddhistYear(context,
                dateFormat.format(date)) + timeFormat.format(date);
    }
}
