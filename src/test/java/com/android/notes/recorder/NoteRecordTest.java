/*
 * Runs the control-centre recording path end to end: a broadcast to the app launches EditWidget,
 * the editor is built from that launched intent, and it starts AudioRecorder2. setUp resets the
 * database singleton, registers the notes provider, grants storage, audio and phone permissions,
 * mounts external storage, reports free space for the storage root and the record folder, and
 * marks the network tip as answered. The Microphone shadow writes bytes on start, so a finished
 * recording exists on disk. The tests check that back press stores one record row whose file
 * exists, that unplugging a headset pauses, and that an off-hook call blocks the start with a
 * toast.
 */
package com.android.notes.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.notes.EditWidget;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * K1: the control-centre record tile opens the editor with operation 4, which starts a recording
 * into a record card; leaving the editor stops it, keeps the file and stores the record row. An
 * unplugged headset pauses the recording; no recording starts while a call is off-hook.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoteRecordTest.Microphone.class)
public class NoteRecordTest {
    /** The microphone and encoder: a started recorder writes some audio to its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Writes 64 zero bytes after the normal shadow start so the output file is not empty; an
         * IOException is rethrown so the test fails rather than going on with no file.
         */
        @Implementation
        protected void start() {
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[64]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private ContentResolver resolver;
    private String recordDir;

    @Before
    public void setUp() throws Exception {
        // Clears the cached NoteDBHelper so the provider registered below opens a new database.
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String phone = Environment.getExternalStorageDirectory().getAbsolutePath();
        // FileUtils keeps the storage root in a private static field; pointing it at the shadow
        // external directory makes record paths resolve there.
        Field phonePath = FileUtils.class.getDeclaredField("phonePath");
        phonePath.setAccessible(true);
        phonePath.set(null, phone);
        // ShadowStatFs reports 1,000,000 blocks with 500,000 free and available for this path, so
        // a free-space check on it finds room.
        ShadowStatFs.registerStats(phone, 1_000_000, 500_000, 500_000);
        // The record folder is resolved only after phonePath is set, so it lies under the shadow
        // storage root, and it gets the same free-space figures.
        recordDir = FileUtils2.getInstance(RuntimeEnvironment.getApplication()).getNotesRecordPath(null);
        ShadowStatFs.registerStats(recordDir, 1_000_000, 500_000, 500_000);
        // the user has answered the network-access tip, which holds back quick launches until then
        NotesUtils.getPreferences(RuntimeEnvironment.getApplication(), "note_file").edit()
                .putInt("connect_internet_permission_tip", 1).commit();
    }

    @After
    public void tearDown() {
        // AudioRecorder2 is a singleton, so a recording left by one test is cleared before the
        // next.
        AudioRecorder2.getInstance().reset();
    }

    /** The control-centre tile asks the app to record: the editor opens with operation 4. */
    private ActivityController<EditWidget> openFromControlCenter() {
        Application app = RuntimeEnvironment.getApplication();
        // The package is set so that only this app's receivers get the broadcast; come_from and
        // mode choose the record shortcut.
        app.sendBroadcast(new Intent("com.vivo.notes.action.CONTROL_CENTER").setPackage(app.getPackageName())
                .putExtra("come_from", "com.vivo.upslide").putExtra("mode", "record"));
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent the receiver launched and builds EditWidget from it, so the editor sees
        // the extras the receiver chose.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), started.getComponent().getClassName());
        ActivityController<EditWidget> controller = Robolectric.buildActivity(EditWidget.class, started).setup();
        // Idles again so that work the editor posted during setup runs before callers read the
        // recorder state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void controlCenterTileRecordsIntoANewNote() {
        ActivityController<EditWidget> controller = openFromControlCenter();
        assertEquals(1, AudioRecorder2.getRecordState());

        controller.get().onBackPressed();
        // Idles so that any work posted while leaving the editor has run before the state and rows
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, AudioRecorder2.getRecordState());
        try (Cursor c = resolver.query(VivoNotesContract.Record.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            String name = c.getString(c.getColumnIndexOrThrow("recordname"));
            assertTrue(name.startsWith("RECD_") && name.endsWith(".m4a"));
            // recordExists takes the name without its four-character ".m4a" extension.
            assertTrue(RecordUtils.recordExists(name.substring(0, name.length() - 4)));
            // Exactly one row shows that leaving the editor stored the recording once.
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void unpluggingTheHeadsetPausesTheRecording() {
        openFromControlCenter();
        assertEquals(1, AudioRecorder2.getRecordState());

        // HEADSET_PLUG with state 0 reports the headset as unplugged.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();

        // 4 is the paused state, the same value AudioRecorder2Test reaches after pauseRecording;
        // the recording is paused, not stopped.
        assertEquals(4, AudioRecorder2.getRecordState());
    }

    @Test
    public void noRecordingDuringACall() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The call state is set before the editor opens, so the refusal happens at the start of
        // recording.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        openFromControlCenter();

        assertEquals(0, AudioRecorder2.getRecordState());
        // The refusal is shown to the user as the call_not_record toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.android.notes.R.string.call_not_record),
                ShadowToast.getTextOfLatestToast());
    }
}
