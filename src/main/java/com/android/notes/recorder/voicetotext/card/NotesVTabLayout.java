/*
 * Subclass of VTabLayout that passes both constructors to the superclass and adds no behavior of
 * its own.
 */
package com.android.notes.recorder.voicetotext.card;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.tabs.VTabLayout;

public class NotesVTabLayout extends VTabLayout {
    public NotesVTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotesVTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides U0 only to call the superclass version with the same flag.
     */
    @Override
    public void U0(boolean enabled) {
        super.U0(enabled);
    }
}
