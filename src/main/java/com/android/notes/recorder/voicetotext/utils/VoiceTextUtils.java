package com.android.notes.recorder.voicetotext.utils;

import android.text.Editable;

/**
 * Whether an editor's text holds AI content the user has not kept yet: a creation being written
 * or a result. Both come only from the AI writing panels, which this build leaves out (see the
 * README), so no editor text holds them.
 */
public class VoiceTextUtils {

    public static boolean isAiCreation(Editable text) {
        return false;
    }

    public static boolean hasAiResult(Editable text) {
        return false;
    }
}
