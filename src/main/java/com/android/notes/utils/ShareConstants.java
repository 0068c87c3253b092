package com.android.notes.utils;

/**
 * Packages the share selector treats apart: the sound recorder (its recordings come with their
 * transcripts) and the app itself, whose shared files sit in its own cache, which is therefore
 * kept.
 */
public final class ShareConstants {
    public static final String SOUND_RECORDER_PACKAGE = "com.android.soundrecorder";
    public static final String CLEAR_CACHE_PACKAGE = "com.android.notes";

    private ShareConstants() {
    }
}
