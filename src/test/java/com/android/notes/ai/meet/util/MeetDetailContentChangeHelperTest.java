/*
 * Checks the broadcast round trip by itself: a helper registered with onCreate receives from the
 * static sendDataUpdate the same four values in the same order once the main looper has run, and
 * onDestroy unregisters it at the end.
 */
package com.android.notes.ai.meet.util;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N3: a change of a meeting record is broadcast and reaches the screens that listen for it. */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailContentChangeHelperTest {

    @Test
    public void anUpdateReachesTheListeningHelper() {
        Object[] received = new Object[4];
        MeetDetailContentChangeHelper helper = new MeetDetailContentChangeHelper() {
            @Override
            public void onDataUpdated(String fileName, String originalFilePart, int screenshotCount, int recordCount) {
                received[0] = fileName;
                received[1] = originalFilePart;
                received[2] = screenshotCount;
                received[3] = recordCount;
            }
        };
        helper.onCreate();

        MeetDetailContentChangeHelper.sendDataUpdate(RuntimeEnvironment.getApplication(), "weekly.m4a", "Hello all", 2, 1);
        // Delivery is queued on the main looper; without idling here received would still be all
        // null.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new Object[]{"weekly.m4a", "Hello all", 2, 1}, received);
        helper.onDestroy();
    }
}
