/*
 * Robolectric tests that drive several settings preference pages through their listeners and read
 * back the stored choices. The host helper attaches a support fragment to a new FragmentActivity
 * and idles the looper. The user experience page is reached through its own activity, and
 * SettingsFragmentOS2, a framework fragment, is added to a plain Activity. Each switch is turned
 * on and then off and checked both ways. The agreements list is tapped at positions 2 and then 0,
 * with the fast-click time reset before each tap. The settings list is checked for its stored sort
 * order and its function introduction row.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.notes.R;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.newfunction.SmartDictationFragment;
import com.android.notes.noteseditor.SpeechHelper;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.NotesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** H1: the preference pages of the settings (user experience, dictation, agreements, the settings list) take their choices. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentsTest {

    private static <T extends Fragment> T host(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow followed by an idle leaves the fragment created and its view built before the
        // test uses it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void userExperienceSwitchJoinsAndLeavesTheProgram() {
        // The activity is built from an intent carrying extra_inner_key 0, and the page is then
        // found by its fragment id.
        UserExperienceActivity activity = Robolectric.buildActivity(UserExperienceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserExperienceActivity.class).putExtra("extra_inner_key", 0))
                .setup().get();
        UserExperienceFragment page = (UserExperienceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.user_experience_fragment);
        // Setting true and then false checks that the stored flag follows the switch in both
        // directions.
        page.onPreferenceChange(page.findPreference("join_user_experience"), true);
        assertTrue(NoteSettings.isJoinUserExperience());
        page.onPreferenceChange(page.findPreference("join_user_experience"), false);
        assertFalse(NoteSettings.isJoinUserExperience());
    }

    @Test
    public void dictationSwitchKeepsTheRecording() {
        SmartDictationFragment page = host(new SmartDictationFragment());
        // The same on-then-off pattern, read back through SpeechHelper's shared instance.
        page.onPreferenceChange(page.findPreference("save_audio_at_time"), true);
        assertTrue(SpeechHelper.getInstance().isSpeechStoreEnabled());
        page.onPreferenceChange(page.findPreference("save_audio_at_time"), false);
        assertFalse(SpeechHelper.getInstance().isSpeechStoreEnabled());
    }

    @Test
    public void agreementRowsOpenThePolicyAndTheStorageLocation() {
        PrivacyAgreementSettingFragment page = host(new PrivacyAgreementSettingFragment());
        ListView rows = page.getView().findViewById(2131297028);
        // Setting lastClickTime to -1 puts the previous click far in the past, so the fast-click
        // check lets this tap through.
        ReflectionHelpers.setStaticField(FastClickUtils.class, "lastClickTime", -1L);
        // The tap at position 2 must open the instructions page flagged as the privacy policy.
        rows.performItemClick(null, 2, 2);
        Intent policy = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(UserInstructionsActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(policy.getBooleanExtra("is_privacyPolicy", false));

        ReflectionHelpers.setStaticField(FastClickUtils.class, "lastClickTime", -1L);
        // The tap at position 0 must open the storage location page.
        rows.performItemClick(null, 0, 0);
        assertEquals(StorageLocationActivity.class.getName(),
                shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsListStoresTheSortOrderAndOpensTheFunctionIntroduction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsFragmentOS2 page = new SettingsFragmentOS2();
        // A framework fragment, so it is added through the platform FragmentManager, not the
        // support one.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The new value is passed as the string "0" or "1" and must be stored as the matching int
        // order.
        page.onPreferenceChange(page.findPreference("display_list_sort"), "0");
        assertEquals(0, NotesUtils.getListSortOrder(activity));
        page.onPreferenceChange(page.findPreference("display_list_sort"), "1");
        assertEquals(1, NotesUtils.getListSortOrder(activity));

        // A click on the function introduction row starts its activity on the host.
        page.onPreferenceClick(page.findPreference("function_introduce"));
        assertEquals(FunctionIntroduceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
