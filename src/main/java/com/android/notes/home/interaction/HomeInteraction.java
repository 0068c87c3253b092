package com.android.notes.home.interaction;

import androidx.core.util.Consumer;
import androidx.lifecycle.MutableLiveData;

import com.android.notes.notescard.NotesCardBean;

import java.util.List;

/**
 * Events of the home screen that its interactions observe.
 */
public class HomeInteraction {
    /**
     * Any user action on the home list; the payload is not read.
     */
    public final MutableLiveData<Object> generalEvent = new MutableLiveData<>();
    public final MutableLiveData<FolderMoveRequest> folderMoveEvent = new MutableLiveData<>();
    public final MutableLiveData<PushRequest> pushCurrentEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> syncFinished = new MutableLiveData<>();

    /**
     * Notes moved into the folder with folderGuid.
     */
    public static class FolderMoveRequest {
        public final long[] noteIds;
        public final String folderGuid;

        public FolderMoveRequest(long[] noteIds, String folderGuid) {
            this.noteIds = noteIds;
            this.folderGuid = folderGuid;
        }
    }

    /**
     * The loaded notes; callback gets the note that is open on the paired device.
     */
    public static class PushRequest {
        public final List<NotesCardBean> notes;
        public final Consumer<NotesCardBean> callback;

        public PushRequest(List<NotesCardBean> notes, Consumer<NotesCardBean> callback) {
            this.notes = notes;
            this.callback = callback;
        }
    }
}
