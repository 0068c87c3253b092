package com.android.notes.templet;

import com.android.notes.span.attachment.AttachmentFileChecker;

/**
 * Sizes of the cards laid out in the editor.
 */
public class TempletSizeHelper {

    /** The width a card is fitted into: the editor's content width. */
    public static int getContainerWidth() {
        return AttachmentFileChecker.getAttachWidth(false);
    }
}
