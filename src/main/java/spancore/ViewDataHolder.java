package spancore;

import com.android.notes.templet.viewdata.BaseSpanViewData;

/**
 * A span that shows view data (the data of its card), which can be put behind it again.
 */
public interface ViewDataHolder {
    BaseSpanViewData getViewData();

    void setViewData(BaseSpanViewData viewData);
}
