package com.android.notes.handwritten.domain.intent;

import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the notebook list asks of its requester, told apart by action (the intent's class name):
 * delete a notebook, update one, or load the list. The answer comes back as a copy of the intent
 * that carries the result.
 */
public abstract class NoteIntent {
    public final String action = getClass().getName();

    public static class DeleteItem extends NoteIntent {
        public final NoteHandwrittenBean item;

        public DeleteItem(NoteHandwrittenBean item) {
            this.item = item;
        }
    }

    public static class UpdateItem extends NoteIntent {
        public final NoteHandwrittenBean note;

        public UpdateItem(NoteHandwrittenBean note) {
            this.note = note;
        }

        /** The same intent with the note as it was saved. */
        public UpdateItem withNote(NoteHandwrittenBean savedNote) {
            return new UpdateItem(savedNote);
        }
    }

    public static class GetList extends NoteIntent {
        public final List<NoteHandwrittenBean> notes;

        public GetList() {
            this(new ArrayList<>());
        }

        public GetList(List<NoteHandwrittenBean> notes) {
            this.notes = notes;
        }

        /** The same intent with the loaded notebooks. */
        public GetList withNotes(List<NoteHandwrittenBean> loaded) {
            return new GetList(loaded);
        }
    }
}
