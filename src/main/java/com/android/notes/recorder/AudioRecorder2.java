/*
 * Keeps one process-wide recorder and player for note records, moving a single state number
 * between idle, recording, recording paused, playing and playback paused. Recording and playback
 * exclude each other: startRecording stops playback first, and startPlayback does nothing while
 * recording or paused recording. Every change goes through setState, which tells the registered
 * callback only on a real change. Recorded time is summed in pieces between start or resume and
 * pause or stop, on the elapsed-realtime clock. A MediaRecorder or MediaPlayer is created for each
 * use and released on stop, error or completion.
 */
package com.android.notes.recorder;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.android.notes.NotesApplication;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;

import java.io.File;

/**
 * 便签录音机: records a note's audio into a file with MediaRecorder and plays records back with
 * MediaPlayer, one per process. The page that shows the record card registers as callback.
 * Record states: 0 idle, 1 recording, 2 playing, 3 playback paused, 4 recording paused.
 */
public final class AudioRecorder2 implements MediaPlayer.OnCompletionListener, MediaRecorder.OnErrorListener {
    private static final String TAG = "AudioRecorder2";
    /** Free bytes a recording needs before it starts. */
    public static final int minSize = 10 * 1024 * 1024;
    /** Free bytes the editor asks for before it inserts a record. */
    public static final int minRecordSpace = 20 * 1024 * 1024;

    /**
     * The record card's page: told of every state change, error and end of playback.
     */
    public interface RecorderCallback {
        void onRecordStateChanged(int state);

        void onRecordError(int error);

        void onRecordStopped();

        void onPlayingRecordDeleted();

        void refreshVoiceButtonState();
    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * object.
     */
    private static volatile AudioRecorder2 instance;
    /**
     * Static, so getRecordState can answer without the instance.
     */
    private static int recordState = 0;

    /**
     * Only one callback is held; registering again replaces the previous page.
     */
    private RecorderCallback callback;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    private String recordFile;
    private String playingFile;
    /**
     * Elapsed-realtime of the last start or resume; 0 means time is not being counted now.
     */
    private long recordStartTime;
    /**
     * Milliseconds already counted before recordStartTime.
     */
    private long recordedTime;
    private long maxFileSize;
    private boolean playing;

    public static AudioRecorder2 getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder2.class) {
                if (instance == null) {
                    instance = new AudioRecorder2();
                }
            }
        }
        return instance;
    }

    private AudioRecorder2() {
    }

    public void registerCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public void unregisterCallback() {
        this.callback = null;
    }

    public static int getRecordState() {
        return recordState;
    }

    public int getState() {
        return recordState;
    }

    public int getRecordStatus() {
        return recordState;
    }

    public int getRecordingState() {
        return recordState;
    }

    private void setState(int state) {
        // Repeating the same state sends no callback, so the page is not told twice.
        if (recordState == state) {
            return;
        }
        recordState = state;
        if (callback != null) {
            callback.onRecordStateChanged(state);
        }
    }

    /**
     * The file of a record: its name (a record span's source path) in the notes record directory,
     * where RecordUtils.recordExists looks for it.
     */
    private static File getRecordFile(String name, String suffix) {
        String recordPath = FileUtils2.getInstance(NotesApplication.getInstance())
                .getNotesRecordPath("/.vivoNotes/record");
        return new File(recordPath, name + suffix);
    }

    /**
     * Starts recording the record of the given name into the notes record directory, with the
     * given suffix. The format type 2 is MPEG-4 with AAC.
     */
    public void startRecording(int outputFormat, String name, String suffix, boolean highQuality, long maxSize) {
        // Stopping playback first releases the player and moves a playing or paused player back to
        // idle.
        stopPlayback();
        // A paused recording resumes into its existing file; name, suffix and the other arguments
        // are then ignored.
        if (recordState == 4 && mediaRecorder != null) {
            resumeRecording();
            return;
        }
        releaseRecorder();
        File file = getRecordFile(name, suffix);
        File folder = file.getParentFile();
        // If the record directory cannot be created, error 1 is reported and no recorder is made.
        if (!folder.exists() && !folder.mkdirs()) {
            onErrorCode(1);
            return;
        }
        recordFile = file.getAbsolutePath();
        maxFileSize = maxSize;
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Format 2 writes MPEG-4 and any other value writes 3GP; both use AAC.
            mediaRecorder.setOutputFormat(outputFormat == 2 ? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // High quality samples at 44100 Hz, otherwise at 16000 Hz.
            mediaRecorder.setAudioSamplingRate(highQuality ? 44100 : 16000);
            mediaRecorder.setMaxFileSize(maxSize);
            mediaRecorder.setOutputFile(recordFile);
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            NoteLog.error(TAG, "startRecording: " + e);
            // On any failure the recorder is released, error 2 is reported and the state does not
            // change.
            releaseRecorder();
            onErrorCode(2);
            return;
        }
        // Timing starts only once the recorder has really started.
        recordedTime = 0;
        recordStartTime = SystemClock.elapsedRealtime();
        setState(1);
    }

    public void startRecord() {
        if (recordState == 4) {
            resumeRecording();
        }
    }

    private void resumeRecording() {
        try {
            mediaRecorder.resume();
        } catch (Exception e) {
            NoteLog.error(TAG, "resumeRecording: " + e);
            // If resume fails the state stays at 4, so the recording can still be stopped.
            onErrorCode(2);
            return;
        }
        recordStartTime = SystemClock.elapsedRealtime();
        setState(1);
    }

    public void pauseRecording() {
        if (recordState != 1 || mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.pause();
        } catch (Exception e) {
            NoteLog.error(TAG, "pauseRecording: " + e);
        }
        // The time must be counted before the state leaves 1, since updateRecordTime counts only
        // in state 1.
        updateRecordTime();
        recordStartTime = 0;
        setState(4);
    }

    public void pauseRecord() {
        pauseRecording();
    }

    /**
     * Ends the recording and keeps the file.
     */
    public void stopRecording() {
        if (recordState != 1 && recordState != 4) {
            return;
        }
        // The last running piece is added while the state is still 1.
        updateRecordTime();
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                NoteLog.error(TAG, "stopRecording: " + e);
            }
        }
        // The state goes to idle before the release, because releaseRecorder keeps the recorder
        // while the state is 1 or 4.
        setState(0);
        releaseRecorder();
        if (callback != null) {
            callback.onRecordStopped();
        }
    }

    /**
     * Adds the time recorded since the last start or resume to the recorded time.
     */
    public void updateRecordTime() {
        // Example: started at 10000 and called at 13500, 3500 ms is added and the start moves to
        // 13500, so a second call does not count that span again.
        if (recordState == 1 && recordStartTime > 0) {
            long now = SystemClock.elapsedRealtime();
            recordedTime += now - recordStartTime;
            recordStartTime = now;
        }
    }

    /**
     * @return recorded time in ms
     */
    public int getRecordedTime() {
        updateRecordTime();
        return (int) recordedTime;
    }

    /**
     * Width of the record card's wave: the recorded seconds.
     */
    public int getRecordWidth() {
        // Example: 3500 ms recorded gives a width of 3.
        return getRecordedTime() / 1000;
    }

    /**
     * Gets the recorder ready for a new recording.
     */
    public void prepareRecording() {
        recordedTime = 0;
        recordStartTime = 0;
        recordFile = null;
    }

    public void releaseRecorder() {
        // A recorder that is recording or paused is kept, so a stray call cannot break a running
        // recording.
        if (mediaRecorder != null && recordState != 1 && recordState != 4) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Plays the record of the given name from the position given, in ms.
     */
    public void startPlayback(String recordData, int position, String path) {
        // The path wins over recordData when both are given.
        String name = path != null ? path : recordData;
        if (recordState == 1 || recordState == 4 || name == null) {
            return;
        }
        // The file's suffix comes from RecordUtils for the name, so it matches what recording
        // wrote.
        String file = getRecordFile(name, RecordUtils.getRecordSuffix(name)).getAbsolutePath();
        // The same file, paused, resumes from where it stopped instead of restarting.
        if (recordState == 3 && file.equals(playingFile) && mediaPlayer != null) {
            resumePlayback();
            return;
        }
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            // A position of 0, below 0 or past the end plays from the start.
            if (position > 0 && position < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(position);
            }
            mediaPlayer.start();
        } catch (Exception e) {
            NoteLog.error(TAG, "startPlayback: " + e);
            // resetPlayer releases the player and returns to idle before error 3 is reported.
            resetPlayer();
            onErrorCode(3);
            return;
        }
        playingFile = file;
        playing = true;
        setState(2);
    }

    public void startPlayRecord() {
        resumePlayback();
    }

    public void resumePlayback() {
        // Only a paused player resumes; playing, idle or recording states are left alone.
        if (mediaPlayer == null || recordState != 3) {
            return;
        }
        mediaPlayer.start();
        playing = true;
        setState(2);
    }

    public void pausePlayback() {
        if (mediaPlayer == null || recordState != 2) {
            return;
        }
        mediaPlayer.pause();
        playing = false;
        setState(3);
    }

    public void pausePlayRecord() {
        pausePlayback();
    }

    public void stopPlayback() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
            NoteLog.error(TAG, "stopPlayback: " + e);
        }
        resetPlayer();
    }

    public void stopPlayRecord() {
        stopPlayback();
    }

    public void stopPlaying() {
        stopPlayback();
        playing = false;
    }

    public void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingFile = null;
        playing = false;
        // Only playback states fall back to idle, so a recording is not disturbed by releasing the
        // player.
        if (recordState == 2 || recordState == 3) {
            setState(0);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    /**
     * Stops whatever runs and goes back to idle.
     */
    public void reset() {
        // Playback and recording are stopped first (keeping the recorded file), then the recorder
        // is released and the timing cleared, and idle is forced even if nothing was running.
        stopPlayback();
        stopRecording();
        releaseRecorder();
        prepareRecording();
        setState(0);
    }

    /**
     * The record card lost its recording or playback: back to idle, the page redraws its button.
     */
    public void resetRecorderState() {
        // Recording is paused rather than stopped, so the file and recorder remain and the state
        // becomes 4.
        if (recordState == 1) {
            pauseRecording();
        }
        if (callback != null) {
            callback.refreshVoiceButtonState();
        }
    }

    /**
     * The recording service reports whether it records.
     */
    public void onRecordingState(boolean isRecording) {
        if (isRecording) {
            // An existing start time is kept, so time already running is not lost when recording
            // is reported again.
            if (recordStartTime == 0) {
                recordStartTime = SystemClock.elapsedRealtime();
            }
            setState(1);
        } else if (recordState == 1) {
            updateRecordTime();
            recordStartTime = 0;
            setState(4);
        }
    }

    public void onErrorCode(int errorCode) {
        NoteLog.error(TAG, "onErrorCode: " + errorCode);
        if (callback != null) {
            callback.onRecordError(errorCode);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end releases the player and returns to idle before the page is told.
        resetPlayer();
        if (callback != null) {
            callback.onRecordStopped();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Idle is set before the release for the same reason as in stopRecording; the recorder's
        // what code is passed on as the error.
        setState(0);
        releaseRecorder();
        onErrorCode(what);
    }
}
