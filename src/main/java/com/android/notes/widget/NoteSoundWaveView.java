/*
 * Inflates a layout with a sound waveform and a pause icon and shows one of them at a time. Both
 * public methods post the swap through View.post, which runs it on the UI thread. Each swap asks
 * the parent to lay out again.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.notes.common.R;
import com.torviria.widget.soundwave.nonrealtime.VSoundWaveView;

public class NoteSoundWaveView extends FrameLayout {

    private VSoundWaveView waveView;
    private NotesSymbolImageView pauseView;

    public NoteSoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NoteSoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_note_sound_wave, this, true);
        waveView = view.findViewById(R.id.vsoundwave);
        pauseView = view.findViewById(R.id.pause);
    }

    private void showPauseIcon() {
        // INVISIBLE rather than GONE keeps the hidden child's space, so the two views can swap
        // without this view's own size changing.
        waveView.setVisibility(INVISIBLE);
        pauseView.setVisibility(VISIBLE);
        // A layout is requested only when a parent exists; the cast expects the parent to be a
        // View.
        if (getParent() != null) {
            ((View) getParent()).requestLayout();
        }
    }

    private void showWaveform() {
        waveView.setVisibility(VISIBLE);
        pauseView.setVisibility(INVISIBLE);
        if (getParent() != null) {
            ((View) getParent()).requestLayout();
        }
    }

    public void postShowPause() {
        post(() -> showPauseIcon());
    }

    public void postShowWaveform() {
        post(() -> showWaveform());
    }
}
