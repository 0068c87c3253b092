package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.PageItem;

import java.util.ArrayList;
import java.util.List;

import notestore.ThumbnailManager;

/**
 * Loads a handwritten note's pages for its preview list, a slice at a time: each page is an item of
 * type 0 whose data is the path of the page's thumbnail.
 */
public class BaseResponse extends ViewModel {
    private final PageEvents<List<PageItem>> pageData = new PageEvents<>();

    public LiveData<List<PageItem>> getPageData() {
        return pageData;
    }

    /** Loads up to count pages from offset on; the result goes to getPageData(). */
    public void requestPageData(String noteGuid, int offset, int count) {
        List<PageItem> items = new ArrayList<>();
        HandwrittenNote note = ThumbnailManager.getInstance().getNote(noteGuid);
        if (note != null) {
            List<String> pages = note.getPages();
            long end = Math.min((long) pages.size(), (long) offset + count);
            for (int i = Math.max(0, offset); i < end; i++) {
                PageItem item = new PageItem();
                item.setType(0);
                item.setData(NoteSaver.getThumbnailPath(noteGuid, pages.get(i)));
                items.add(item);
            }
        }
        pageData.setValue(items);
    }
}
