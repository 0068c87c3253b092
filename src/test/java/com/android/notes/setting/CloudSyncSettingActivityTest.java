/*
 * Two Robolectric tests of the cloud sync settings screen. The first installs a cloud app package
 * with boot-support metadata and answers binds to its background backup service action with an
 * in-process IBBKCloudOpenSyncInterface that records each openSingleSync flag. It then turns the
 * cloud_sync preference on and expects the first recorded request to be an open. The second resets
 * the notes database helper and inserts one dirty note through the real provider. It waits with
 * awaitSummary until the sync state row shows one pending note, clears the dirty flag and expects
 * the synced text after a pause and resume.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;

import com.android.notes.R;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.NotesUtils;
import com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface;
import com.evmerel.cloud.aidl.ISyncCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** M1: turning cloud sync on in its settings screen asks the cloud app's sync service to open notes sync. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncSettingActivityTest {

    @Test
    public void switchingSyncOnOpensNotesSyncInTheCloudApp() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is already stored when the activity reads its
        // preferences during setup.
        NotesUtils.getPreferences(app, "note_file").edit().putBoolean("access_tips", false).commit();
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.evmerel.cloud";
        cloud.applicationInfo = new ApplicationInfo();
        cloud.applicationInfo.packageName = "com.evmerel.cloud";
        cloud.applicationInfo.metaData = new Bundle();
        cloud.applicationInfo.metaData.putInt("bbkcloud_support_boot", 2);
        // Registers the package with the shadow PackageManager, so lookups of the cloud app find
        // it together with this metadata.
        shadowOf(app.getPackageManager()).installPackage(cloud);
        List<Boolean> opens = new ArrayList<>();
        // Only openSingleSync does anything here: it appends each requested open flag in call
        // order, and the other methods are empty or return 0.
        IBBKCloudOpenSyncInterface.Stub service = new IBBKCloudOpenSyncInterface.Stub() {
            public void openNetWorkSync(int type) {
            }

            public int getNetWorkSyncType() {
                return 0;
            }

            public boolean openSingleSync(int sourceId, boolean open, boolean syncNow) {
                // Any source id other than 8 fails the assertion inside the service call.
                assertEquals(8, sourceId);
                opens.add(open);
                return true;
            }

            public void startSyncByManual(int sourceId, ISyncCallback callback) {
            }
        };
        // A bind to this action in the cloud package is answered with the in-process service
        // above, so no separate service process is involved.
        Intent bind = new Intent("com.evmerel.cloud.services.BackgroundBackUpService").setPackage("com.evmerel.cloud");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.evmerel.cloud", "BackgroundBackUpService"), service);

        CloudSyncSettingActivity activity = Robolectric.buildActivity(CloudSyncSettingActivity.class).setup().get();
        // Drains the main looper so that work queued during setup, including any early calls into
        // the service, finishes first.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the requests made during setup, so only those caused by the toggle are checked.
        opens.clear();
        Preference syncSwitch = activity.findPreference("cloud_sync");
        // Calls the change listener directly with true, and the listener must accept the change.
        assertTrue(activity.onPreferenceChange(syncSwitch, true));
        // Runs the queued main-thread work so the open request reaches the service before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!opens.isEmpty());
        assertTrue(opens.get(0));
    }

    /** Idles the main looper until the sync state row shows the given summary (the count runs in the background). */
    @SuppressWarnings("deprecation")
    private static String awaitSummary(CloudSyncSettingActivity activity, String summary) {
        Preference state = activity.findPreference("cloud_sync_state");
        // Up to 100 rounds of idle plus a 50 ms sleep, about five seconds in all, because the
        // count is produced off the main thread. The loop stops as soon as the summary matches.
        for (int i = 0; i < 100 && !summary.equals(String.valueOf(state.getSummary())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of losing it. Later sleeps then return at
                // once, so the remaining rounds run quickly.
                Thread.currentThread().interrupt();
            }
        }
        // Returns the last summary even when it never matched, so the caller's assertEquals
        // reports what was actually shown.
        return String.valueOf(state.getSummary());
    }

    @Test
    public void onceThePendingNoteIsSyncedAResumeShowsItSynced() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the helper's cached instance so the provider opens the database afresh in this
        // test's environment rather than reusing one from an earlier test.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        // Cloud sync is marked open before the screen is built.
        NotesUtils.setCloudSyncOpen(true);
        ContentResolver resolver = app.getContentResolver();
        ContentValues pending = new ContentValues();
        pending.put("new_content", "not synced yet");
        // dirty = 1 leaves this one note unsynced, so the expected pending count is 1.
        pending.put("dirty", 1);
        Uri note = resolver.insert(VivoNotesContract.Note.CONTENT_URI, pending);

        ActivityController<CloudSyncSettingActivity> screen = Robolectric.buildActivity(CloudSyncSettingActivity.class).setup();
        // The expected text is formatted from the same count string with the number 1 and the
        // sync-now label.
        String onePending = app.getString(R.string.cloud_sync_number, 1, app.getString(R.string.cloud_sync_now));
        assertEquals(onePending, awaitSummary(screen.get(), onePending));
        ContentValues clean = new ContentValues();
        clean.put("dirty", 0);
        // With the dirty flag cleared, no note is left pending.
        resolver.update(note, clean, null, null);
        // A pause followed by a resume has to bring the screen to the synced text without
        // rebuilding it.
        screen.pause().resume();

        String synced = app.getString(R.string.cloud_sync_success);
        assertEquals(synced, awaitSummary(screen.get(), synced));
    }
}
