/*
 * Drives BBKNotesRestoreAppleDateService the way the migration app does. Each test copies exported
 * files from the /applenotes test resources into a temporary folder and records each with its hash
 * in offered. restore() then binds the service, hands that list over through a TransCallback and
 * polls until onFinishRestore stores its Result in finish. setUp clears notes and to-dos and
 * points MovParseUtils' static paths at this test's files folder. The tests read folders, notes
 * and to-dos back from the provider and check the finish code: 1 when every file restored, -1 when
 * one failed its checksum.
 */
package com.android.notes.easyshare.mov.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.easyshare.mov.MovParseUtils;
import com.garvario.sdk.FileInfo;
import com.garvario.sdk.FileUtils2;
import com.garvario.sdk.ITransService;
import com.garvario.sdk.Result;
import com.garvario.sdk.TransCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J5, iPhone half through the migration SDK: the migration app binds the restore service and
 * hands over what the iPhone exported (folder.json, notes.json with one xml file per note,
 * reminder.json and the attachments); the folders, the note (in its folder) and the reminders
 * (as to-dos) come out in the notes provider, and the app reports every file restored.
 */
@RunWith(RobolectricTestRunner.class)
public class BBKNotesRestoreAppleDateServiceTest {

    @Rule
    public TemporaryFolder senderDir = new TemporaryFolder();

    private Application app;
    /**
     * Filled by offer and returned whole by the callback's first getFiles call.
     */
    private final List<FileInfo> offered = new ArrayList<>();
    /**
     * Null in each new test instance until onFinishRestore sets it; restore() polls on that.
     */
    private Result finish;

    @Before
    public void setUp() throws Exception {
        // the app holds its own full access to the notes provider (a signature permission)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.provider.notes.full");
        app = RuntimeEnvironment.getApplication();
        // An external directory and read permission are in place before any restore, so storage
        // access is available to the service.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Notes and to-dos are emptied so the counts asserted later cover only what this restore
        // created.
        app.getContentResolver().delete(VivoNotesContract.Note.CONTENT_URI, null, null);
        app.getContentResolver().delete(VivoNotesContract.ToDo.CONTENT_URI, null, null);
        // MovParseUtils keeps the files folder of the app from when it was loaded; under
        // Robolectric each test has a new one
        String files = app.getFilesDir() + File.separator;
        ReflectionHelpers.setStaticField(MovParseUtils.class, "privatePath", files);
        ReflectionHelpers.setStaticField(MovParseUtils.class, "mPrivateString", files + "iTrans");
        ReflectionHelpers.setStaticField(MovParseUtils.class, "mIPhoneFolderPath", files + "iTrans/folder.json");
        ReflectionHelpers.setStaticField(MovParseUtils.class, "mIPhoneNotesListPath", files + "iTrans/notes.json");
        ReflectionHelpers.setStaticField(MovParseUtils.class, "mIPhoneReminderPath", files + "iTrans/reminder.json");
    }

    @Test
    public void iPhoneExportIsRestoredAsFoldersNotesAndTodos() throws Exception {
        offer("folder.json", 1);
        offer("notes.json", 1);
        offer("reminder.json", 1);
        offer("note_7.xml", 1);
        offer("map.png", 2820);

        restore();

        // finish.toString() is the failure message, so a wrong code shows the whole Result.
        assertEquals(finish.toString(), 1, finish.code);
        long travel;
        // The restored folder's row id is read first so the note's folderID can be compared with
        // it.
        try (Cursor cursor = app.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                new String[] {"_id"}, "folder_name=?", new String[] {"Travel"}, null)) {
            assertTrue(cursor.moveToFirst());
            travel = cursor.getLong(0);
        }
        try (Cursor cursor = app.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[] {"note_title", "xhtml_content", "folderID"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Trip", cursor.getString(0));
            String xhtml = cursor.getString(1);
            // The restored body keeps the note's text and a picture part starting
            // __END_OF_PART__IMG.
            assertTrue(xhtml, xhtml.contains("pack the passport") && xhtml.contains("__END_OF_PART__IMG"));
            assertEquals(travel, cursor.getLong(2));
        }
        try (Cursor cursor = app.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI,
                new String[] {VivoNotesContract.ToDo.CONTENT, VivoNotesContract.ToDo.ALARM_ROLE},
                null, null, VivoNotesContract.ToDo.CONTENT)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Call the garage", cursor.getString(0));
            cursor.moveToNext();
            assertEquals("Stand-up", cursor.getString(0));
            assertEquals("weekdays repeat", 8, cursor.getInt(1));
        }
    }

    @Test
    public void fileDamagedInTransferIsLeftOutAndReported() throws Exception {
        offer("folder.json", 1);
        offer("notes.json", 1);
        offer("note_7.xml", 1);
        offer("map.png", 2820);
        // reminder.json is offered last so the tampering below hits it.
        offer("reminder.json", "reminder.json", 1);
        // The recorded checksum no longer matches the hash offer computed, so this file fails the
        // check.
        offered.get(offered.size() - 1).checksum = "0123456789abcdef";

        restore();

        // -1 reports the failed file while the rest still restore: the note is there and, with
        // reminder.json left out, no to-do exists.
        assertEquals(-1, finish.code);
        assertEquals(1, count(VivoNotesContract.Note.CONTENT_URI));
        assertEquals(0, count(VivoNotesContract.ToDo.CONTENT_URI));
    }

    @Test
    public void remindersTheAppCannotRepeatKeepNoTime() throws Exception {
        // The resource reminder_rules.json is copied under the name reminder.json; no folder or
        // notes list is offered.
        offer("reminder_rules.json", "reminder.json", 1);

        restore();

        assertEquals(1, finish.code);
        try (Cursor cursor = app.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI,
                new String[] {VivoNotesContract.ToDo.CONTENT, VivoNotesContract.ToDo.NOTICE_TIME,
                        VivoNotesContract.ToDo.ALARM_ROLE}, null, null, VivoNotesContract.ToDo.CONTENT)) {
            assertEquals(3, cursor.getCount());
            cursor.moveToFirst();
            // A rule the app cannot repeat is expected with notice time -1 and alarm role 0.
            assertEquals("Gym on two weekdays", -1, cursor.getLong(1));
            assertEquals(0, cursor.getInt(2));
            cursor.moveToNext();
            // The monthly rule keeps its time and gets alarm role 6.
            assertEquals("Rent monthly", 1700003600000L, cursor.getLong(1));
            assertEquals(6, cursor.getInt(2));
            cursor.moveToNext();
            assertEquals("Water plants every other day", -1, cursor.getLong(1));
        }
    }

    @Test
    public void aNotesListCutShortStillRestoresTheNoteItNames() throws Exception {
        offer("folder.json", 1);
        offer("note_7.xml", 1);
        offer("map.png", 2820);
        // Written by hand rather than copied: the JSON breaks off inside the first object's next
        // key, after its path to note_7.xml.
        File notes = senderDir.newFile("notes.json");
        Files.write(notes.toPath(), "[\n  {\"path\": \"/var/mobile/Containers/Data/iTrans/note_7.xml\", \"ti"
                .getBytes(StandardCharsets.UTF_8));
        // Hashed after the cut, so the checksum matches and only the parse of the truncated list
        // is under test.
        offered.add(new FileInfo(notes.getAbsolutePath(), 1, FileUtils2.computeHash(notes)));

        restore();

        // The note named by the one complete path still comes out, even though the list never
        // closes and no reminder.json is offered.
        assertEquals(1, count(VivoNotesContract.Note.CONTENT_URI));
    }

    private int count(android.net.Uri uri) {
        // No projection or selection, so every row under the uri is counted.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private void offer(String name, int type) throws Exception {
        // Copies the resource under its own name.
        offer(name, name, type);
    }

    private void offer(String resource, String name, int type) throws Exception {
        // newFile fails if the name already exists in this test's folder, so each name can be
        // offered once per test.
        File file = senderDir.newFile(name);
        // REPLACE_EXISTING is needed because newFile has just created the empty target.
        Files.copy(new File(getClass().getResource("/applenotes/" + resource).toURI()).toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The hash comes from the copy, so the checksum matches the bytes the service will read.
        offered.add(new FileInfo(file.getAbsolutePath(), type, FileUtils2.computeHash(file)));
    }

    /** Plays the migration app: binds the service, starts the restore and waits for its result. */
    private void restore() throws Exception {
        BBKNotesRestoreAppleDateService service = Robolectric.buildService(BBKNotesRestoreAppleDateService.class)
                .create().get();
        // The binder from onBind is wrapped as ITransService, as a bound client would do, and the
        // restore is started through it.
        ITransService binder = ITransService.Stub.asInterface(service.onBind(new Intent()));
        binder.notifyStartRestore(new TransCallback.Stub() {
            private boolean given;

            @Override
            public void onStartResult(Result result) {
                // The start result must carry code 1.
                assertEquals(1, result.code);
            }

            @Override
            public List<FileInfo> getFiles() {
                // The whole list on the first call and an empty list on every later one, so a
                // service asking for more files sees the end.
                List<FileInfo> page = given ? new ArrayList<>() : offered;
                given = true;
                return page;
            }

            @Override
            public void requestRead(String path, ParcelFileDescriptor descriptor) {
            }

            @Override
            public void onVerifyResult(int successCount, int failCount) {
            }

            @Override
            public void onFinishRestore(Result result) {
                finish = result;
            }
        });
        // Up to 20 seconds of wall-clock time, idling the main looper every 20 ms so callbacks
        // posted there run while the restore works.
        long deadline = System.currentTimeMillis() + 20000;
        while (finish == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("restore finished", finish);
    }
}
