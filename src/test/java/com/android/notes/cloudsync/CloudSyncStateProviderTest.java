/*
 * Tests the cloud sync state provider through the content resolver. Updating cloudSyncState to 1
 * and back to 0 is expected to flip NotesUtils' sync flag, change the queried state, and send one
 * local switch broadcast each time. A second test stores per-type sync times as JSON in
 * preferences and queries them by type.
 */
package com.android.notes.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.utils.NotesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** M1: the cloud app turns notes sync on and off through the state provider; the switch, its row and the home screen follow. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncStateProviderTest {
    private static final Uri STATE = Uri.parse("content://com.android.notes.CloudSyncStateProvider/cloud_sync_state");

    /**
     * Reads column 0 of the first row. The test fails if the cursor is empty.
     */
    private static int queryState(Context context) {
        try (Cursor c = context.getContentResolver().query(STATE, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    /**
     * The update must report exactly one row changed. Idling then delivers local broadcasts, which
     * LocalBroadcastManager posts to the main looper.
     */
    private static void setState(Context context, int state) {
        ContentValues values = new ContentValues();
        values.put("cloudSyncState", state);
        assertEquals(1, context.getContentResolver().update(STATE, values, null, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cloudAppOpensAndClosesSync() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> switchStates = new ArrayList<>();
        // Records each switch broadcast's flag, reading false when the extra is absent.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                switchStates.add(intent.getBooleanExtra("cloudSwitchState", false));
            }
        }, new IntentFilter("com.vivo.notes.ACTION_CLOUD_SWITCH_CHANGED"));
        assertEquals(0, queryState(context));

        setState(context, 1);
        assertTrue(NotesUtils.isCloudSyncOpen(context));
        assertEquals(1, queryState(context));

        setState(context, 0);
        assertFalse(NotesUtils.isCloudSyncOpen(context));
        assertEquals(0, queryState(context));
        // One broadcast per change: true on opening, false on closing.
        assertEquals(2, switchStates.size());
        assertTrue(switchStates.get(0));
        assertFalse(switchStates.get(1));
    }

    @Test
    public void lastSyncTimeIsReadPerType() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the provider sees the value on the next query.
        NotesUtils.getPreferences(context, "sync_preferences").edit()
                .putString("cloud_sync_time", "{\"note\":123}").commit();
        // The trailing slash makes the appended type the last path segment, for example
        // cloud_sync_time/note.
        Uri base = Uri.parse("content://com.android.notes.CloudSyncStateProvider/cloud_sync_time/");
        try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(base, "note"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(123L, c.getLong(0));
        }
        try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(base, "todo"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0L, c.getLong(0));
        }
    }
}
