package com.android.notes.recorder;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import association.AssociatedSpan;

/**
 * The base of a span that links note text to moments of recordings. It leaves the text's look
 * alone and carries the link as association info: records separated by RECORD_SEPARATOR, each a
 * record name, its type and its values separated by FIELD_SEPARATOR.
 */
public class BarAnchorHelper extends CharacterStyle implements AssociatedSpan {
    public static final String FIELD_SEPARATOR = ",";
    public static final String RECORD_SEPARATOR = ";";

    protected String associationInfo;

    public BarAnchorHelper() {
    }

    public BarAnchorHelper(String associationInfo) {
        this.associationInfo = associationInfo;
    }

    @Override
    public String getRecordAssociationInfo() {
        return associationInfo;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
