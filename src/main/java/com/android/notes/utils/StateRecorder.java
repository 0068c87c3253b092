package com.android.notes.utils;

/**
 * Keeps a screen's state across a configuration change.
 */
public class StateRecorder {
}
