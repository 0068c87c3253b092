/*
 * Lists the transcript sentences of a recording as one text row each. setVoiceToTextList replaces
 * the rows, and setRecordData supplies the note whose skin colours the text. Each setter redraws
 * every row, so the two can be called in either order.
 */
package recordcard;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.recorder.NotesRecordSpanData;
import com.android.notes.recorder.voicetotext.bean.VoiceToTextData;
import com.android.notes.utils.NoteInfoUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The record card's transcript while a recording is converted: one row per recognised sentence,
 * in the colour of the note's skin.
 */
public class RecordCardAdapter extends RecyclerView.Adapter<RecordCardAdapter.SentenceHolder> {
    private final List<VoiceToTextData> sentences = new ArrayList<>();
    private NotesRecordSpanData recordData;

    public void setRecordData(NotesRecordSpanData recordData) {
        this.recordData = recordData;
        // Every row is redrawn, so rows already shown take the new skin colour.
        notifyDataSetChanged();
    }

    /** Replaces the rows with the sentences of the list (VoiceToTextData items). */
    public void setVoiceToTextList(LinkedList voiceToTextData) {
        sentences.clear();
        // The raw list is filtered by type: a list of a sentence, a null and a sentence gives two
        // rows, because null fails instanceof.
        for (Object item : voiceToTextData) {
            if (item instanceof VoiceToTextData) {
                sentences.add((VoiceToTextData) item);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SentenceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Rows fill the list's width, so a long sentence wraps instead of widening the row.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SentenceHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull SentenceHolder holder, int position) {
        holder.text.setText(sentences.get(position).getText());
        // Without record data the colour is not set, and a row keeps the colour it already has.
        if (recordData != null) {
            holder.text.setTextColor(NoteInfoUtils.getSkinTextColor(recordData.noteSkinBg, false));
        }
    }

    @Override
    public int getItemCount() {
        return sentences.size();
    }

    static class SentenceHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SentenceHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
