package com.android.notes.templet.span;

import com.android.notes.templet.viewdata.BaseSpanViewData;

import spanapi.DividerStyleable;

/**
 * A span laid out from a template: its template type and the data it shows.
 */
public interface TemplateSpan extends DividerStyleable {

    int getTemplateType();

    BaseSpanViewData getViewData();
}
