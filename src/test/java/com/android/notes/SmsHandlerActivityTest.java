/*
 * Drives the SMS handling activity with two sets of extras and checks what it starts. For the
 * data_type 2 extras, the editor intent it starts is used to build the real editor. That editor's
 * reminder panel is confirmed and the stored note is read back from the provider. For the
 * data_type 1 extras, a package with bill metadata is installed first, and the started intent's
 * deep link is checked. Both tests go through startedBy, which also requires the handler to have
 * finished itself.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.NotesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * E3, from the Messages app: an express SMS opens the editor with a reminder one hour after the
 * pick-up time, which the note is stored with; a bill SMS without its source opens the wallet's
 * bill editor with the amount stripped of its separators.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsHandlerActivityTest {

    /**
     * Builds the handler through its whole lifecycle with the given intent. It asserts the handler
     * is already finishing after setup, and returns the first activity the handler asked to start,
     * or null if it started none.
     */
    private static Intent startedBy(Intent intent) {
        SmsHandlerActivity activity = Robolectric.buildActivity(SmsHandlerActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anExpressSmsOpensTheEditorWithAReminderAnHourLater() {
        // Clears the cached database helper so that the provider registered next opens its
        // database in this test's environment, not one held over from an earlier test.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        // Registers the notes provider under its authority so that both the editor's save and the
        // later query reach it.
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        // the user has answered the network question
        NotesUtils.editAccessTipsPrefs(RuntimeEnvironment.getApplication());
        // Rounds the current time down to a whole minute and adds 60 minutes. For example, now =
        // 125,000 ms is 2 whole minutes, plus 60 gives 62, so pickup = 3,720,000 ms.
        long pickup = (System.currentTimeMillis() / 60_000L + 60) * 60_000L;
        Intent intent = new Intent().putExtra("data_type", 2).putExtra("content", "Parcel 8812 at the gate")
                .putExtra("tips_time", pickup).putExtra("come_from", "com.android.mms");

        Intent started = startedBy(intent);
        assertEquals(EditWidget.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("operation", 0));
        assertEquals("Parcel 8812 at the gate", started.getStringExtra("content"));
        // The reminder must be the pickup time plus 3,600,000 ms, one hour; with the example above
        // that is 7,320,000 ms.
        assertEquals(pickup + 3_600_000L, started.getLongExtra("tips_time", 0));

        // the editor's reminder panel starts at that time: OK, then back, stores the note with it
        EditWidget editor = Robolectric.buildActivity(EditWidget.class, started).setup().get();
        // Lets the editor's posted startup work run before the panel's button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btn_set).performClick();
        // Runs a second of posted main-looper work after confirming, so the chosen time is applied
        // before the editor is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leaving the editor is what stores the note; the idle after it lets the save finish
        // before the query.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{"alarmtime", "state"}, null, null, null)) {
            // The first row returned is taken as the saved note; it must carry the alarm time one
            // hour after pickup and a state of 1.
            assertTrue(c.moveToFirst());
            assertEquals(pickup + 3_600_000L, c.getLong(0));
            assertEquals(1, c.getInt(1));
        }
    }

    @Test
    public void aBillSmsWithoutItsSourceOpensTheWalletsBillEditor() {
        // Installs a package with wallet_support_bill = 1 in its metadata, so the test environment
        // holds the wallet package the bill case needs.
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.vivo.wallet";
        wallet.applicationInfo = new ApplicationInfo();
        wallet.applicationInfo.packageName = "com.vivo.wallet";
        wallet.applicationInfo.metaData = new Bundle();
        wallet.applicationInfo.metaData.putInt("wallet_support_bill", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        // No come_from extra is set, which is the case without a source.
        Intent intent = new Intent().putExtra("data_type", 1).putExtra("currency_data", "1,234.50")
                .putExtra("currency_unit", "元").putExtra("create_time", 1_700_000_000_000L);

        Uri data = startedBy(intent).getData();
        assertEquals("/bookkeep/bill_edit_activity", data.getPath());
        // "1,234.50" must come back as "1234.5": the thousands comma is removed and the trailing
        // zero dropped.
        assertEquals("1234.5", data.getQueryParameter("currency_data"));
        assertEquals("-1", data.getQueryParameter("detail_id"));
    }
}
