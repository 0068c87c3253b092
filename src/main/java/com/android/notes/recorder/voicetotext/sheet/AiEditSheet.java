package com.android.notes.recorder.voicetotext.sheet;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The sheet that edits the AI summary of a record: whether the user edited it since the editor last reported it.
 */
public final class AiEditSheet {
    public static final AtomicBoolean edited = new AtomicBoolean(false);

    private AiEditSheet() {
    }
}
