package com.android.notes.share;

/**
 * The format picked in the share (or export) chooser.
 */
public interface ExportCallback {
    void shareAsImage();

    void shareAsText();

    void shareAsWord();

    void shareAsRecord();
}
