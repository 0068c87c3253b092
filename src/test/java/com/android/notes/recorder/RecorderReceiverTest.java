package com.android.notes.recorder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.notes.EditWidgetFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor's recorder receiver: headset and recorder broadcasts reach the recorder. */
@RunWith(RobolectricTestRunner.class)
public class RecorderReceiverTest {

    @After
    public void tearDown() {
        AudioRecorder2.getInstance().reset();
    }

    @Test
    public void registeringWithNoHeadsetLeavesTheRecordingRunning() {
        Context app = RuntimeEnvironment.getApplication();
        AudioRecorder2.getInstance().startRecording(2, "RECD_20240101_1400000", ".m4a", false, 50000000L);
        // the system keeps the last headset state, "unplugged", and hands it to each new receiver
        app.sendStickyBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));

        app.registerReceiver(new RecorderReceiver(new EditWidgetFragment()),
                new IntentFilter("android.intent.action.HEADSET_PLUG"));

        assertEquals(1, AudioRecorder2.getRecordState());
    }
}
