/*
 * Applies choices made in the paper style view to the editor. Both callbacks log their arguments,
 * hide the view with setVisible(8), and then apply the drawing style to the current page position
 * with false as the last argument.
 */
package com.android.notes.handwritten.ui.page;

import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;

import s7.PaperStyleListener;

class HandwrittenNoteEditorFragment$PaperChangeListener implements PaperStyleListener {
    final HandwrittenNoteEditorFragment fragment;

    HandwrittenNoteEditorFragment$PaperChangeListener(HandwrittenNoteEditorFragment handwrittenNoteEditorFragment) {
        this.fragment = handwrittenNoteEditorFragment;
    }

    @Override // s7.PaperStyleListener
    public void onPaperStyleChange(int type, int distance, int color, boolean isUnbounded) {
        LogUtils2.a("HandwrittenNoteEditorFragment", "onPaperStyleChange type = " + type + ", distance = " + distance + ", color = " + color + ", isUnbounded =  " + isUnbounded);
        this.fragment.paperStyleView.setVisible(8);
        // A full style change also stores guide state 2, passes the values to onPaperChange and
        // reports a statistics event, all before the style is applied.
        NoteSettings.setPaperStyleGuideState(2);
        this.fragment.onPaperChange(type, distance, color, isUnbounded);
        StatisticsUtils.reportEvent("040|102|28|102", true);
        this.fragment.applyDrawingStyle(type, distance, color, this.fragment.getCurrentPagePosition(), false);
    }

    @Override // s7.PaperStyleListener
    public void onPaperBgChange(int type, int distance, int color) {
        LogUtils2.a("HandwrittenNoteEditorFragment", "onPaperBgChange type = " + type + ", distance = " + distance + ", color = " + color);
        this.fragment.paperStyleView.setVisible(8);
        // The background path skips those three steps and goes straight from hiding the view to
        // applying the style.
        this.fragment.applyDrawingStyle(type, distance, color, this.fragment.getCurrentPagePosition(), false);
    }
}
