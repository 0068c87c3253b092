/*
 * Runs the bill migration screen against a mock web server that serves, in order, the encrypted
 * reply to the bill sync and the wallet's reply. The test seeds one bill, logs in an account,
 * grants permissions and listens for the local migration-success broadcast. It then taps the
 * migrate button, confirms the dialog and checks that the sync request and then the wallet POST
 * were sent and the broadcast arrived. A second test checks that the explanation text is laid out
 * and fits within the window on a phone-sized screen.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.R;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.BillProvider;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.cloud.bill.serve.helper.SecurityKeyProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * E5: after the user agrees, the bills are synced to the bill server, the wallet is told of the
 * migration, and the screen announces its success.
 */
@RunWith(RobolectricTestRunner.class)
public class BillMigrationNotificationActivityTest {
    /**
     * One mock server per test instance; tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Clears the host property and the user-agent property and stops the server, so later tests do
     * not reach a server that is gone.
     */
    @After
    public void tearDown() throws Exception {
        SystemProperties.set("sys.notes_bill_host", "");
        System.clearProperty("http.agent");
        server.shutdown();
    }

    @Test
    public void agreeingSyncsTheBillsAndTellsTheWallet() throws Exception {
        // The bill server answers in the device cipher.
        server.enqueue(new MockResponse().setBody(new Buffer().write(SecurityKeyProvider.getInstance()
                .aesEncryptByFixed("{\"status\":200,\"count\":1}".getBytes("UTF-8")))));
        // Responses are served in the order they were queued, so the sync request gets the
        // encrypted reply and the wallet request gets this one.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\"}"));
        server.start();
        // Points the bill requests at the mock server through the host property.
        SystemProperties.set("sys.notes_bill_host", server.url("/").toString());
        // The Android runtime sets the default user agent that the bill requester sends.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // Clearing the static helper makes the bill provider open a database for this test.
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        // One manual expense bill gives the sync something to send.
        ContentValues bill = new ContentValues();
        bill.put("event_name", "vnd.android.cursor.dir/food");
        bill.put("income_or_expenses", 0);
        bill.put("currency_data", "12.5");
        bill.put("package", "manual");
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().insert(Uri.parse("content://com.provider.notesbill/notes_bill_detail"), bill);
        // Logs in an account and grants the account and phone permissions, which the migration
        // path is given before the screen starts.
        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        boolean[] migrated = new boolean[1];
        // The receiver sets the flag when the migration-success action is broadcast, and the wait
        // loop below stops on it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                migrated[0] = true;
            }
        }, new IntentFilter("com.vivo.notes.action_bill_migration_success"));

        BillMigrationNotificationActivity activity =
                Robolectric.buildActivity(BillMigrationNotificationActivity.class).setup().get();
        // The button opens a confirmation dialog; its positive button starts the migration.
        activity.findViewById(R.id.btn_bill_migration).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times with 50 ms pauses, about five seconds, for the broadcast.
        for (int i = 0; i < 100 && !migrated[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // takeRequest returns requests in the order they arrived and waits up to a second for
        // each.
        RecordedRequest sync = server.takeRequest(1, TimeUnit.SECONDS);
        // Only the path is compared, so query parameters on the sync URL do not affect the check.
        assertEquals("/v5/notebill/twowaysync", Uri.parse(sync.getPath()).getPath());
        // The bills go encrypted and compressed.
        assertTrue(sync.getBodySize() > 0);
        RecordedRequest wallet = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/tally/migration/add", wallet.getPath());
        assertEquals("POST", wallet.getMethod());
        assertTrue(migrated[0]);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void theExplanationShowsOnThePhoneScreen() {
        BillMigrationNotificationActivity activity =
                Robolectric.buildActivity(BillMigrationNotificationActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View text = activity.findViewById(R.id.notification_content);
        int[] at = new int[2];
        text.getLocationInWindow(at);

        assertTrue(text.getHeight() > 0);
        // The text's bottom edge, its top in the window plus its height, must not pass the bottom
        // of the decor view.
        assertTrue(at[1] + text.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }
}
