/*
 * Keeps the process-wide report entry as one shared instance. Events reach VivoTracker only after
 * init has stored a context and initialize has then been called. The order matters: initialize
 * reads the stored context, so calling it before init leaves every event method dropping its
 * event.
 */
package com.vivo.analytics;

import android.content.Context;

import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;

/**
 * Entry of the data-report SDK. Events reach VivoTracker, which records them locally, once
 * init has been given a context.
 */
public final class VivoDataReport {
    private static final VivoDataReport INSTANCE = new VivoDataReport();

    private Context mContext;
    private boolean mInitialized;
    private int mIdentifiers;
    private String mUserTag;

    private VivoDataReport() {
    }

    public static VivoDataReport getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Stores the application context rather than the caller's, so the caller's own context is
        // not held. A null argument clears the stored context.
        mContext = context == null ? null : context.getApplicationContext();
    }

    public void initialize() {
        // Recomputed on each call, so init(null) followed by initialize shuts the gate again.
        mInitialized = mContext != null;
    }

    /** Bit set of the identifiers the events may carry. */
    public void setIdentifiers(int identifiers) {
        mIdentifiers = identifiers;
    }

    public void setUserTag(String userTag) {
        mUserTag = userTag;
    }

    public void onSingleDelayEvent(SingleEvent event) {
        if (mInitialized) {
            VivoTracker.onDelayEvent(event);
        }
    }

    public void onSingleImmediateEvent(SingleEvent event) {
        if (mInitialized) {
            VivoTracker.onImmediateEvent(event);
        }
    }

    public void onTraceDelayEvent(TraceEvent event) {
        if (mInitialized) {
            VivoTracker.onDelayEvent(event);
        }
    }

    public void onTraceImediateEvent(TraceEvent event) {
        if (mInitialized) {
            VivoTracker.onImmediateEvent(event);
        }
    }
}
