/*
 * Exercises the AudioRecorder2 singleton with a callback that records every state change and
 * counts stop reports. Start, pause and stop must report states 1, 4 and 0 in that order, with one
 * stop report. Stopping must release the underlying MediaRecorder, a server-died error must end
 * the recording, and pause or stop with nothing recording must report nothing. The recorder is one
 * process-wide instance, so tearDown resets it and drops the callback after every test.
 */
package com.android.notes.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The note recorder: a recording runs, pauses and ends through its states, telling the page each
 * change, and a stopped recording reports its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorder2Test {
    /**
     * Every state passed to onRecordStateChanged, in arrival order.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Number of onRecordStopped calls.
     */
    private int stopped;

    /**
     * Only state changes and stops are tracked; errors, deleted playback and button refreshes are
     * ignored.
     */
    private final AudioRecorder2.RecorderCallback page = new AudioRecorder2.RecorderCallback() {
        @Override
        public void onRecordStateChanged(int state) {
            states.add(state);
        }

        @Override
        public void onRecordError(int error) {
        }

        @Override
        public void onRecordStopped() {
            stopped++;
        }

        @Override
        public void onPlayingRecordDeleted() {
        }

        @Override
        public void refreshVoiceButtonState() {
        }
    };

    @After
    public void tearDown() {
        // The singleton outlives each test, so its state and callback are cleared; otherwise the
        // next test would begin mid-recording.
        AudioRecorder2.getInstance().reset();
        AudioRecorder2.getInstance().unregisterCallback();
    }

    @Test
    public void aRecordingPausesAndStopsThroughItsStates() {
        AudioRecorder2 recorder = AudioRecorder2.getInstance();
        recorder.registerCallback(page);

        recorder.startRecording(2, "RECD_20240101_1200000", ".m4a", true, 50000000L);
        assertEquals(1, AudioRecorder2.getRecordState());

        recorder.pauseRecording();
        assertEquals(4, recorder.getState());

        recorder.stopRecording();
        assertEquals(0, recorder.getState());
        // List.of(1, 4, 0) shows that each transition was reported exactly once and in this order.
        assertEquals(List.of(1, 4, 0), states);
        assertEquals(1, stopped);
    }

    private AudioRecorder2 startARecording() {
        AudioRecorder2 recorder = AudioRecorder2.getInstance();
        recorder.registerCallback(page);
        recorder.startRecording(2, "RECD_20240101_1300000", ".m4a", false, 50000000L);
        return recorder;
    }

    @Test
    public void aStoppedRecordingReleasesTheMicrophone() {
        AudioRecorder2 recorder = startARecording();
        // Takes the private MediaRecorder before stopping, so this same instance can be inspected
        // afterwards.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mediaRecorder");

        recorder.stopRecording();

        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mediaRecorder).getState());
    }

    @Test
    public void aRecorderErrorEndsTheRecording() {
        AudioRecorder2 recorder = startARecording();

        // Calls the recorder's error callback directly with a server-died code and no recorder
        // argument.
        recorder.onError(null, MediaRecorder.MEDIA_ERROR_SERVER_DIED, 0);

        assertEquals(0, recorder.getState());
        // The error goes straight from recording, 1, to idle, 0, with no paused state in between.
        assertEquals(List.of(1, 0), states);
    }

    @Test
    public void pausingWithoutARecordingChangesNothing() {
        AudioRecorder2 recorder = AudioRecorder2.getInstance();
        recorder.registerCallback(page);

        // The recorder is already idle at 0, so neither call may emit a state or a stop.
        recorder.pauseRecording();
        recorder.stopRecording();

        assertEquals(0, recorder.getState());
        assertTrue(states.isEmpty());
        assertEquals(0, stopped);
    }
}
