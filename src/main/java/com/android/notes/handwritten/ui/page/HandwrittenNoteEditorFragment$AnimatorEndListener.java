package com.android.notes.handwritten.ui.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animation listener that notifies the fragment when an animation ends or is cancelled.
 */
class HandwrittenNoteEditorFragment$AnimatorEndListener extends AnimatorListenerAdapter {
    final HandwrittenNoteEditorFragment fragment;

    HandwrittenNoteEditorFragment$AnimatorEndListener(HandwrittenNoteEditorFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Cancel and end both report the same change, so the fragment is notified whether the
     * animation finishes or is interrupted.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        fragment.notifyUnboundedChanged(true);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.notifyUnboundedChanged(true);
    }
}
