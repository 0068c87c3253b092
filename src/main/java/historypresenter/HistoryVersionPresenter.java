/*
 * Loads the saved versions of one note through the content resolver on a background thread and
 * sends the outcome to exactly one of the view's callbacks. attachView and detachView set a
 * volatile field that both the calling thread and the background task read. Each reader copies it
 * once into a local, so a detach during a load makes the task drop its result instead of calling a
 * null view. Results are delivered on the background thread.
 */
package historypresenter;

import android.content.Context;
import android.database.Cursor;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.data.HistoryNoteEntity;
import com.android.notes.historyversion.HistoryVersionActivity;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import historyview.HistoryVersionView;

/**
 * Reads a note's saved versions of the last 60 days (newest first, deleted ones left out) on a
 * background thread and hands them to the attached view.
 */
public class HistoryVersionPresenter {
    private static final String TAG = "HistoryVersionPresenter";
    private volatile HistoryVersionView view;

    public void attachView(HistoryVersionView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * The first load shows the loading state and then the list; a reload replaces the list shown.
     */
    public void loadHistory(Context context, String mainNoteGuid, boolean isReload) {
        HistoryVersionView current = view;
        if (current != null && !isReload) {
            current.onHistoryLoading();
        }
        // The background task captures the application context rather than the passed one, so it
        // does not keep an activity context alive while it runs.
        Context appContext = context.getApplicationContext();
        ThreadUtils.runInBackground(() -> {
            List<HistoryNoteEntity> list = queryHistory(appContext, mainNoteGuid);
            HistoryVersionView target = view;
            if (target == null) {
                return;
            }
            // Both a first load and a reload report an empty list as empty. A failed query also
            // ends here, because queryHistory returns only what it read before the failure.
            if (list.isEmpty()) {
                target.onHistoryEmpty();
            } else if (isReload) {
                target.onHistoryUpdated(list);
            } else {
                target.onHistoryLoaded(list);
            }
        });
    }

    public void reloadHistory(Context context, String mainNoteGuid) {
        loadHistory(context, mainNoteGuid, true);
    }

    public void onItemAction(HistoryNoteEntity historyNote, int position) {
        HistoryVersionView current = view;
        if (current != null) {
            current.onHistoryItemClick(historyNote, position);
        }
    }

    private static List<HistoryNoteEntity> queryHistory(Context context, String mainNoteGuid) {
        List<HistoryNoteEntity> list = new ArrayList<>();
        // Cutoff for the query: rows whose version_time is at or after now minus the retention
        // period are kept.
        long since = System.currentTimeMillis() - HistoryVersionActivity.RETENTION_MILLIS;
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.HistoryNote.CONTENT_URI, null,
                "note_guid = ? and dirty < ? and version_time >= ?",
                new String[]{String.valueOf(mainNoteGuid), "2", String.valueOf(since)}, "version_time DESC")) {
            // The resolver may return a null cursor; the loop then adds nothing and an empty list
            // is returned. try-with-resources closes only a non-null cursor.
            while (cursor != null && cursor.moveToNext()) {
                list.add(HistoryNoteEntity.fromCursor(cursor));
            }
        } catch (Exception e) {
            AppLog.error(TAG, "queryHistory error: " + e.getMessage());
        }
        return list;
    }
}
