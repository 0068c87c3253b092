/*
 * Exercises the account-change cleanup end to end. An ACCOUNT_REMOVED broadcast hands over the old
 * account's openid, and a login followed by the login broadcast makes the receiver start the clean
 * service. The service is then driven by hand until the clean manager stops reporting that it is
 * running. The tests check the service's notifications and self-stop, and how to-dos, folders,
 * notes, labels and saved versions are rewritten for the signed-in account. They also check that
 * the queue ends empty, that the same account signing in again starts nothing, and that a restart
 * with no intent stops the service.
 */
package com.android.notes.accountclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.notes.accountclean.clean.DataCleanConfig;
import com.android.notes.accountclean.service.DataCleanService;
import com.android.notes.db.VivoNotesContract;
import com.evmerel.account.base.BBKAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import manager.CleanNotificationHelper;
import manager.DataCleanManager;

/**
 * M4: a removed account's data is queued; once an account signs in, the receiver starts the
 * foreground clean service, which shows its progress and then the result; a retry starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBroadcastReceiverTest {

    /**
     * Broadcasts the intent, then drains the main looper, so the receivers and whatever they post
     * have run before the caller checks the results.
     */
    private void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // the account stand-in has no sign-out: start from a fresh one, signed out; the clean's
        // singletons hold the last test's application
        ReflectionHelpers.setStaticField(BBKAccountManager.class, "sInstance", null);
        // Each singleton is cleared so that the next getInstance builds it against this test's
        // application, not the previous test's.
        ReflectionHelpers.setStaticField(DataCleanConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(DataCleanManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CleanNotificationHelper.class, "sInstance", null);
    }

    @Test
    public void logoutThenLoginRunsTheCleanServiceInTheForeground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent("com.evmerel.account.action.ACCOUNT_REMOVED");
        // This openid is the one the later clean works on, and it matches the user_openid of the
        // rows seeded in the other tests.
        removed.putExtra("openid", "old-account");
        send(app, removed);

        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        shadowOf(Looper.getMainLooper()).idle();
        send(app, new Intent("com.evmerel.account.action.LOGIN_SUCESS"));

        // The next started service must be the clean service, with the start action.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(DataCleanService.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_START_CLEAN", started.getAction());

        ServiceController<DataCleanService> controller = Robolectric.buildService(DataCleanService.class, started).create();
        // create alone must already put the service in the foreground, before any start command is
        // delivered.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        controller.startCommand(0, 1);
        DataCleanManager manager = DataCleanManager.getInstance(app);
        // The clean runs off the main thread. This polls up to 400 times at 50 ms, about 20 s,
        // until the manager reports it has stopped; the idle after it then drains what the clean
        // posted to the main looper.
        for (int i = 0; i < 400 && manager.isRunning(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the clean is over, no notification with id 10000 remains and one with id 10001 is
        // posted.
        assertNull(shadowOf(nm).getNotification(10000));
        assertNotNull(shadowOf(nm).getNotification(10001));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // the retry action starts the service again once no clean is running
        send(app, new Intent("com.android.notes.RETRY_DATA_CLEAN"));
        // The retry broadcast must start the service again with the retry action, now that the
        // manager is idle.
        Intent retry = shadowOf(app).getNextStartedService();
        assertNotNull(retry);
        assertEquals("ACTION_RETRY_TASK", retry.getAction());
    }

    /**
     * Builds ContentValues from alternating column names and values, storing each value as its
     * String.valueOf text, so 0 becomes "0". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static Uri insert(ContentResolver resolver, Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return resolver.insert(uri, values);
    }

    /**
     * Queries with the given selection and asserts that at least one row matches. It returns the
     * first row's columns as strings, in the order asked. With a null selection on a uri returned
     * by insert, it reads that one row.
     */
    private static String[] row(ContentResolver resolver, Uri uri, String selection, String... columns) {
        try (Cursor cursor = resolver.query(uri, columns, selection, null, null)) {
            assertTrue(cursor.moveToFirst());
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = cursor.getString(i);
            }
            return row;
        }
    }

    @Test
    public void theCleanHandsTheOldAccountsRowsToTheSignedInAccountAndSucceeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Seeds the old account's to-do and folder with dirty 0, their own guids and sequence
        // numbers 7 and 3. The note below points at the folder through note_book_guid.
        insert(resolver, VivoNotesContract.ToDo.CONTENT_URI, "content", "buy milk", "guid", "g-todo",
                "auid", "a-todo", "dirty", 0, "update_sequence_num", 7, "user_openid", "old-account");
        insert(resolver, VivoNotesContract.Folder.CONTENT_URI, "folder_name", "Work", "guid", "g-folder",
                "folder_dirty", 0, "update_sequence_num", 3, "user_openid", "old-account");
        Uri note = insert(resolver, VivoNotesContract.Note.CONTENT_URI, "content", "in the folder", "dirty", 0,
                "note_book_guid", "g-folder", "user_openid", "old-account");
        Intent removed = new Intent("com.evmerel.account.action.ACCOUNT_REMOVED");
        removed.putExtra("openid", "old-account");
        send(app, removed);
        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        shadowOf(Looper.getMainLooper()).idle();
        send(app, new Intent("com.evmerel.account.action.LOGIN_SUCESS"));

        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DataCleanService.class, started).create().startCommand(0, 1);
        DataCleanManager manager = DataCleanManager.getInstance(app);
        for (int i = 0; i < 400 && manager.isRunning(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // the to-do and folder take fresh guids and wait for upload; the folder's note follows it
        String[] todo = row(resolver, VivoNotesContract.ToDo.CONTENT_URI, "auid = 'a-todo'",
                "guid", "dirty", "update_sequence_num");
        assertNotEquals("g-todo", todo[0]);
        // The to-do must end with dirty 1 and a sequence number of 0, while the folder below ends
        // with folder_dirty 1 and -1.
        assertEquals("1", todo[1]);
        assertEquals("0", todo[2]);
        String[] folder = row(resolver, VivoNotesContract.Folder.CONTENT_URI, "folder_name = 'Work'",
                "guid", "folder_dirty", "update_sequence_num");
        assertNotEquals("g-folder", folder[0]);
        assertEquals("1", folder[1]);
        assertEquals("-1", folder[2]);
        // The note's note_book_guid must be rewritten to the folder's new guid, so the note stays
        // in the folder.
        assertEquals(folder[0], row(resolver, note, null, "note_book_guid")[0]);
        // both now belong to the signed-in account
        String openId = BBKAccountManager.getInstance(app).getOpenid();
        assertEquals(openId, row(resolver, VivoNotesContract.ToDo.CONTENT_URI, "auid = 'a-todo'", "user_openid")[0]);
        assertEquals(openId, row(resolver, VivoNotesContract.Folder.CONTENT_URI, "folder_name = 'Work'", "user_openid")[0]);
        // a successful clean empties the queue and its result offers no retry
        assertTrue(DataCleanConfig.getInstance(app).getTaskIds().isEmpty());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The result notification 10001 must carry no actions, so no retry is offered.
        assertNull(shadowOf(nm).getNotification(10001).actions);
    }

    @Test
    public void aSyncedNoteMovesWithItsLabelAndHistoryAndTheCleanEndsDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // A note with guid g-note, one label and two history rows point at it. Only the history
        // row with dirty 2 is expected to keep g-note afterwards.
        Uri note = insert(resolver, VivoNotesContract.Note.CONTENT_URI, "content", "synced", "dirty", 0,
                "guid", "g-note", "auid", "a-note", "update_sequence_num", 5, "user_openid", "old-account");
        insert(resolver, VivoNotesContract.Label.CONTENT_URI, "name", "home", "guid", "g-label",
                "note_guid", "g-note", "label_dirty", 0);
        insert(resolver, VivoNotesContract.HistoryNote.CONTENT_URI, "guid", "g-version", "note_guid", "g-note",
                "xhtml_content", "older text", "dirty", 0);
        insert(resolver, VivoNotesContract.HistoryNote.CONTENT_URI, "guid", "g-deleted", "note_guid", "g-note",
                "xhtml_content", "deleted version", "dirty", 2);
        Intent removed = new Intent("com.evmerel.account.action.ACCOUNT_REMOVED");
        removed.putExtra("openid", "old-account");
        send(app, removed);
        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        shadowOf(Looper.getMainLooper()).idle();
        send(app, new Intent("com.evmerel.account.action.LOGIN_SUCESS"));

        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DataCleanService.class, started).create().startCommand(0, 1);
        DataCleanManager manager = DataCleanManager.getInstance(app);
        for (int i = 0; i < 400 && manager.isRunning(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // the note takes a fresh guid, and its label and saved version follow it
        String newGuid = row(resolver, note, null, "guid")[0];
        assertNotEquals("g-note", newGuid);
        assertEquals(BBKAccountManager.getInstance(app).getOpenid(), row(resolver, note, null, "user_openid")[0]);
        assertEquals(newGuid, row(resolver, VivoNotesContract.Label.CONTENT_URI, "name = 'home'", "note_guid")[0]);
        String[] version = row(resolver, VivoNotesContract.HistoryNote.CONTENT_URI, "guid = 'g-version'",
                "note_guid", "dirty");
        assertEquals(newGuid, version[0]);
        // The moved version must also have its dirty value set to 1.
        assertEquals("1", version[1]);
        // a deleted version stays behind with the old guid
        assertEquals("g-note", row(resolver, VivoNotesContract.HistoryNote.CONTENT_URI, "guid = 'g-deleted'", "note_guid")[0]);
        // As in the test above, a successful clean leaves the task queue empty.
        assertTrue(DataCleanConfig.getInstance(app).getTaskIds().isEmpty());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(10001).actions);
    }

    @Test
    public void theSameAccountSigningInAgainKeepsItsDataAndStartsNoClean() {
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent("com.evmerel.account.action.ACCOUNT_REMOVED");
        removed.putExtra("openid", "same-account");
        send(app, removed);

        BBKAccountManager account = BBKAccountManager.getInstance(app);
        account.accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        ReflectionHelpers.setField(account, "openId", "same-account");
        send(app, new Intent("com.evmerel.account.action.LOGIN_SUCESS"));

        // No service at all may have been started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The clean service restarted by the system while no clean runs stops, leaving no stuck progress. */
    @Test
    public void aRestartWhileNoCleanRunsStopsTheService() {
        // The service is built with no intent and not started through the controller, so the call
        // below is the only start it sees.
        DataCleanService service = Robolectric.buildService(DataCleanService.class).create().get();

        // A null intent, as the system delivers when it restarts a service, with start id 1.
        service.onStartCommand(null, 0, 1);

        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
