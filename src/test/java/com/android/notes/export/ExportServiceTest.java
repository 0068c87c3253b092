package com.android.notes.export;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.share.FileType;
import com.android.notes.utils.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/**
 * J3: exporting the selected notes writes a document per note into the export folder and ends
 * with the "done" notification. (Every export is built by WordExporter, whatever the file type.)
 */
@RunWith(RobolectricTestRunner.class)
public class ExportServiceTest {

    @Test
    public void selectedNotesAreWrittenAsTextAndTheDoneNotificationShows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("new_content", "milk, eggs, bread");
        Uri note = context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
        ExportSelection.selectedNotes.clear();
        ExportSelection.selectedNotes.add(ContentUris.parseId(note));

        Intent intent = new Intent(context, ExportService.class).putExtra("file_type", FileType.WORD);
        Robolectric.buildService(ExportService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 50 && shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(ExportService.NOTIFICATION_ID2) == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }

        assertNotNull(shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(ExportService.NOTIFICATION_ID2));
        File[] files = new File(FileUtils2.getInstance(context).getExportPath()).listFiles();
        assertNotNull(files);
        boolean found = false;
        for (File file : files) {
            if (file.getName().endsWith(".docx")) {
                try (ZipFile docx = new ZipFile(file)) {
                    found |= new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(),
                            StandardCharsets.UTF_8).contains("milk, eggs, bread");
                }
            }
        }
        assertTrue(found);
    }
}
