/*
 * Each resume reloads two parallel lists: the rows of the notes table, newest first, and the note
 * that ThumbnailManager holds for each row's guid. Only rows that have such a note are kept. The
 * adapter binds row i from both lists: the title comes from the row and the thumbnail from the
 * note's first page. A tap and the new button both go through open(), which submits a start-note
 * intent to the page messenger obtained in onViewCreated.
 */
package listpage;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.NoteHandwrittenBean;
import com.android.notes.handwritten.domain.viewmodel.PageMessenger;

import java.util.ArrayList;
import java.util.List;

import intent.PageIntent;
import notestore.ThumbnailManager;
import viewmodel.ViewModelProviderHelper;

/**
 * The list of the stored notebooks, newest first, each with its title and the thumbnail of its
 * first page. A tap opens the notebook in the editor and the new button opens a new one, both
 * through the page messenger of the screen that hosts the list.
 */
public class HandwrittenListFragment extends Fragment {
    /**
     * Index i of notebooks and of notes belong to the same row. load() adds to both together, so
     * their sizes always match, and the adapter counts one list but reads both by the same
     * position.
     */
    private final List<NoteHandwrittenBean> notebooks = new ArrayList<>();
    private final List<HandwrittenNote> notes = new ArrayList<>();
    /**
     * Set in onViewCreated, so open() only works once the view exists.
     */
    private PageMessenger pageMessenger;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.handwritten_fragment_note_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageMessenger = new ViewModelProviderHelper().getAppScoped(PageMessenger.class);
        RecyclerView list = view.findViewById(R.id.handwritten_note_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.handwritten_note_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                HandwrittenNote note = notes.get(position);
                ((TextView) holder.itemView.findViewById(R.id.handwritten_note_title)).setText(notebooks.get(position).getTitle());
                ImageView thumbnail = holder.itemView.findViewById(R.id.handwritten_note_thumbnail);
                // The thumbnail path is built from the note's guid and its first page. A note with
                // no pages gets no image, and a missing file also gives a null bitmap, which
                // clears the image.
                thumbnail.setImageBitmap(note.getPages().isEmpty() ? null
                        : BitmapFactory.decodeFile(NoteSaver.getThumbnailPath(note.getGuid(), note.getPages().get(0))));
                // The position is read at tap time, not at bind time, so a row that moved after
                // binding still opens the notebook now at its place.
                holder.itemView.setOnClickListener(v -> open(notebooks.get(holder.getBindingAdapterPosition())));
            }

            @Override
            public int getItemCount() {
                return notebooks.size();
            }
        };
        list.setAdapter(adapter);
        // Builds a bean with two empty strings and the new flag set, then sends it down the same
        // path as a tapped notebook.
        view.findViewById(R.id.handwritten_note_new).setOnClickListener(v -> {
            NoteHandwrittenBean bean = new NoteHandwrittenBean("", "");
            bean.setNewFlag(true);
            open(bean);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows a notebook just saved in the editor. The adapter is
        // never null here, because onViewCreated runs before onResume.
        load();
    }

    private void open(NoteHandwrittenBean bean) {
        pageMessenger.submit(new PageIntent.StartNoteFragmentIntent(bean));
    }

    /** The rows of the notes table, not in the recycle bin, that hold a stored notebook. */
    private void load() {
        // Both lists are emptied first, so a reload does not append duplicates.
        notebooks.clear();
        notes.clear();
        // try-with-resources closes the cursor. The query may return null, which the loop
        // condition handles by reading nothing.
        try (Cursor cursor = requireContext().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                NoteHandwrittenBean.COLUMNS, "has_passwd IS NULL OR has_passwd != ?", new String[]{"2"}, "curtimemillis DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                NoteHandwrittenBean bean = new NoteHandwrittenBean(cursor);
                // A row without a guid, or whose guid ThumbnailManager does not know, is skipped
                // in both lists.
                HandwrittenNote note = bean.getGuid() == null ? null : ThumbnailManager.getInstance().getNote(bean.getGuid());
                if (note != null) {
                    notebooks.add(bean);
                    notes.add(note);
                }
            }
        }
        // Both lists were replaced wholesale, so the whole adapter is refreshed.
        adapter.notifyDataSetChanged();
    }
}
