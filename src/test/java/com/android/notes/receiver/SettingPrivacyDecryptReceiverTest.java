/*
 * Sets is_encrypt to "true" in the notes database through PropertyUtils, delivers the privacy
 * decrypt broadcast to SettingPrivacyDecryptReceiver, then waits until the property reads "false".
 */
package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.android.notes.db.NotesDatabaseHelper;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.PropertyUtils;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H3: decrypting the privacy space in system settings clears the app's encrypted flag. */
@RunWith(RobolectricTestRunner.class)
public class SettingPrivacyDecryptReceiverTest {

    @Test
    public void theDecryptBroadcastStoresThatNotesAreNoLongerEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the database with the app's key, so the property is set and read through this same
        // handle.
        SQLiteDatabase db = NotesDatabaseHelper.getInstance(context)
                .getReadableDatabase(DatabaseKeyUtils.getDatabaseKey());
        PropertyUtils.setProperty(db, "is_encrypt", "true");

        new SettingPrivacyDecryptReceiver().onReceive(context, new Intent("com.android.settings.privacy.decrypt"));

        // The receiver writes on the app's worker thread.
        for (int i = 0; i < 50 && "true".equals(PropertyUtils.getProperty(db, "is_encrypt", null)); i++) {
            // Polls at most 50 times at 100 ms, about five seconds, and leaves as soon as the
            // value is no longer "true"; a slower write fails the assertion below.
            Thread.sleep(100);
        }
        assertEquals("false", PropertyUtils.getProperty(db, "is_encrypt", null));
    }
}
