package com.android.notes.paintingkit.report;

import android.view.View;

import com.android.notes.paintingkit.utils.PenTypeUtils;
import com.android.notes.utils.StatisticsUtils;

/**
 * Reports what is used in the painting kit's toolbar.
 */
public class ToolbarReportManager {
    private static final ToolbarReportManager INSTANCE = new ToolbarReportManager();

    private ToolbarReportManager() {
    }

    public static ToolbarReportManager getInstance() {
        return INSTANCE;
    }

    /** A click on a toolbar button; tool names the button (a tool type or an action). */
    public void reportClick(View view, int tool, int pageType) {
        StatisticsUtils.reportEvent("040|119|1|10", true,
                "type", PenTypeUtils.getReportName(tool), "page_type", String.valueOf(pageType));
    }
}
