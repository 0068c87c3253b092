package notelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.notescard.NotesCardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The note cards of a list page (the share selector's notes of one folder, or all): a row per
 * note with its title and first line; a tap hands on the row's position.
 */
public class NotesListAdapter extends RecyclerView.Adapter<NotesListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            content = itemView.findViewById(android.R.id.text2);
        }
    }

    private final Context context;
    private final List<NotesCardBean> notes = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /** The note open in the editor (-1: none); its row shows selected. */
    private long currentNoteId = -1;

    public NotesListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    /** The cards of the folder shown (folderId -1: all notes), as loaded for it. */
    public void setNotes(List<NotesCardBean> list, long folderId) {
        notes.clear();
        if (list != null) {
            notes.addAll(list);
        }
        notifyDataSetChanged();
    }

    public NotesCardBean getItem(int position) {
        return notes.get(position);
    }

    public long getCurrentNoteId() {
        return currentNoteId;
    }

    public void setCurrentNoteId(long noteId) {
        currentNoteId = noteId;
        notifySelectionChanged();
    }

    /** Redraws which row shows selected. */
    public void notifySelectionChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    /** The card of the note with the id, or null when the list does not hold it. */
    public NotesCardBean findNoteCard(long noteId) {
        for (NotesCardBean card : notes) {
            if (card.getId() == noteId) {
                return card;
            }
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        NotesCardBean card = notes.get(position);
        holder.title.setText(card.isEncrypted() && card.getEncryptedNotesTitle() != null
                ? card.getEncryptedNotesTitle() : card.getNotesTitle());
        holder.content.setText(card.isEncrypted() ? "" : card.getFirstContent());
        holder.itemView.setSelected(card.getId() == currentNoteId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }
}
