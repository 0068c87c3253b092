package com.android.notes.widget;

import android.content.Context;

import com.vivo.widget.hover.base.HoverEventHelper;

/**
 * The hover helper of the home screen (notes, to-do and folder lists).
 */
public class NotesHoverEventHelper extends HoverEventHelper {
    public NotesHoverEventHelper(Context context) {
        super(context);
    }
}
