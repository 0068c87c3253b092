package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.SelectItem;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import handwritingstore.HandwrittenNoteStore;

/**
 * The state of the page picker of a handwritten note: the note, one item per page (its data is the
 * page's thumbnail, as NoteSaver keeps it), how many pages are selected and whether all
 * are. Loads run off the main thread and post their results; the all-selected value is posted
 * before the items and the count, which read it.
 */
public class SelectionViewModel extends ViewModel {
    private static final String TAG = "SelectionViewModel";

    private final MutableLiveData<HandwrittenNote> note = new MutableLiveData<>();
    private final MutableLiveData<List<SelectItem>> selectItems = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedCount = new MutableLiveData<>();
    private final MutableLiveData<Boolean> allSelected = new MutableLiveData<>();
    private int paperWidth;
    private int paperHeight;

    public MutableLiveData<HandwrittenNote> getNote() {
        return note;
    }

    public MutableLiveData<List<SelectItem>> getSelectItems() {
        return selectItems;
    }

    public MutableLiveData<Integer> getSelectedCount() {
        return selectedCount;
    }

    public MutableLiveData<Boolean> getAllSelected() {
        return allSelected;
    }

    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }

    public void setPaperHeight(int paperHeight) {
        this.paperHeight = paperHeight;
    }

    /**
     * Reads the note record of the guid; a note that cannot be read posts nothing.
     */
    public void loadNote(String guid) {
        HandwrittenNote handwrittenNote = readNote(guid);
        if (handwrittenNote != null) {
            note.postValue(handwrittenNote);
        }
    }

    /**
     * Posts one page item per page of the note, each selected or not as given.
     */
    public void loadPages(String guid, boolean selected) {
        List<String> paths = new ArrayList<>();
        HandwrittenNote handwrittenNote = readNote(guid);
        if (handwrittenNote != null) {
            for (String pageGuid : handwrittenNote.getPages()) {
                paths.add(NoteSaver.getThumbnailPath(guid, pageGuid));
            }
        }
        post(toItems(paths, selected));
    }

    /**
     * Takes the given pages (page image paths) as the items, each selected or not as given.
     */
    public void initSelectItems(List pages, boolean selected) {
        List<SelectItem> items = toItems(pages, selected);
        allSelected.setValue(countSelected(items) == items.size() && !items.isEmpty());
        selectItems.setValue(items);
        selectedCount.setValue(countSelected(items));
    }

    public void toggleSelectAll() {
        setAllSelected(!Boolean.TRUE.equals(allSelected.getValue()));
    }

    public void setAllSelected(boolean selected) {
        List<SelectItem> items = selectItems.getValue();
        if (items == null) {
            return;
        }
        for (SelectItem item : items) {
            if (item.getType() == 0) {
                item.setSelected(selected);
            }
        }
        update(items);
    }

    public void setItemSelected(int position, boolean selected) {
        List<SelectItem> items = selectItems.getValue();
        if (items == null || position < 0 || position >= items.size() || items.get(position).getType() != 0) {
            return;
        }
        items.get(position).setSelected(selected);
        update(items);
    }

    private void update(List<SelectItem> items) {
        int count = countSelected(items);
        allSelected.setValue(count == pageCount(items) && count > 0);
        selectItems.setValue(items);
        selectedCount.setValue(count);
    }

    private void post(List<SelectItem> items) {
        allSelected.postValue(countSelected(items) == items.size() && !items.isEmpty());
        selectItems.postValue(items);
        selectedCount.postValue(countSelected(items));
    }

    private static List<SelectItem> toItems(List pages, boolean selected) {
        List<SelectItem> items = new ArrayList<>();
        if (pages != null) {
            for (Object page : pages) {
                items.add(new SelectItem(page, selected));
            }
        }
        return items;
    }

    private static int pageCount(List<SelectItem> items) {
        int count = 0;
        for (SelectItem item : items) {
            if (item.getType() == 0) {
                count++;
            }
        }
        return count;
    }

    private static int countSelected(List<SelectItem> items) {
        int count = 0;
        for (SelectItem item : items) {
            if (item.getType() == 0 && item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    private static HandwrittenNote readNote(String guid) {
        if (guid == null) {
            return null;
        }
        try {
            return (HandwrittenNote) new HandwrittenNoteStore(guid).read();
        } catch (Exception e) {
            LogUtils2.error(TAG, "read note " + guid + " failed: " + e);
            return null;
        }
    }
}
