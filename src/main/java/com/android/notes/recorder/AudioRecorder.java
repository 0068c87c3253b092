/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a pool thread and streams each filled
 * buffer to one registered RecordCallback. startRecord requests audio focus, builds a fresh
 * AudioRecord and hands it to a RecordTask; stopRecord only clears the recording flag and abandons
 * focus, and the task's read loop notices and ends. The audioRecord field marks the current
 * session: each task keeps its own record, and only the task whose record is still in the field
 * clears state and reports onCancel or onComplete. setCallback has to be called before
 * startRecord, because the task calls the callback with no null check.
 */
package com.android.notes.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.android.notes.NotesApplication;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.ThreadPoolUtils;

/**
 * Registers itself as the focus listener, so losing audio focus stops an active recording.
 */
public final class AudioRecorder implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "AudioRecorder";

    /**
     * Callback
     */
    private RecordCallback callback;

    private AudioRecord audioRecord;
    private AudioManager audioManager = null;
    private int bufferSize;
    /**
     * Volatile because the task thread's loop reads it while stopRecord or the focus callback
     * writes it from other threads.
     */
    private volatile boolean recording = false;
    /**
     * Reset on each start. Set only in the task's catch block, and it chooses onCancel over
     * onComplete when the task ends.
     */
    private volatile boolean cancelled = false;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AudioRecorder instance;

    /**
     * 获取实例
     *
     */
    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    private AudioRecorder() {
        Context context = NotesApplication.getInstance();
        // The application context is used here, so the singleton's AudioManager is not tied to any
        // activity.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 设置回调
     *
     * @param callback {@link RecordCallback}
     */
    public void setCallback(final RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * 回调
     */
    public interface RecordCallback {
        /**
         *得到录音数据
         *
         */
        void onData(byte[] data, int read);

        /**
         * 开始录音
         */
        void onStart();

        /**
         * 取消了录音
         */
        void onCancel();

        /**
         * 录音完成
         */
        void onComplete();
    }

    private void initAudioRecord() {
        // The capture buffer and each read use the platform minimum for this exact rate, channel
        // and encoding, so the read size always matches what the AudioRecord was built with.
        bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        NoteLog.debug(TAG, "<initAudioRecord> BufferSize: " + bufferSize);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public synchronized void startRecord() {
        NoteLog.debug(TAG, "<startRecord>.");
        //audiofocus
        if (audioManager != null) {
            // Focus is requested before the recording check, so a repeat call during a recording
            // asks for focus again but starts no second task.
            audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (recording) {
            return;
        }
        // Replaces the field with a new AudioRecord. An older task still in its finally block then
        // sees its record is no longer current and skips its callback.
        initAudioRecord();
        recording = true;
        cancelled = false;

        ThreadPoolUtils.execute(new RecordTask());
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        NoteLog.debug(TAG, "<onAudioFocusChange("+focusChange + ")>,mAudioFocusListener");
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            // Transient loss is handled like permanent loss: the recording is stopped, not paused,
            // and is not resumed when focus comes back.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (recording) {
                  stopRecord();
                }
            default:
                break;
        }
    }


    /**
     * stop record and release resource
     */
    public void stopRecord() {
        NoteLog.debug(TAG, "<stopRecord>.");
        // Does not touch the AudioRecord. The task's loop sees the flag, and the task itself stops
        // and releases the recorder on its own thread.
        recording = false;
        //release audiofocus
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Record Task
     */
    private class RecordTask implements Runnable {
        /**
         * Captured when the task is built inside the synchronized startRecord, so the task owns
         * exactly the record made for its session even after the field changes.
         */
        private final AudioRecord record = audioRecord;

        @Override
        public void run() {
            NoteLog.debug(TAG, "<RecordTask> startRecording.");
            try {
                if (record != null) {
                    record.startRecording();
                    callback.onStart();
                    byte[] buffer = new byte[bufferSize];
                    // The loop ends when the session is stopped or when a newer start has put a
                    // different record in the field.
                    while (recording && audioRecord == record) {
                        int read = record.read(buffer, 0, bufferSize);
                        // A negative count is an error code from read. stopRecord ends the loop
                        // and abandons focus, and cancelled stays false, so the session ends with
                        // onComplete.
                        if (read < 0) {
                            stopRecord();
                        } else {
                            callback.onData(buffer, read);
                        }
                    }
                } else {
                    NoteLog.debug(TAG, "<RecordTask> mAudioRecord is null, can't start, return!");
                    return;
                }
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "<RecordTask> run exception", e);
                // If startRecording itself threw, the state is not RECORDING, so cancelled becomes
                // true and the session ends with onCancel. If the failure came mid-stream, the
                // session ends with onComplete.
                cancelled = record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING;
            } finally {
                NoteLog.debug(TAG, "<RecordTask> stop begin!!");
                try {
                    if (record != null) {
                        record.stop();
                        NoteLog.debug(TAG, "<RecordTask> stop end!!");
                    } else {
                        NoteLog.debug(TAG, "<RecordTask> mAudioRecord is null, can't stop!");
                    }
                } catch (Exception e) {
                    NoteLog.errorWithTrace(TAG, "<RecordTask> stop exception", e);
                }

                try {
                    if (record != null) {
                        record.release();
                        NoteLog.debug(TAG, "<RecordTask> release !!");
                    } else {
                        NoteLog.debug(TAG, "<RecordTask> mAudioRecord is null, can't release!");
                    }
                } catch (Exception e) {
                    NoteLog.errorWithTrace(TAG, "<RecordTask> release exception", e);
                }

                final boolean current;
                // Locks the same monitor as startRecord, so checking and clearing the field cannot
                // interleave with a new session being set up.
                synchronized (AudioRecorder.this) {
                    current = audioRecord == record;
                    if (current) {
                        audioRecord = null;
                        recording = false;
                    }
                }
                // Callbacks are made outside the lock, so a callback that calls startRecord cannot
                // block on this monitor.
                if (!current) {
                    NoteLog.debug(TAG, "<RecordTask> a newer recording runs, no callback");
                } else if (cancelled) {
                    callback.onCancel();
                } else {
                    callback.onComplete();
                }
            }
            NoteLog.info(TAG, "<RecordTask> audioRecord finish and release ");
        }
    }
}
