package com.android.notes.handwritten.domain.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The handwritten screens' message dispatcher: each submitted value reaches the observing
 * activity, also when the same value comes again.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    @Test
    public void submittedValuesReachTheObservingActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Dispatcher<Object> dispatcher = new Dispatcher<>();
        List<Object> received = new ArrayList<>();
        dispatcher.observe(controller.get(), received::add);

        Object first = "first";
        Object second = "second";
        dispatcher.submit(first);
        dispatcher.submit(second);

        assertTrue(received.contains(first));
        assertEquals(second, received.get(received.size() - 1));

        // A value submitted again reaches the observer again through its held live data.
        dispatcher.submit(first);
        assertEquals(first, received.get(received.size() - 1));
    }
}
