/*
 * Runs as a foreground service that plays the default alarm ringtone in a loop and vibrates. Each
 * start command restarts ringing, vibration and a 170 second timer. When the timer expires, it
 * only sends a timeout broadcast within the package. Ringing stops on the finish broadcast sent by
 * sendFinishBroadcast, which makes the service stop itself and release everything in onDestroy.
 * Audio focus changes pause and resume the ringtone and vibration. For the float view, a video
 * recording pauses the ringtone until the camera broadcasts that recording stopped.
 */
package com.android.notes.alarm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;

import com.android.notes.alarm.vibration.AlarmVibrationController;
import com.android.notes.alarm.helper.RingToneHelper;
import com.android.notes.alarm.helper.VibrationHelper;
import com.android.notes.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays the alarm ringtone and vibration as a foreground service.
 */
public class AlarmKlaxon extends Service {

    /**
     * 170 * 1000 ms is 170 seconds; after that the handler sends the timeout broadcast but leaves
     * the ringtone and vibration running.
     */
    private static final int KLAXON_TIMEOUT = 170 * 1000;

    private MediaPlayer mediaPlayer;
    /**
     * vibrating guards against starting a second vibration; dynamicVibrate records which cancel
     * path stopVibrate needs.
     */
    private boolean vibrating;
    private boolean dynamicVibrate;
    private int audioFocusStatus = AudioManager.AUDIOFOCUS_NONE;
    /**
     * Created while the service is constructed on the main thread, so timeout messages are handled
     * on the main looper.
     */
    private Handler handler = new AlarmKlaxonHandler(this);
    private Uri ringtoneUri;
    private Constants.AlertView alertView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.d("AlarmKlaxon", "onCreate");
        // A service started with startForegroundService must call startForeground shortly after,
        // so this runs before any other setup.
        AlarmAlertHelper.startForegroundNotification(this);
        // Listen for the finish action and for the camera stopping a video.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.vivo.action.calendar.ALARM_KLAXON_FINISH_ACTION");
        iFilter.addAction("com.vivo.camera.stop.video");
        registerReceiver(stopReceiver, iFilter);

        ringtoneUri = RingToneHelper.getDefaultAlarmUri(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart a killed service and deliver a null intent.
        // That case stops the service instead of ringing without a view kind.
        if (null == intent) {
            Logger.e("AlarmKlaxon", "onStartCommand = intent is null,stop");
            stopSelf();
            return START_NOT_STICKY;
        }

        alertView = (Constants.AlertView) intent.getSerializableExtra("alert_view");

        // Called again so the notification shows the current pendingAlarms list, replacing the
        // earlier notification under the same id.
        AlarmAlertHelper.startForegroundNotification(this);
        startAlarm();
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        Logger.d("AlarmKlaxon", "onDestroy");
        // The timeout is removed first so no timeout broadcast fires after the service is gone;
        // the receiver is unregistered before the player and vibration are released.
        cancelTimeout();
        unregisterReceiver(stopReceiver);
        stopAlarm();
        // This abandons the focus requested in requestAudioFocus with the same listener object.
        if (mAudioFocusListener != null) {
            Logger.d("AlarmKlaxon", "onDestroy = abandonAudioFocus");
            AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            manager.abandonAudioFocus(mAudioFocusListener);
        }
        stopForeground(true);
    }

    private void sendTimeOutBroadcast() {
        Intent timeoutIntent = new Intent();
        timeoutIntent.setPackage("com.android.notes");
        timeoutIntent.setAction("com.vivo.action.calendar.ALARM_KLAXON_TIME_OUT_ACTION");
        sendBroadcast(timeoutIntent);
    }

    /**
     * Holds the service weakly so a delayed message does not keep a destroyed service reachable;
     * if the service is already collected, the message is dropped.
     */
    private static class AlarmKlaxonHandler extends Handler {
        private WeakReference<AlarmKlaxon> klaxonRef = null;

        AlarmKlaxonHandler(AlarmKlaxon Klaxon) {
            klaxonRef = new WeakReference<>(Klaxon);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    AlarmKlaxon Klaxon = klaxonRef.get();
                    if (Klaxon == null) {
                        return;
                    }
                    Klaxon.sendTimeOutBroadcast();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Releases any previous player, then builds a new one on the alarm stream, with prepare
     * running synchronously. A null ringtoneUri or an IOException leaves mediaPlayer null and
     * nothing plays, while vibration started earlier continues.
     */
    private void startPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_ALARM).setUsage(
                        AudioAttributes.USAGE_ALARM).build();
        if (ringtoneUri != null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioAttributes(audioAttributes);
                mediaPlayer.setDataSource(this, ringtoneUri);
                mediaPlayer.prepare();
            } catch (IOException ex) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                Logger.e("AlarmKlaxon", "setDataSource error:", ex);
            }
        }

        if (mediaPlayer == null) {
            Logger.e("AlarmKlaxon", "create MediaPlayer null");
            return;
        }
        // Looping keeps the ringtone going until stopAlarm runs or a focus loss or video recording
        // pauses it.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener. The player is released and nulled, so stopAlarm and the focus
        // listener skip it.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("AlarmKlaxon", "setOnErrorListener onError, what:" + what + ",extra:" + extra);
                if (mediaPlayer == null) {
                    Logger.e("AlarmKlaxon", "setOnErrorListener onError, mMediaPlayer null");
                    return true;
                }
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (IllegalStateException ex) {
                    Logger.e("AlarmKlaxon", "fail to recreate player, exception is ", ex);
                }
                return true;
            }
        });
    }

    /**
     * Start alarm
     */
    private void startAlarm() {
        // Cancelling and stopping first lets a repeated start command replace the running
        // ringtone, vibration and timer instead of doubling them; the 170 second window restarts
        // from this call.
        cancelTimeout();
        stopAlarm();
        startVibrate();
        playRingtone();
        scheduleTimeout();
    }

    /**
     * play the ring tone
     */
    private void playRingtone() {
        Logger.d("AlarmKlaxon", "playRingtone");
        // Focus is requested after the player starts, and the video check runs last so it can
        // pause the freshly started player.
        startPlayer();
        requestAudioFocus();
        checkVideoRecord();
    }

    public void stopAlarm() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopVibrate();
    }

    private void scheduleTimeout() {
        handler.sendMessageDelayed(handler.obtainMessage(1000), KLAXON_TIMEOUT);
    }

    private void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * request Audio Focus
     */
    private void requestAudioFocus() {
        Logger.d("AlarmKlaxon", "request Audio Focus current , status:" + audioFocusStatus);
        // AUDIOFOCUS_REQUEST_FAILED and AUDIOFOCUS_NONE are both 0, so a failed request is retried
        // on the next start. A granted result of 1 stops further requests for this service
        // instance.
        if (audioFocusStatus == AudioManager.AUDIOFOCUS_NONE) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioFocusStatus = audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_ALARM,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Logger.d("AlarmKlaxon", "request Audio Focus result , status = " + audioFocusStatus);
        }
    }

    /**
     * check whether need pause ring tone when video recording
     */
    private void checkVideoRecord() {
        Logger.d("AlarmKlaxon", "check video record , view type:" + alertView);
        // Only the float view checks recording. A status of 1 pauses the player, -1 is the value
        // used when the setting is absent, and the camera stop broadcast handled in stopReceiver
        // resumes playback.
        if (Constants.AlertView.FLOAT_VIEW == alertView) {
            int status = Settings.System.getInt(getContentResolver(), "video_record_status", -1);
            Logger.d("AlarmKlaxon", "check video record , video record status:" + status);
            if (status == 1) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Logger.d("AlarmKlaxon", "mAudioFocusListener = focusChange:" + focusChange);
            // Only AUDIOFOCUS_GAIN resumes the player and restarts vibration. Each kind of loss,
            // including the duckable one, pauses the player instead of lowering its volume, and
            // cancels vibration.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Logger.d("AlarmKlaxon", "audioFocus gain");
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    startVibrate();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.d("AlarmKlaxon", "audioFocus lost");
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                    stopVibrate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * start vibrating
     */
    private void startVibrate() {
        // a mode of 0 means no vibration
        int mode = VibrationHelper.getVibrationMode(this,
                AudioManager.STREAM_ALARM);
        if (0 == mode) {
            Logger.i("AlarmKlaxon", "startVibrate = vibrateMode is none");
            return;
        }
        // if vibrating have started then just return
        if (vibrating) {
            return;
        }
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        VibrationHelper.VibrateType type = VibrationHelper.startVibration(this, ringtoneUri,
                vibrator, mode);
        // The returned type decides the flags. Any type other than NORMAL or DYNAMIC counts as not
        // vibrating, so stopVibrate will skip cancelling.
        switch (type) {
            case NORMAL:
                vibrating = true;
                dynamicVibrate = false;
                break;
            case DYNAMIC:
                vibrating = true;
                dynamicVibrate = true;
                break;
            default:
                vibrating = false;
                dynamicVibrate = false;
                break;
        }
    }

    private void stopVibrate() {
        if (!vibrating) {
            return;
        }
        // Dynamic vibration is cancelled through AlarmVibrationController and normal vibration
        // through the system Vibrator. dynamicVibrate keeps its value until startVibrate sets it
        // again.
        if (dynamicVibrate) {
            AlarmVibrationController.cancelVibration(this);
        } else {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        }
        vibrating = false;
    }

    /**
     * Static so any component in the package can end ringing; stopReceiver turns this action into
     * stopSelf, which leads to onDestroy.
     */
    public static void sendFinishBroadcast(Context context) {
        Logger.d("AlarmKlaxon", "stop alarm ...");
        Intent finishIntent = new Intent();
        finishIntent.setPackage("com.android.notes");
        finishIntent.setAction("com.vivo.action.calendar.ALARM_KLAXON_FINISH_ACTION");
        context.sendBroadcast(finishIntent);
    }

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if ("com.vivo.action.calendar.ALARM_KLAXON_FINISH_ACTION".equals(action)) {
                // when receiving finished action, stop the alarm
                AlarmKlaxon.this.stopSelf();
            } else if ("com.vivo.camera.stop.video".equals(action)) {
                // Resumes a paused player when the camera reports that video stopped; a null
                // player, as after a load failure, is left alone.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }
    };

}
