package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.utils.StaticUtils;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.FileUtils;
import com.android.notes.widget.LinedEditText;

import com.vivo.camerascan.CameraScanActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The editor's tools: A4 checklist, A5 table, A7 lock through the system secret-lock screen, L1 the
 * scan launch opens the camera scanner, D1 the reminder picker waits for its button.
 */
@RunWith(RobolectricTestRunner.class)
public class EditWidgetFragmentTest {

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the editor ignores a click within 500 ms of the last one, which may be an earlier test's
        Field lastClick = StaticUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's internal volume (Robolectric lists no storage volumes) with free space.
        String phone = Environment.getExternalStorageDirectory().getAbsolutePath();
        Field phonePath = FileUtils.class.getDeclaredField("phonePath");
        phonePath.setAccessible(true);
        phonePath.set(null, phone);
        ShadowStatFs.registerStats(phone, 1_000_000, 500_000, 500_000);
    }

    private long insertNote(String title) {
        ContentValues values = new ContentValues();
        values.put("note_title", title);
        values.put("new_content", title + " body");
        values.put("date", "20231114221320");
        values.put("createtime", 1_700_000_000_000L);
        values.put("curtimemillis", 1_700_000_000_000L);
        return ContentUris.parseId(resolver.insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    private String column(long id, String column) {
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{column},
                "_id=?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private String newestContent() {
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"new_content"},
                null, null, "_id DESC")) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static ActivityController<EditWidget> open(Intent intent) {
        ActivityController<EditWidget> controller = Robolectric.buildActivity(EditWidget.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Intent add(int operation) {
        return new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("add").putExtra("operation", operation);
    }

    @Test
    public void lockScreenAnsweredOkEncryptsTheNote() {
        long id = insertNote("secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("view").putExtra("id", id);
        EditWidget activity = open(intent).get();

        activity.findViewById(R.id.view_note_encrypt).performClick();
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(lock);
        assertEquals("com.vivo.settings.secret.ChooseSecretLockGeneric", lock.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", column(id, "isEncrypted"));
    }

    @Test
    public void reminderPickerStaysHiddenWhenTheEditorOpens() {
        EditWidget activity = open(add(3)).get();

        assertTrue(!activity.findViewById(R.id.bbktimePicker).isShown());
        assertTrue(!activity.findViewById(R.id.btn_set).isShown());
    }

    @Test
    public void checklistLaunchSavesACheckedListItem() {
        ActivityController<EditWidget> controller = open(add(1));
        LinedEditText body = controller.get().findViewById(R.id.line_edit_text);
        body.getEditableText().append("eggs");
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // An unticked checklist line is stored behind the circle marker.
        assertEquals(NoteInfo.CIRCLE_CHAR + "eggs", newestContent().trim());
    }

    @Test
    public void tableButtonInsertsATable() {
        ActivityController<EditWidget> controller = open(add(3));
        controller.get().findViewById(R.id.edit_note_table).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // A table is stored between its markers.
        String content = newestContent();
        assertTrue(content, content.contains(" \u2a3c") && content.contains("\u2a3d "));
    }

    @Test
    public void scanLaunchOpensTheCameraScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                "vivo.aiservice.permission.AISERVICE_ACCESS");
        PackageInfo aiService = new PackageInfo();
        aiService.packageName = "com.vivo.aiservice";
        aiService.applicationInfo = new ApplicationInfo();
        aiService.applicationInfo.packageName = aiService.packageName;
        aiService.applicationInfo.metaData = new Bundle();
        aiService.applicationInfo.metaData.putInt("aiservice.cv.version", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(aiService);

        EditWidget activity = open(add(9)).get();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraScanActivity.class.getName(), scan.getComponent().getClassName());
        CameraScanActivity scanner = Robolectric.buildActivity(CameraScanActivity.class, scan).setup().get();
        assertTrue(!scanner.isFinishing());
    }
}
