package com.android.notes.export;

import android.app.Activity;
import android.content.Intent;

import com.android.notes.R;
import com.android.notes.share.FileType;
import com.vivo.app.VivoContextListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The notes picked for a batch export (their ids), handed from the list screen to ExportService;
 * cleared when the last activity goes.
 */
public class ExportSelection {
    public static ArrayList selectedNotes = new ArrayList();

    public static void cleanup() {
        selectedNotes.clear();
    }

    /**
     * The list's export of its selected notes: asks for the file type (Word, text or PDF), then
     * hands the ids to ExportService, which writes one file per note and notifies when done.
     */
    public static void export(Activity activity, List<Long> noteIds) {
        FileType[] types = {FileType.WORD, FileType.TXT, FileType.PDF};
        VivoContextListDialog dialog = new VivoContextListDialog(activity, Arrays.asList(
                activity.getString(R.string.export_to_word), activity.getString(R.string.export_to_txt),
                activity.getString(R.string.export_to_pdf)));
        dialog.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            selectedNotes.clear();
            selectedNotes.addAll(noteIds);
            activity.startService(new Intent(activity, ExportService.class).putExtra("file_type", types[position]));
        });
        dialog.show();
    }
}
