/*
 * Checks that showFullScreenAlert, even with an empty alarm list, starts the ring service with the
 * full-view alert flag in its alert_view extra.
 */
package com.android.notes.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** D2: an alarm that fires on the lock screen rings for the full-screen alert. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAlertHelperTest {
    @Test
    public void theLockScreenAlertRingsAsTheFullScreenView() {
        Application app = RuntimeEnvironment.getApplication();
        new AlarmAlertHelper().showFullScreenAlert(app, new ArrayList<AlarmInfo>());
        Intent started = shadowOf(app).getNextStartedService();
        // Other services may be started first, so the queue is read until the ring service's
        // intent comes up.
        while (!AlarmKlaxon.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(Constants.AlertView.FULL_VIEW, started.getSerializableExtra("alert_view"));
    }
}
