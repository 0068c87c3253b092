package docmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import docsort.SortPreferences;

/**
 * The documents tab's state, shared by the tab and its pages: the current page (category, the
 * index into the file sorts), the sort order, the document count and search requests.
 */
public class DocumentsViewModel extends AndroidViewModel {
    private final MutableLiveData<Integer> currentTab = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> sortOrder;
    private final MutableLiveData<Integer> fileCount = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> searchEvent = new MutableLiveData<>();

    public DocumentsViewModel(@NonNull Application application) {
        super(application);
        sortOrder = new MutableLiveData<>(SortPreferences.getSortOrder(application));
    }

    public MutableLiveData<Integer> getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int tab) {
        currentTab.setValue(tab);
    }

    /** The category of the current page, which the pages compare with their own. */
    public int getCurrentType() {
        Integer tab = currentTab.getValue();
        return tab == null ? 0 : tab;
    }

    public MutableLiveData<Integer> getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int order) {
        sortOrder.setValue(order);
    }

    public MutableLiveData<Integer> getFileCount() {
        return fileCount;
    }

    public MutableLiveData<Integer> getSearchEvent() {
        return searchEvent;
    }

    /** The picture-arrange entry shows only while there is a document to arrange into. */
    public boolean shouldShowArrangeEntry() {
        Integer count = fileCount.getValue();
        return count != null && count > 0;
    }
}
