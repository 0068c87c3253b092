package com.android.notes.recorder;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Record file names ("RECD_yyyyMMdd_HHmmssSS", as RecordUtils.createRecordFileName writes them)
 * and the widths of the record card.
 */
public final class RecordFileNameHelper {
    /** Height of an item of the converted-text preview: two text lines plus its margins. */
    public static final int previewItemHeightDp = 96;

    private RecordFileNameHelper() {
    }

    /**
     * ".m4a" or ".wav" after the file found in the record directory, "" if neither exists.
     */
    public static String getFileSuffix(String recordName) {
        return RecordUtils.getRecordSuffix(recordName);
    }

    /**
     * The date and time the name holds, null for a name of another form.
     */
    public static String parseDisplayName(String recordName) {
        return RecordUtils.getDisplayNameFromFileName(recordName);
    }

    public static boolean isValidRecordName(String recordName) {
        return !TextUtils.isEmpty(recordName) && parseDisplayName(recordName) != null;
    }

    /**
     * Name for an imported record, from the time it was made (now when unknown).
     */
    public static String createRecordName(Context context, String guid, long createTime) {
        Date date = new Date(createTime > 0 ? createTime : System.currentTimeMillis());
        return new SimpleDateFormat("'RECD'_yyyyMMdd_HHmmssSS").format(date);
    }

    public static NotesRecordSpan createSpan(NotesRecordSpanData data) {
        return NotesRecordSpan.createPlaceholder(data);
    }

    public static int getMaxWidth(Context context) {
        return RecordUtils.getEditTextWidth(context);
    }

    public static int measureNameWidth(Context context) {
        return getMaxWidth(context);
    }

    /**
     * The card fills the line between the paddings.
     */
    public static int getNormalWidth(int availableWidth, int horizontalPadding) {
        return Math.max(0, availableWidth - 2 * horizontalPadding);
    }

    /**
     * A compact card is at most the standard record width.
     */
    public static int getCompactWidth(int availableWidth, int horizontalPadding) {
        int width = getNormalWidth(availableWidth, horizontalPadding);
        return RecordUtils.standardWidth > 0 ? Math.min(width, RecordUtils.standardWidth) : width;
    }
}
