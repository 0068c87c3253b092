/*
 * Sends one statistics event per PDF import, carrying its outcome, error code, file size, page
 * count and note guid.
 */
package fa;

import com.android.notes.utils.StatisticsUtils;

/** Reports how a PDF import into a notebook went. */
public class EditorAnalytics {
    private EditorAnalytics() {
    }

    public static void reportPdfImport(int errorCode, boolean importing, boolean interrupted, long fileSize, int pageCount,
            boolean sameSize, long time, boolean editable, String noteGuid) {
        // result is "1" only for errorCode 0; for example errorCode 0 sends result "1" and
        // fail_reason "0".
        StatisticsUtils.reportEvent("040|119|16|3360", true, "result", errorCode == 0 ? "1" : "0",
                "fail_reason", String.valueOf(errorCode), "size", String.valueOf(fileSize),
                "pages", String.valueOf(pageCount), "note_guid", noteGuid);
    }
}
