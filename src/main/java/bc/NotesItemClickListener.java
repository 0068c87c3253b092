package bc;

import android.content.Context;
import android.content.Intent;

import ag.SearchEntity;

import com.android.notes.noteseditor.EditorActions;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.utils.NoteLog;

/**
 * Opens a tapped note in the editor with the keyword to find in it; the source type tells a
 * result of the list from a source of the AI answer.
 */
public class NotesItemClickListener implements SearchItemClickListener {
    private final Context context;
    private final String keyword;
    private int sourceType;

    public NotesItemClickListener(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    public void onItemClick(int position, SearchEntity entity, Object extra) {
        if (!(entity instanceof NotesCardBean)) {
            return;
        }
        NotesCardBean note = (NotesCardBean) entity;
        Intent intent = new Intent(EditorActions.actionView);
        intent.setClassName(context, "com.android.notes.EditWidget");
        intent.putExtra("id", (long) note.getId());
        intent.putExtra("isEncrypted", note.isEncrypted());
        intent.putExtra("searchText", keyword);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            NoteLog.e("NotesItemClickListener", "open note: " + e);
        }
    }
}
