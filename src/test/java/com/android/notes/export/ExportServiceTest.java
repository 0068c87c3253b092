/*
 * Exercises note export three ways: through the type chooser dialog and the ExportService it
 * starts, by calling ExportManager.buildExportContent directly for a PDF, and by starting the
 * service with a Word type and a preset selection. The service finishes asynchronously, so
 * awaitDone and the last test poll the notification manager for the done notification while idling
 * the main looper. The tests then inspect what lands in the export folder: plain text, a PDF's
 * structure and rendered page, and a docx's document.xml.
 */
package com.android.notes.export;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.share.FileType;
import com.android.notes.utils.FileUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * J3: exporting the selected notes writes a document of the chosen type per note into the export
 * folder and ends with the "done" notification, which opens that folder in the file manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportServiceTest {

    /**
     * Inserts a note with only new_content set and returns the row id parsed from the returned
     * uri.
     */
    private static long insertNote(String content) {
        ContentValues values = new ContentValues();
        values.put("new_content", content);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    private static Notification awaitDone(Context context) throws InterruptedException {
        // Up to 50 rounds of 100 ms; returns the done notification, or null if it never appeared.
        for (int i = 0; i < 50 && shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(ExportService.NOTIFICATION_ID2) == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(ExportService.NOTIFICATION_ID2);
    }

    @Test
    public void theListsExportWritesTheChosenTypeAndDoneOpensTheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long id = insertNote("call the plumber");
        // A plain Activity is enough as the host the chooser dialog is shown on.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();

        ExportSelection.export(list, List.of(id));
        // The type list is the first child of the dialog's content; position 1 is the choice that
        // must produce a .txt file.
        ListView types = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(types).performItemClick(1);
        // The service is built from the intent the export started on the activity and run by hand,
        // since Robolectric records started services instead of running them.
        Robolectric.buildService(ExportService.class, shadowOf(list).getNextStartedService()).create().startCommand(0, 1);
        Notification done = awaitDone(context);

        File folder = new File(FileUtils2.getInstance(context).getExportPath());
        boolean found = false;
        // Several exports may sit in the folder, so any .txt whose whole content is the note's
        // text plus a trailing newline counts.
        for (File text : folder.listFiles((dir, name) -> name.endsWith(".txt"))) {
            found |= "call the plumber\n".equals(new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(found);
        // Firing the notification's pending intent records the started activity on the
        // application's shadow, where it is read back.
        done.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.filemanager.FILE_OPEN", open.getAction());
        assertEquals(folder.getPath(), open.getStringExtra("FilePathToBeOpenAfterScan"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteExportedAsPdfIsAPageImageOfItsText() throws Exception {
        long id = insertNote("milk, eggs, bread");

        String path = ExportManager.buildExportContent(FileType.PDF, id);

        assertTrue(path.endsWith(".pdf"));
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // ISO-8859-1 keeps one char per byte, so string indexes are byte offsets into the file.
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        // /Count 1 is the page tree's count: the short note fits on one page.
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("/Count 1") && pdf.endsWith("%%EOF\n"));
        // startxref plus its newline is 10 chars, so the number between it and the final %%EOF
        // line is the byte offset of the xref table, which must start with the xref keyword.
        int xref = Integer.parseInt(pdf.substring(pdf.lastIndexOf("startxref\n") + 10, pdf.lastIndexOf("\n%%EOF")));
        assertTrue(pdf.startsWith("xref", xref));
        // The first stream after the /DCTDecode filter holds the JPEG page image; its bytes start
        // after the 7 chars of stream and its newline and end before the newline of endstream.
        int image = pdf.indexOf("stream\n", pdf.indexOf("/DCTDecode")) + 7;
        Bitmap page = BitmapFactory.decodeByteArray(bytes, image, pdf.indexOf("\nendstream", image) - image);
        assertEquals(1190, page.getWidth());
        boolean ink = false;
        // Scans only the top quarter of the page for a pixel with red below 100, a dark mark where
        // the text should be; both loops stop at the first one found.
        for (int y = 0; y < page.getHeight() / 4 && !ink; y++) {
            for (int x = 0; x < page.getWidth() && !ink; x++) {
                ink = Color.red(page.getPixel(x, y)) < 100;
            }
        }
        assertTrue(ink);
    }

    @Test
    public void selectedNotesAreWrittenAsTextAndTheDoneNotificationShows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("new_content", "milk, eggs, bread");
        Uri note = context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
        // selectedNotes is static, so it is cleared first to drop anything an earlier test left.
        ExportSelection.selectedNotes.clear();
        ExportSelection.selectedNotes.add(ContentUris.parseId(note));

        // Started directly with a Word file type, without going through the chooser.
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
