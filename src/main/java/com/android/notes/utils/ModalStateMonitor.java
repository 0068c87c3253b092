package com.android.notes.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches whether the app lays out in its large-screen mode (a tablet, or a foldable whose window
 * is at least 600dp wide). Screens read the state, and their listeners hear each change when the
 * state is read again after a configuration change.
 */
public class ModalStateMonitor {

    public interface OnStateChangeListener {
        void onStateChanged(boolean active);
    }

    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private boolean active;

    public ModalStateMonitor() {
        active = readState();
    }

    private static boolean readState() {
        if (!DeviceUtils3.isPad() && !DeviceUtils3.isFoldable()) {
            return false;
        }
        Context context = ApplicationUtils.getApplication();
        return context != null && context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    public boolean getState() {
        return active;
    }

    public boolean isActive() {
        return active;
    }

    /** Replaces the listeners with this one. */
    public void setListener(OnStateChangeListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        setListener(listener);
    }

    public void addListener(OnStateChangeListener listener) {
        addListener(listener, false);
    }

    /** Adds a listener; with notifyNow it hears the current state at once. */
    public void addListener(OnStateChangeListener listener, boolean notifyNow) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        if (notifyNow) {
            listener.onStateChanged(active);
        }
    }

    /** Reads the state again; the listeners hear it when it changed. */
    public void refresh() {
        boolean now = readState();
        if (now != active) {
            active = now;
            for (OnStateChangeListener listener : new ArrayList<>(listeners)) {
                listener.onStateChanged(now);
            }
        }
    }

    public void update() {
        refresh();
    }

    public void onConfigChanged() {
        refresh();
    }
}
