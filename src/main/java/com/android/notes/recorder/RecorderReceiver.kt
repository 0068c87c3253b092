/*
 * Turns broadcasts into calls on the AudioRecorder2 singleton and on the fragment it was built
 * for. Status extras are handled before the action: a recording flag or error code is forwarded,
 * and nothing else runs. Otherwise the action picks the step. Headset unplug, noisy audio and
 * Bluetooth disconnect all reset the recorder and pause playback, while locale and font-size
 * changes only ask the fragment to update. The fragment is held weakly, so fragment calls are
 * skipped once it is gone.
 */
package com.android.notes.recorder

import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

import com.android.notes.NotesBaseFragment
import com.android.notes.utils.NoteLog
import com.android.notes.utils.StaticUtils

import java.lang.ref.WeakReference

class RecorderReceiver(fragment: NotesBaseFragment) : BroadcastReceiver() {
    companion object {
        private const val TAG = "RecorderReceiver"
    }

    /**
     * Weak so that a registered receiver does not keep a destroyed fragment in memory; every use
     * goes through get() and may get null.
     */
    private val fragmentRef: WeakReference<NotesBaseFragment> = WeakReference(fragment)

    private fun refreshFragment() {
        fragmentRef.get()?.refreshVoiceButtonState()
    }

    private fun notifyFragment() {
        fragmentRef.get()?.onRecordStopped()
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        // Checked before the action: an intent with is_recording is never dispatched by its
        // action, even if it also has error_code.
        if (intent.hasExtra("is_recording")) {
            val isRecording = intent.getBooleanExtra("is_recording", false)
            AudioRecorder2.getInstance().onRecordingState(isRecording)
            return
        } else if (intent.hasExtra("error_code")) {
            val errorCode = intent.getIntExtra("error_code", 0)
            AudioRecorder2.getInstance().onErrorCode(errorCode)
            return
        } else if (action == null) {
            return
        }

        when (action) {
            AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                NoteLog.d(TAG, "onReceive, headset has been unplugged.")
                AudioRecorder2.getInstance().resetRecorderState()
                AudioRecorder2.getInstance().pausePlayRecord()
            }
            "android.intent.action.HEADSET_PLUG" -> {
                NoteLog.d(TAG, "onReceive, action=$action")
                // A missing state extra gives -1, which matches neither branch.
                when (intent.getIntExtra("state", -1)) {
                    // the sticky last state, redelivered on each registration, is no unplug
                    0 -> if (!isInitialStickyBroadcast) {
                        NoteLog.d(TAG, "onReceive, Headphone unplugged")
                        AudioRecorder2.getInstance().resetRecorderState()
                        AudioRecorder2.getInstance().pausePlayRecord()
                    }
                    1 -> NoteLog.d(TAG, "onReceive, Headphone plugged")
                }
            }
            "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED" -> {
                // The default 0 equals BluetoothProfile.STATE_DISCONNECTED, so an intent without
                // EXTRA_STATE is handled as a disconnect and pauses playback.
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0)
                NoteLog.d(TAG, "onReceive, state=$state")
                when (state) {
                    BluetoothProfile.STATE_CONNECTED -> NoteLog.d(TAG, "onReceive, Bluetooth Headphone plugged")
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        NoteLog.d(TAG, "onReceive, Bluetooth Headphone unplugged")
                        AudioRecorder2.getInstance().resetRecorderState()
                        AudioRecorder2.getInstance().pausePlayRecord()
                    }
                }
            }
            "com.android.notes.record.startrecord" -> {
                AudioRecorder2.getInstance().startRecord()
            }
            "com.android.notes.record.pauserecord" -> {
                AudioRecorder2.getInstance().pauseRecord()
            }
            "com.android.notes.record.startplayrecord" -> {
                AudioRecorder2.getInstance().startPlayRecord()
            }
            "com.android.notes.record.pauseplayrecord" -> {
                AudioRecorder2.getInstance().pausePlayRecord()
            }
            "com.android.notes.record.stopplayrecord" -> {
                NoteLog.d(TAG, "onReceive,RECORDER_SERVICE_BROADCAST_STOP_PLAY")
                AudioRecorder2.getInstance().stopPlayRecord()
                AudioRecorder2.getInstance().resetRecorderState()
                // The stop is reported to the fragment before it refreshes its voice button. Then
                // its activity's task is brought to the front if the fragment still has an
                // activity.
                notifyFragment()
                refreshFragment()
                fragmentRef.get()?.activity?.let { activity ->
                    StaticUtils.moveTaskToFront2(activity)
                }
            }
            Intent.ACTION_LOCALE_CHANGED -> {
                NoteLog.d(TAG, "onReceive, ACTION_LOCALE_CHANGED")
                notifyFragment()
                refreshFragment()
            }
            "com.android.settings.font_size_changed" -> {
                NoteLog.d(TAG, "onReceive, font_size_changed")
                notifyFragment()
                refreshFragment()
            }
        }
    }
}
