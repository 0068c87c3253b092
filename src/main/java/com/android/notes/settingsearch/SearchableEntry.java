package com.android.notes.settingsearch;

import android.content.Context;
import android.provider.SearchIndexableData;

/**
 * Search-index record that adds titles, on/off summaries, keywords, entries and a breadcrumb
 * screen title to the platform's SearchIndexableData; queryRawData copies these into cursor
 * columns.
 */
public class SearchableEntry extends SearchIndexableData {

    public String title;

    public String summaryOn;

    public String summaryOff;

    public String keywords;

    public String entries;

    /**
     * 显示全路径的标题，层级之间以 " > " 分隔
     */
    public String screenTitle;

    public SearchableEntry(Context context) {
        super(context);
    }
}
