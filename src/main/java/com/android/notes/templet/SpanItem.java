package com.android.notes.templet;

import android.graphics.Rect;

import com.android.notes.templet.viewdata.BaseSpanViewData;

/**
 * A span drawn as a card or picture in the editor (a template item, a video): the data it shows
 * and where in the text's coordinates it was last drawn.
 */
public interface SpanItem {

    BaseSpanViewData getViewData();

    /** Where the item was last drawn, in the text's coordinates. */
    Rect getRect();
}
