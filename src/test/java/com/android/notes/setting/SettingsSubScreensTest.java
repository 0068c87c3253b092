/*
 * Drives the settings screen and its sub-screens under Robolectric. Each test checks that tapping
 * a row starts the expected activity, then feeds that started intent into a second buildActivity
 * call to show the target screen builds with its own rows. The click helper finds the settings
 * fragment in the activity, fires its click handler for a preference key, and returns the intent
 * the shadow recorded. The agreement-page test pins a screen size so the list lays out its rows.
 * The bill-lock test hands a result back and cycles pause and resume before reading the checkbox.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.notes.HiboardSettingActivity;
import com.android.notes.R;
import com.android.notes.UserInstructionsActivity;
import com.android.notes.newfunction.SmartDictationSettingActivity;
import com.android.notes.utils.StorageManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** H1: the settings rows open their sub-screens, and each sub-screen builds with its own rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubScreensTest {

    /**
     * Calls the fragment's onPreferenceClick directly rather than tapping a view, so only the
     * click handler's logic runs. getNextStartedActivity removes and returns the oldest started
     * intent not yet read, so this returns the intent from this click only when earlier ones were
     * already taken.
     */
    private static Intent click(SettingsActivity activity, String key) {
        // The fragment is found by its container id, so the activity must be set up and its main
        // looper idled before this lookup, or the lookup finds nothing.
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager()
                .findFragmentById(R.id.settings_container);
        fragment.onPreferenceClick(fragment.findPreference(key));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The document page opens with its text (the app's asset of that document). */
    private static void assertDocumentShows(Intent open) {
        assertEquals(UserInstructionsActivity.class.getName(), open.getComponent().getClassName());
        // Building the document screen with the received intent passes along whatever extras pick
        // the document; setup runs create through resume, so the text view is filled before it is
        // read.
        UserInstructionsActivity document = Robolectric.buildActivity(UserInstructionsActivity.class, open).setup().get();
        // A non-empty text shows the document's asset was found and read into the view.
        assertTrue(((TextView) document.findViewById(R.id.text_instruction)).getText().length() > 0);
    }

    @Test
    public void otherSettingsOpenTheAgreementPageWhoseRowsOpenTheDocuments() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling the main looper runs posted work, such as the fragment transaction that puts the
        // settings fragment into the container that click() looks in.
        shadowOf(Looper.getMainLooper()).idle();

        Intent other = click(settings, "other_setting");
        assertEquals(PrivacyAgreementSettingActivity.class.getName(), other.getComponent().getClassName());
        PrivacyAgreementSettingActivity page =
                Robolectric.buildActivity(PrivacyAgreementSettingActivity.class, other).setup().get();
        Preference policy = page.findPreference("privacy_policy");
        assertNotNull(page.findPreference("storage_location"));
        // Each click here is followed at once by reading its started intent, so the second read
        // sees the agreement row's intent and not the policy row's.
        page.onPreferenceClick(policy);
        assertDocumentShows(shadowOf(page).getNextStartedActivity());
        page.onPreferenceClick(page.findPreference("user_agreement"));
        assertDocumentShows(shadowOf(page).getNextStartedActivity());

        // The same settings activity is reused; its earlier started intent has already been read,
        // so this returns the dictation intent.
        Intent dictation = click(settings, "smart_dictation");
        assertEquals(SmartDictationSettingActivity.class.getName(), dictation.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SmartDictationSettingActivity.class, dictation).setup().get());
    }

    /** A new user's agreement page: the unread policy shows its red dot, and tapping the storage location opens the export folder in the file manager. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void agreementPageShowsTheUnreadDotAndOpensTheStorageLocation() {
        // Built with no intent extras, as a new user would first open the page.
        PrivacyAgreementSettingActivity page = Robolectric.buildActivity(PrivacyAgreementSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = page.findViewById(android.R.id.list);
        // Child 2 is the policy row and child 0 the storage row. getChildAt counts only children
        // laid out on screen, so the fixed screen size in the Config keeps both rows present.
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.red_dot_img).getVisibility());
        rows.getChildAt(0).findViewById(R.id.storage_location).performClick();
        Intent storage = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.filemanager.FILE_OPEN", storage.getAction());
        // The extra must equal the export path that the storage manager reports for this same
        // context.
        assertEquals(StorageManager2.getInstance(page).getExportPath(), storage.getStringExtra("FilePathToBeOpenAfterScan"));
    }

    /** E3: the card's bill settings (no AI engine here, so no auto-account row) lock the bills through the secret lock. */
    @Test
    public void hiboardBillSettingsLockTheBillsThroughTheSecretLock() {
        ActivityController<HiboardSettingActivity> controller = Robolectric.buildActivity(HiboardSettingActivity.class).setup();
        HiboardSettingActivity page = controller.get();
        // The auto-account row must be absent from the page.
        assertNull(page.findPreference("auto_account"));
        CheckBoxPreference lock = (CheckBoxPreference) page.findPreference("bill_encrypt");
        // The change handler is called directly with true; the page answers by starting an
        // activity for result rather than checking the box at once.
        page.onPreferenceChange(lock, true);
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.vivo.settings.secret.ChooseSecretLockGeneric", asked.intent.getComponent().getClassName());
        // receiveResult hands RESULT_OK for that same intent back to the page's result handler.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // Pausing and resuming runs the page's lifecycle callbacks before the checkbox state is
        // read.
        controller.pause().resume();
        assertTrue(lock.isChecked());
    }
}
