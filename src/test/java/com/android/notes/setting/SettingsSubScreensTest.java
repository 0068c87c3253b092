package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.UserInstructionsActivity;
import com.android.notes.newfunction.SmartDictationSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** H1: the settings rows open their sub-screens, and each sub-screen builds with its own rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubScreensTest {

    private static Intent click(SettingsActivity activity, String key) {
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager()
                .findFragmentById(R.id.settings_container);
        fragment.onPreferenceClick(fragment.findPreference(key));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The document page opens with its text (the app's asset of that document). */
    private static void assertDocumentShows(Intent open) {
        assertEquals(UserInstructionsActivity.class.getName(), open.getComponent().getClassName());
        UserInstructionsActivity document = Robolectric.buildActivity(UserInstructionsActivity.class, open).setup().get();
        assertTrue(((TextView) document.findViewById(R.id.text_instruction)).getText().length() > 0);
    }

    @Test
    public void otherSettingsOpenTheAgreementPageWhoseRowsOpenTheDocuments() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent other = click(settings, "other_setting");
        assertEquals(PrivacyAgreementSettingActivity.class.getName(), other.getComponent().getClassName());
        PrivacyAgreementSettingActivity page =
                Robolectric.buildActivity(PrivacyAgreementSettingActivity.class, other).setup().get();
        Preference policy = page.findPreference("privacy_policy");
        assertNotNull(page.findPreference("storage_location"));
        page.onPreferenceClick(policy);
        assertDocumentShows(shadowOf(page).getNextStartedActivity());
        page.onPreferenceClick(page.findPreference("user_agreement"));
        assertDocumentShows(shadowOf(page).getNextStartedActivity());

        Intent dictation = click(settings, "smart_dictation");
        assertEquals(SmartDictationSettingActivity.class.getName(), dictation.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SmartDictationSettingActivity.class, dictation).setup().get());
    }
}
