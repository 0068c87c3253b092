package historyview;

import com.android.notes.db.data.HistoryNoteEntity;

import java.util.List;

/**
 * The history screen as its presenter sees it. The presenter may call from a background thread.
 */
public interface HistoryVersionView {

    void onHistoryLoading();

    void onHistoryLoaded(List historyNoteList);

    void onHistoryUpdated(List historyNoteList);

    void onHistoryEmpty();

    void onHistoryItemClick(HistoryNoteEntity historyNote, int position);
}
