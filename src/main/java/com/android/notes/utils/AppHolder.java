package com.android.notes.utils;

/**
 * The application context under this name (see {@link AppContextHolder}), with the log tag its
 * callers share.
 */
public class AppHolder extends AppContextHolder {
    public static final String TAG = "AppHolder";
}
