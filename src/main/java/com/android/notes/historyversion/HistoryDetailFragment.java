/*
 * Builds a plain vertical layout of a title and an EditTextExtension showing the HTML content,
 * after reading both from the provider when the view is created. The arguments pick the source: a
 * history_note row by version guid, or the note row by main guid. Restoring writes the shown
 * version back over the note and marks it dirty. It then queues HistoryNoteWorker with the
 * version's time and closes the activity.
 */
package com.android.notes.historyversion;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.AppLog;
import com.android.notes.widget.EditTextExtension;

import notecontent.NoteContentHelper;

/**
 * Shows one saved version of a note read-only ("extra_history_note_guid"), or the note itself
 * when that extra is empty. A version can be restored: its title and content go back into the
 * note ("extra_main_note_guid"), and HistoryNoteWorker saves the restored note as a new version
 * that records the time of the version it came from.
 */
public class HistoryDetailFragment extends Fragment {
    private static final String TAG = "HistoryDetailFragment";

    private String mainNoteGuid;
    private String historyNoteGuid;
    private String title;
    private String xhtmlContent;
    private String digest;
    private long versionTime;

    /**
     * The activity's extras become the arguments unchanged, so the starting intent must use the
     * extra keys read in onCreateView.
     */
    public static HistoryDetailFragment newInstance(Intent intent) {
        HistoryDetailFragment fragment = new HistoryDetailFragment();
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments both guids are null, and the note itself is queried.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mainNoteGuid = args.getString("extra_main_note_guid");
        historyNoteGuid = args.getString("extra_history_note_guid");
        // Runs the query before the views are built, since the title and content are set from the
        // fields it fills.
        loadContent(requireContext());

        Context context = requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        EditTextExtension contentView = new EditTextExtension(context, null);
        contentView.setText(TextUtils.isEmpty(xhtmlContent) ? "" : Html.fromHtml(xhtmlContent, Html.FROM_HTML_MODE_LEGACY));
        layout.addView(contentView);
        // Only a version gets a restore button; the note itself is shown without one.
        if (!TextUtils.isEmpty(historyNoteGuid)) {
            Button restore = new Button(context);
            restore.setId(R.id.history_version_restore);
            restore.setText(R.string.history_version_restore);
            restore.setOnClickListener(v -> restoreVersion());
            layout.addView(restore);
        }
        return layout;
    }

    private void loadContent(Context context) {
        boolean isVersion = !TextUtils.isEmpty(historyNoteGuid);
        // Both projections keep the same order (title, content, digest, time) because the cursor
        // is read by index 0 to 3. For the note, the time is curtimemillis.
        String[] projection = isVersion
                ? new String[]{"title", "xhtml_content", "content_digest", "version_time"}
                : new String[]{"note_title", "xhtml_content", "content_digest", "curtimemillis"};
        try (Cursor cursor = context.getContentResolver().query(
                isVersion ? VivoNotesContract.HistoryNote.CONTENT_URI : VivoNotesContract.Note.CONTENT_URI,
                projection, "guid = ?", new String[]{isVersion ? historyNoteGuid : String.valueOf(mainNoteGuid)},
                null)) {
            // No matching row or a failed query leaves the fields null and versionTime 0, so an
            // empty view is shown.
            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(0);
                xhtmlContent = cursor.getString(1);
                digest = cursor.getString(2);
                versionTime = cursor.getLong(3);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "loadContent error: " + e.getMessage());
        }
    }

    private void restoreVersion() {
        Activity activity = requireActivity();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("note_title", title);
        values.put("xhtml_content", xhtmlContent);
        // the body the editor and the lists read
        String text = NoteContentHelper.parseContent(xhtmlContent).second;
        values.put("content", text);
        values.put("new_content", text);
        values.put("content_digest", digest);
        // The note takes the restore moment as its modified time; the version's own time goes to
        // the worker instead.
        values.put("curtimemillis", now);
        values.put("content_update_time", now);
        // dirty 1, the opposite of the rows CloudDataLoader writes, marks the note as changed
        // locally.
        values.put("dirty", 1);
        int count = activity.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values,
                "guid = ?", new String[]{String.valueOf(mainNoteGuid)});
        AppLog.info(TAG, "restoreVersion: " + historyNoteGuid + " -> " + mainNoteGuid + ", rows " + count);
        // The worker is queued and RESULT_OK set only when a note row was updated; a note that no
        // longer exists gets neither.
        if (count > 0) {
            Data input = new Data.Builder()
                    .putString("note_guid", mainNoteGuid)
                    .putLong("restore_time", versionTime)
                    .build();
            WorkManager.getInstance(activity).enqueue(
                    new OneTimeWorkRequest.Builder(HistoryNoteWorker.class).setInputData(input).build());
            activity.setResult(Activity.RESULT_OK);
        }
        // The activity closes either way, so a failed restore returns the default canceled result.
        activity.finish();
    }
}
