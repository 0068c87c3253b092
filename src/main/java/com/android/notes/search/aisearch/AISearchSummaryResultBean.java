/*
 * Holds a parsed AI search summary response: top-level status fields plus a nested result carrying
 * the summary text and its sources. step and message default to "", and code and modelType default
 * to 0.
 */
package com.android.notes.search.aisearch;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class AISearchSummaryResultBean {
    public String searchPath;
    public String step = "";
    public String requestId;
    public boolean hasNext;
    public ResultBean result;
    public String auditStatus;
    public String message = "";
    public int code = 0;
    public int modelType = 0;

    public static class ResultBean {
        public String requestId;
        public int taskCode;
        public String summary;
        public String streamStatus;
        public String query;
        public ArrayList<SourceBean> sourceList;
    }

    /**
     * Groups result ids under one vertical. toString gives "v1 count = 2" for verticalId "v1" with
     * two ids.
     */
    public static class SourceBean {
        String verticalId;

        @NonNull
        @Override
        public String toString() {
            return verticalId + " count = " + idList.size();
        }

        ArrayList<String> idList;
    }

    /**
     * Returns "" when there is no result or its summary is null or empty, so callers never get
     * null.
     */
    public String getResultSummer() {
        if (result == null) {
            return "";
        }
        if (TextUtils.isEmpty(result.summary)) {
            return "";
        }
        return result.summary;
    }
}
