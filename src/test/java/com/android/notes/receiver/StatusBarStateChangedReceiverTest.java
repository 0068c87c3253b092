/*
 * Attaches a StatusBarStateReceiverUtils to a Robolectric FragmentActivity's lifecycle, with a
 * callback that appends each reported state to a list, and sends status bar broadcasts before and
 * after a pause. While the activity is resumed, "expand" arrives as true and "closed" as false.
 * The expand sent after the pause adds nothing, so reports flow only between resume and pause.
 */
package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.notes.utils.StatusBarStateReceiverUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** H3: while its screen is resumed the status bar receiver reports expand and collapse; once paused it reports nothing. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarStateChangedReceiverTest {

    private static void send(Context context, String state) {
        context.sendBroadcast(new Intent(StatusBarStateChangedReceiver.ACTION_STATUS_BAR_STATUS_CHANGED)
                .putExtra("state", state));
        // Idles the main looper so any registered receiver has handled the broadcast before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsExpandAndCollapseOnlyWhileResumed() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> changes = new ArrayList<>();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        // The method reference collects each Boolean the utils report, in the order they arrive.
        StatusBarStateReceiverUtils utils = new StatusBarStateReceiverUtils(changes::add, controller.get());
        utils.setEnabled(true);
        // The observer is added before start and resume, so the utils see those lifecycle events.
        controller.get().getLifecycle().addObserver(utils);
        controller.start().resume();

        send(context, "expand");
        send(context, "closed");
        controller.pause();
        send(context, "expand");

        // Two entries, not three: the expand sent after pause was never reported.
        assertEquals(2, changes.size());
        assertEquals(Boolean.TRUE, changes.get(0));
        assertEquals(Boolean.FALSE, changes.get(1));
    }
}
