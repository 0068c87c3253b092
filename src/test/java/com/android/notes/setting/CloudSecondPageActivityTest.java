/*
 * Builds the cloud settings second page under full privacy-auth mode, taps its cloud space row and
 * then its restore row, and checks the class of each activity the page starts. Each call to
 * getNextStartedActivity takes an intent off the shadow's queue. So the first assertion removes
 * the cloud space intent before the restore tap is made.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.notes.R;
import com.android.notes.cloudmanager.CloudPages;
import com.android.notes.cloudmanager.CloudSpaceSizeActivity;
import com.android.notes.setting.restore.RestoreActivity;
import com.android.notes.utils.PrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M2: the cloud settings page leads to the cloud space and to the restore of the old cloud's notes. */
@RunWith(RobolectricTestRunner.class)
public class CloudSecondPageActivityTest {

    @Test
    public void itsEntriesOpenTheCloudSpaceAndTheRestore() {
        // The auth state is stored before the activity is built, so the page is created under full
        // mode.
        PrivacyUtils.setAuthState(RuntimeEnvironment.getApplication(), PrivacyUtils.AuthState.FULL_MODE);
        CloudSecondPageActivity activity = Robolectric.buildActivity(CloudSecondPageActivity.class).setup().get();

        activity.findViewById(R.id.cloud_space_entry).performClick();
        assertEquals(CloudSpaceSizeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.cloud_restore_entry).performClick();
        assertEquals(RestoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // CloudPages.forgetTaps is called statically, so the taps it clears are class-level state
        // that would otherwise carry into later tests in the same run.
        CloudPages.forgetTaps();
    }
}
