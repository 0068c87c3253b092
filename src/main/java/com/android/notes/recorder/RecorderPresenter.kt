/*
 * Ties broadcast listening and recorder callbacks to the resume and pause events of the lifecycle
 * owner it observes. On resume, a fragment owner gets a fresh RecorderReceiver registered on the
 * application context for recorder commands and for audio-route, locale and font-size changes. An
 * owner implementing AudioRecorder2.RecorderCallback is also registered with the recorder
 * singleton. On pause both are undone, so resume and pause are expected to alternate.
 */
package com.android.notes.recorder

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.android.notes.NotesApplication
import com.android.notes.NotesBaseFragment
import com.android.notes.utils.NoteLog

class RecorderPresenter : LifecycleObserver {
    companion object {
        private const val TAG = "RecorderPresenter"
    }

    private val mContext: Context = NotesApplication.getInstance()
    private lateinit var mRecorderReceiver: RecorderReceiver

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
        logLifecycleState(owner)

        if (owner is NotesBaseFragment) {
            // A new receiver is made on each resume; it must be assigned before registerReceiver,
            // which reads the field.
            mRecorderReceiver = RecorderReceiver(owner)
            registerReceiver()
        }

        if (owner is AudioRecorder2.RecorderCallback) {
            AudioRecorder2.getInstance().registerCallback(owner);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(owner: LifecycleOwner) {
        logLifecycleState(owner)

        unregisterReceiver()
        // Runs for every owner, whether it registered a callback or not; unregisterCallback takes
        // no owner argument.
        AudioRecorder2.getInstance().unregisterCallback();
    }

    private fun logLifecycleState(owner: LifecycleOwner) {
        val lifecycle = owner.lifecycle
        NoteLog.d(TAG, lifecycle.currentState.toString())
    }

    private fun registerReceiver() {
        NoteLog.d(TAG, "<registerReceiver>")
        // One filter carries both the app's own recorder actions and the system audio, locale and
        // font events.
        val intentFilter = IntentFilter().apply {
            addAction("com.android.soundrecorder.broadcast")
            addAction("com.android.notes.record.stopplayrecord")
            addAction("com.android.notes.record.pauseplayrecord")
            addAction("com.android.notes.record.startplayrecord")
            addAction("com.android.notes.record.pauserecord")
            addAction("com.android.notes.record.startrecord")
        }

        intentFilter.apply {
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            addAction("android.intent.action.HEADSET_PLUG")
            addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
            addAction(Intent.ACTION_LOCALE_CHANGED)
            addAction("com.android.settings.font_size_changed")
        }

        // Registered on the application context rather than the fragment's, so unregistering must
        // go through the same context.
        mContext.registerReceiver(mRecorderReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        NoteLog.d(TAG, "<unregisterReceiver>")
        // only a NotesBaseFragment owner registered one on resume
        if (::mRecorderReceiver.isInitialized) {
            mContext.unregisterReceiver(mRecorderReceiver)
        }
    }
}
