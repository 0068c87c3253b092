package com.android.notes.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Pair;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.LogUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a note's recordings: the editor's shared player (getInstance) or one of a screen's own
 * (create). Its state is 0 idle, 1 recording, 2 playing or 3 paused; listeners hear every change.
 */
public class Recorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "Recorder";

    public static final int MODE_PLAY = 1;

    public static final float DEFAULT_RATE_SPEED = 1.0f;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;

    private static final String PREFS_NAME = "recorder_preferences";
    private static final String KEY_TIP_SHOWN = "tip_shown";

    public interface RecorderListener {
        void onStateChanged(int state);

        void onError(int error);

        void onRecordReset();
    }

    public interface RecorderStateListener {
        void onStateChanged(int state);

        void onError(int error);

        void onCompleted();
    }

    private static volatile Recorder instance;

    private final List<RecorderListener> listeners = new ArrayList<>();
    private final List<RecorderStateListener> stateListeners = new ArrayList<>();

    private MediaPlayer player;
    private String path;
    private int state = STATE_IDLE;
    /** the position to play from while the player is not prepared, or the target of a seek */
    private int position;
    private boolean seeking;

    public static Recorder getInstance() {
        if (instance == null) {
            synchronized (Recorder.class) {
                if (instance == null) {
                    instance = new Recorder();
                }
            }
        }
        return instance;
    }

    /** A player of its own, apart from the editor's. */
    public static Recorder create() {
        return new Recorder();
    }

    public void addListener(RecorderListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RecorderListener listener) {
        listeners.remove(listener);
    }

    public void addStateListener(RecorderStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(RecorderStateListener listener) {
        stateListeners.remove(listener);
    }

    public int getState() {
        return state;
    }

    /**
     * Plays the file at path from position (ms). A file already loaded goes on from there; another
     * one is loaded first.
     */
    public void start(String path, int position, String extra, int mode) {
        if (mode != MODE_PLAY || TextUtils.isEmpty(path)) {
            LogUtils2.warn(TAG, "start: nothing to play, mode = " + mode);
            return;
        }
        try {
            if (player == null || !TextUtils.equals(this.path, path)) {
                releasePlayer();
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setDataSource(path);
                player.prepare();
                this.path = path;
            }
            player.seekTo(Math.max(0, position));
            player.start();
            this.position = position;
            seeking = false;
            setState(STATE_PLAYING);
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            LogUtils2.error(TAG, "start: " + e);
            releasePlayer();
            setState(STATE_IDLE);
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING && player != null) {
            player.pause();
            position = player.getCurrentPosition();
            setState(STATE_PAUSE);
        }
    }

    public void resume() {
        if (state == STATE_PAUSE && player != null) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void stop() {
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSE)) {
            position = player.getCurrentPosition();
            player.pause();
            setState(STATE_IDLE);
        }
    }

    /** Closes the file being played; the next start loads it again. */
    public void close() {
        releasePlayer();
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    /** Frees the player while nothing is playing or paused. */
    public void release() {
        seeking = false;
        if (state == STATE_IDLE) {
            releasePlayer();
        }
    }

    /** Back to the start: idle at position 0, the file closed. */
    public void reset() {
        releasePlayer();
        position = 0;
        seeking = false;
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
        for (RecorderListener listener : new ArrayList<>(listeners)) {
            listener.onRecordReset();
        }
    }

    public void seekTo(int position) {
        this.position = Math.max(0, position);
        if (player != null) {
            player.seekTo(this.position);
        }
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    /** The play position in ms (while the user drags the progress, the position last sought). */
    public int getPosition() {
        if (player != null && !seeking) {
            return player.getCurrentPosition();
        }
        return position;
    }

    /** The file loaded for playing, null before one is. */
    public String getPath() {
        return path;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /** Whether the one-time tip about recordings (shown after a sync) has been shown. */
    public boolean isTipShown() {
        return getPreferences().getBoolean(KEY_TIP_SHOWN, false);
    }

    public void setTipShown(boolean shown) {
        getPreferences().edit().putBoolean(KEY_TIP_SHOWN, shown).apply();
    }

    /**
     * The speed to show for a card (its own rate, or the default one for a rate that was never
     * set) and the image shown where the speed symbol cannot be drawn (none).
     */
    public Pair<Float, Integer> getRateSpeedInfo(boolean isPlaying, float rate) {
        float shown = rate > 0 ? rate : DEFAULT_RATE_SPEED;
        return new Pair<>(shown, 0);
    }

    /** The speed as its button shows it: "1X", "1.5X", "0.75X". */
    public String getRateSpeedText(float rate) {
        String number = rate == (int) rate ? String.valueOf((int) rate) : String.valueOf(rate);
        return number + "X";
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        position = 0;
        setState(STATE_IDLE);
        for (RecorderStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils2.error(TAG, "onError: what = " + what + ", extra = " + extra);
        releasePlayer();
        setState(STATE_IDLE);
        notifyError(what);
        return true;
    }

    private void setState(int newState) {
        state = newState;
        for (RecorderListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(newState);
        }
        for (RecorderStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(newState);
        }
    }

    private void notifyError(int error) {
        for (RecorderListener listener : new ArrayList<>(listeners)) {
            listener.onError(error);
        }
        for (RecorderStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onError(error);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        path = null;
    }

    private SharedPreferences getPreferences() {
        return NotesBaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
