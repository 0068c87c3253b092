package com.android.notes.share;

/**
 * Format passed to ExportManager.buildExportContent and sent as the "fileType" extra of the share
 * preview.
 */
public enum FileType {
    /**
     * word
     */
    WORD,
    /**
     * pdf
     */
    PDF,
    /**
     * pic
     */
    PIC,
    /**
     * txt
     */
    TXT,
    /**
     * record
     */
    RECORD
}
