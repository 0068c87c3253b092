package com.android.notes.templet.span;

import com.android.notes.templet.viewdata.BaseSpanViewData;

/**
 * A span laid out from a template: its template type and the data it shows.
 */
public interface TemplateSpan {

    int getTemplateType();

    BaseSpanViewData getViewData();
}
