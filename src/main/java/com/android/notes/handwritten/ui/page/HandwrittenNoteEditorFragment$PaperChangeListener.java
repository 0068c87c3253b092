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
    public void onPaperStyleChange(int i, int i2, int i3, boolean z) {
        LogUtils2.a("HandwrittenNoteEditorFragment", "onPaperStyleChange type = " + i + ", distance = " + i2 + ", color = " + i3 + ", isUnbounded =  " + z);
        this.fragment.paperStyleView.setVisible(8);
        NoteSettings.b0(2);
        this.fragment.onPaperChange(i, i2, i3, z);
        StatisticsUtils.reportEvent("040|102|28|102", true);
        this.fragment.applyDrawingStyle(i, i2, i3, this.fragment.getCurrentPagePosition(), false);
    }

    @Override // s7.PaperStyleListener
    public void onPaperBgChange(int i, int i2, int i3) {
        LogUtils2.a("HandwrittenNoteEditorFragment", "onPaperBgChange type = " + i + ", distance = " + i2 + ", color = " + i3);
        this.fragment.paperStyleView.setVisible(8);
        this.fragment.applyDrawingStyle(i, i2, i3, this.fragment.getCurrentPagePosition(), false);
    }
}
