package com.android.notes.utils;

/**
 * Set while the to-do list has started another app's screen and waits for it to come back.
 */
public class ExternalLaunchState {
    public static volatile boolean launching;
}
