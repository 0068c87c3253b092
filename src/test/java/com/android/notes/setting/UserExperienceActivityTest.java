/*
 * Builds the user-experience page with different launch intents and checks the isFromNotes and
 * followsDefaultDisplay flags it derives from the "extra_inner_key" extra, along with the
 * background of its content layout.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H1: the user-experience settings page opens, and follows the app's display only when the app opened it. */
@RunWith(RobolectricTestRunner.class)
public class UserExperienceActivityTest {

    private UserExperienceActivity open(Intent intent) {
        return Robolectric.buildActivity(UserExperienceActivity.class, intent).setup().get();
    }

    @Test
    public void openedFromTheAppsSettingsItFollowsTheAppsDisplay() {
        // Value 0 of the extra marks a launch from the app's own settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserExperienceActivity.class)
                .putExtra("extra_inner_key", 0);
        UserExperienceActivity activity = open(intent);
        // In this case the content layout carries a background.
        assertNotNull(activity.findViewById(com.android.notes.R.id.content_layout).getBackground());
        assertTrue(activity.isFromNotes());
        assertTrue(activity.followsDefaultDisplay());
    }

    @Test
    public void openedFromTheSystemSettingsItDoesNot() {
        // Both a missing extra and a value of 1 must read as not from the app, so only 0 selects
        // that case.
        assertFalse(open(new Intent(RuntimeEnvironment.getApplication(), UserExperienceActivity.class)).isFromNotes());
        assertFalse(open(new Intent(RuntimeEnvironment.getApplication(), UserExperienceActivity.class)
                .putExtra("extra_inner_key", 1)).isFromNotes());
    }
}
