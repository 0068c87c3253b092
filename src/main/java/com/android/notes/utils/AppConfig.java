package com.android.notes.utils;

/**
 * Build configuration: whether this build keeps attachments out of shared storage. Off in the
 * ordinary build.
 */
public class AppConfig {
    public static volatile boolean enabled;
}
