package com.android.notes.widget;

import android.content.Context;

import com.vivo.widget.hover.base.HoverEventHelper;

/**
 * The hover helper of the second-level pages (cloud, search, documents, handwritten).
 */
public class CloudSecondPageHoverHelper extends HoverEventHelper {
    public CloudSecondPageHoverHelper(Context context) {
        super(context);
    }
}
