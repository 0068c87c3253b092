/*
 * Serializable holder for a single widget id, read back by getExhibitionWidgetId.
 */
package com.android.notes.notetype;

import java.io.Serializable;

public class WidgetExhibitionBean implements Serializable {

    private int mWidgetId;

    public WidgetExhibitionBean(int widgetId) {
        mWidgetId = widgetId;
    }

    public int getExhibitionWidgetId() {
        return mWidgetId;
    }
}
