package viewmodel;

import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NoteData;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.sidebar.NotesFolderEntity;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NoteEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's notes: the folder shown and the note cards in it (all notes when no folder is
 * chosen), loaded off the main thread as the notes list loads them and handed on as live data.
 */
public class HomeViewModel extends ViewModel {
    private static final String TAG = "HomeViewModel";

    private final MutableLiveData<List<NotesCardBean>> notesCardList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<NotesFolderEntity> currentFolder = new MutableLiveData<>();
    /** -1: all notes. */
    private long currentFolderId = -1L;
    /** The page of the home screen shown (0: the notes). */
    private int position;
    /** Whether the add button takes a new note (off while one is being created). */
    private final MutableLiveData<Boolean> addEnabled = new MutableLiveData<>();
    /** Set when the user guide over the list has to go. */
    private final MutableLiveData<Boolean> guideVisible = new MutableLiveData<>();
    /** The id a new note gets: 0 while it is not saved yet. */
    private final MutableLiveData<Long> newNoteId = new MutableLiveData<>();
    /** Whether the list is in its edit (multi-select) mode. */
    private final MutableLiveData<Boolean> editModeState = new MutableLiveData<>(false);
    /** Notes were moved to another folder. */
    private final MutableLiveData<NoteEvent> moveEvent = new MutableLiveData<>();
    /** Failed syncs in a row; read off the main thread. */
    private volatile long syncFailCount;

    private final QueryCallback queryCallback = new QueryCallback() {
        @Override
        public void onLoaded(Cursor cursor) {
            // The task closes the cursor when this returns, so the rows are read here.
            List<NotesCardBean> cards = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    NoteData noteData = NotesQueryTask.cursorToNote(cursor);
                    cards.add(new NotesCardBean(noteData));
                } while (cursor.moveToNext());
            }
            notesCardList.postValue(cards);
        }

        @Override
        public void onEmpty() {
            notesCardList.postValue(new ArrayList<>());
        }

        @Override
        public void onError(int errorCode) {
            LogUtils2.e(TAG, "query notes failed: " + errorCode);
            notesCardList.postValue(new ArrayList<>());
        }
    };

    public MutableLiveData<List<NotesCardBean>> getNotesCardList() {
        return notesCardList;
    }

    public MutableLiveData<List<NotesCardBean>> getNotesLiveData() {
        return notesCardList;
    }

    public MutableLiveData<NotesFolderEntity> getCurrentFolder() {
        return currentFolder;
    }

    public long getCurrentFolderId() {
        return currentFolderId;
    }

    public MutableLiveData<Boolean> getAddEnabled() {
        return addEnabled;
    }

    public MutableLiveData<Boolean> getGuideVisible() {
        return guideVisible;
    }

    public MutableLiveData<Long> getNewNoteId() {
        return newNoteId;
    }

    public MutableLiveData<Boolean> getEditModeState() {
        return editModeState;
    }

    public MutableLiveData<NoteEvent> getMoveEvent() {
        return moveEvent;
    }

    /** A new note starts in the current folder; it has no row (id 0) until the editor saves it. */
    public void createNewNote() {
        newNoteId.setValue(0L);
    }

    public int getPosition() {
        return position;
    }

    /** Shows the notes of the folder (-1 or less: all notes). */
    public void loadNotes(long folderId) {
        currentFolderId = folderId;
        refreshNotes();
    }

    /** Shows the notes of the folder the user entered. */
    public void setCurrentFolder(NotesFolderEntity folder) {
        currentFolder.setValue(folder);
        loadNotes(folder.getFolderId());
    }

    /** Loads the notes of the current folder again. */
    public void refreshNotes() {
        NotesQueryTask task = currentFolderId < 0
                ? new NotesQueryTask(queryCallback, 0)
                : new NotesQueryTask(queryCallback, 1, (int) currentFolderId);
        task.startQuery();
    }

    public void reloadNotes() {
        refreshNotes();
    }

    /** How many syncs failed since the last one that ended well (the sync header's count). */
    public long getSyncFailCount() {
        return syncFailCount;
    }

    /** A sync ended: a failure adds one to the count, a sync that ended well sets it back to 0. */
    public void onSyncEnded(boolean failed) {
        syncFailCount = failed ? syncFailCount + 1 : 0;
    }
}
