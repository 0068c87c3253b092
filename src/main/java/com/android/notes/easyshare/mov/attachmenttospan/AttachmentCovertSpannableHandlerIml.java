/*
 * The contract every attachment converter follows. attachmentToSpannable checks the file type,
 * calls modifyAttachmentName and then moveFile, and returns the span, or null for a file it does
 * not accept. insertAttachmentToDB reads the generated name, so callers invoke it after the
 * conversion.
 */
package com.android.notes.easyshare.mov.attachmenttospan;

import android.text.style.ReplacementSpan;

import com.android.notes.easyshare.mov.applebean.ResourcesBean;

public interface AttachmentCovertSpannableHandlerIml {
    /**
     * Returns null when the file's type is not accepted for this handler.
     */
    ReplacementSpan attachmentToSpannable(ResourcesBean attachmentBaseBean);
    void insertAttachmentToDB(ResourcesBean attachmentBaseBean);
    void modifyAttachmentName(ResourcesBean attachmentBaseBean);
    void moveFile(ResourcesBean attachmentBaseBean);
}
