package intent;

import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;

/**
 * A page switch message of the handwritten screens. The action names the switch; screens compare
 * it against the full names of the switches.
 */
public class PageIntent {
    public final String action;

    protected PageIntent(String action) {
        this.action = action;
    }

    /**
     * Opens the editor on a note.
     */
    public static class StartNoteFragmentIntent extends PageIntent {
        public final NoteHandwrittenBean note;

        public StartNoteFragmentIntent(NoteHandwrittenBean note) {
            super("com.android.notes.handwritten.domain.intent.PageIntent$StartNoteFragment");
            this.note = note;
        }
    }
}
