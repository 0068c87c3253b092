package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.notes.utils.PrivacyUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** H2: agreeing on the first-run screen turns on full mode and opens the home. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /** The state is cached process-wide: later tests read their own (fresh) preferences again. */
    @After
    public void forgetCachedState() {
        ReflectionHelpers.setStaticField(PrivacyUtils.class, "authState", null);
    }

    @Test
    public void agreeingTurnsOnFullModeAndOpensTheHome() {
        Context context = RuntimeEnvironment.getApplication();
        // The state is cached process-wide; this test starts from the stored (fresh) preferences.
        ReflectionHelpers.setStaticField(PrivacyUtils.class, "authState", null);
        assertFalse(PrivacyUtils.isFullMode(context));
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        activity.findViewById(R.id.agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PrivacyUtils.isFullMode(context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Notes.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
