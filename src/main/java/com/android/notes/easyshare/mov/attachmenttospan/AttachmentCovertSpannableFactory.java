/*
 * Selects a converter from an attachment type code: 1 and 2 give the image handler, 3 audio, 4
 * record and 5 video. Any other code returns null, which the caller has to check. Each call
 * returns a new handler instance.
 */
package com.android.notes.easyshare.mov.attachmenttospan;

public class AttachmentCovertSpannableFactory {
    public AttachmentCovertSpannableHandlerIml getCovertSpannableHandler(int type){
        switch (type){
            case 1:
            case 2:
                return new AttachmentCovertImageSpannable();
            case 3:
                return new AttachmentCovertAudioSpannable();
            case 4:
                return new AttachmentCovertRecordSpannable();
            case 5:
                return new AttachmentCovertVideoSpannable();
            default:
                return null;
        }
    }
}
