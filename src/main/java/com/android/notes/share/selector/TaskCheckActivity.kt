/*
 * Finishes this transparent activity when the freeform window it was in closes while it is
 * stopped. A lifecycle observer tracks whether the activity is started and records the freeform
 * state on start. It also records that state on configuration changes while started. On stop it
 * schedules a check that finishes the activity when freeform was active but no longer is, or
 * removes the whole task when the application's activityCount is 1 or less. Nothing is recorded or
 * scheduled when isFreeformCheckEnabled is false.
 */
package com.android.notes.share.selector

import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.android.notes.NotesBaseApplication
import com.android.notes.utils.DelayedRunner
import com.android.notes.utils.LogUtils2
import com.android.notes.utils.ScreenUtils

abstract class TaskCheckActivity : BaseTransparentWindowActivity() {
    // whether the activity is currently started.
    private var started: Boolean = false

    // boolean flag indicate current activity is in freeform before stopped.
    private var freeformActive: Boolean = false

    /**
     * When false, freeformActive stays false, so finishIfFreeformClosed could never finish the
     * activity.
     */
    protected abstract val isFreeformCheckEnabled: Boolean

    private val logTag = "TaskCheckActivity"

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recording only while started keeps the value from before onStop for the delayed check to
        // compare against.
        if (isFreeformCheckEnabled && started) {
            freeformActive = ScreenUtils.isFreeform(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    started = true
                    if (isFreeformCheckEnabled) {
                        freeformActive = ScreenUtils.isFreeform(this)
                    }
                }
                Lifecycle.Event.ON_STOP -> {
                    started = false
                    if (isFreeformCheckEnabled) {
                        // The check runs about 10 ms later through DelayedRunner rather than
                        // inside onStop.
                        DelayedRunner.postDelayed({
                            finishIfFreeformClosed()
                        }, 10)
                    }
                }
                else -> {}
            }
        })
    }

    private fun finishIfFreeformClosed() {
        // Example: the activity was in freeform when last recorded, is still stopped, and
        // isFreeform now returns false, so it finishes; if it was restarted in the meantime,
        // started is true and nothing happens.
        if (!started && !isFinishing && freeformActive && !ScreenUtils.isFreeform(this)) {
            LogUtils2.info(logTag, "onStop: freeform closed...")
            if (NotesBaseApplication.getInstance().activityCount > 1) {
                finish()
            } else {
                // only one activity has been started.
                // just remove current task.
                finishAndRemoveTask()
            }
        }
    }
}
