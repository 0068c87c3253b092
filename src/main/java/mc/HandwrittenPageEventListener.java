package mc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.javabean.NoteRef;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.query.NotesQueryTask;
import com.android.notes.query.QueryCallback;
import com.android.notes.setting.recyclebin.note.NoteRecycleAdapter;
import com.android.notes.utils.CalendarManager2;

import java.util.ArrayList;
import java.util.List;

import nc.AnimViewBean;

import wc.ItemClickCallback;

/**
 * The recycle bin page that RecycleBinActivity hosts: the recently deleted notes (has_passwd=2,
 * NotesQueryTask mode 3) under a header row, each row with a restore button (first) and a
 * delete-for-good button (second). The buttons do not say which row they belong to, so the page
 * keeps the row under the last touch down.
 */
public class HandwrittenPageEventListener extends Fragment
        implements SpeedDefaults.RecycleActionHandler, ItemClickCallback, QueryCallback {
    /** NotesQueryTask's list of the notes in the bin (has_passwd=2). */
    private static final int MODE_RECYCLED_NOTES = 3;
    /** dataList slot 0 is the header row's. */
    private static final Object HEADER = "header";

    private final List<Object> dataList = new ArrayList<>();
    private NoteRecycleAdapter adapter;
    private RecyclerView recyclerView;
    private int touchedPosition = RecyclerView.NO_POSITION;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NoteRecycleAdapter(context, dataList, this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touchedPosition = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                }
                return false;
            }
        });
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadNotes();
    }

    private void loadNotes() {
        new NotesQueryTask(this, MODE_RECYCLED_NOTES).startQuery();
    }

    @Override
    public void onLoaded(Cursor cursor) {
        dataList.clear();
        dataList.add(HEADER);
        while (cursor.moveToNext()) {
            dataList.add(new AnimViewBean(new NotesCardBean(NotesQueryTask.cursorToNote(cursor))));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int errorCode) {
        onEmpty();
    }

    @Override
    public void onEmpty() {
        dataList.clear();
        adapter.notifyDataSetChanged();
    }

    /** The note of the touched row, or null when no note row was touched. */
    private NotesCardBean touchedNote() {
        if (touchedPosition <= 0 || touchedPosition >= dataList.size()) {
            return null;
        }
        return (NotesCardBean) ((AnimViewBean) dataList.get(touchedPosition)).getData();
    }

    /** Restores the touched note to all notes (folder 0) and registers its reminder again. */
    @Override
    public void onFirstButtonClick() {
        NotesCardBean note = touchedNote();
        Context context = getContext();
        if (note == null || context == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("has_passwd", 0);
        values.put("dirty", 1);
        values.put("folderID", 0);
        context.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id=?",
                new String[]{String.valueOf(note.getId())});
        if (1 == note.getAlarmState() && note.getAlarmTime() > 0) {
            ArrayList<NoteRef> refList = new ArrayList<>();
            refList.add(new NoteRef(1, note.getId(), note.getNotesNewContent(), note.getAlarmTime()));
            CalendarManager2.getInstance(context).batchInsertEvents(refList);
        }
        Toast.makeText(context, R.string.restore_note_to_home_string, Toast.LENGTH_SHORT).show();
        loadNotes();
    }

    /** Deletes the touched note for good. */
    @Override
    public void onSecondButtonClick() {
        NotesCardBean note = touchedNote();
        Context context = getContext();
        if (note == null || context == null) {
            return;
        }
        new NotesQueryTask().deleteNote(context, note);
        Toast.makeText(context, R.string.delete_note_toast, Toast.LENGTH_SHORT).show();
        loadNotes();
    }

    /** The page has no mode of its own to leave, so back presses go to the activity. */
    public boolean shouldInterceptBack() {
        return false;
    }

    public void handleBack() {
    }
}
