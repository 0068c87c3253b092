/*
 * Copies the given versions into its own list and binds each one to a row inflated from the
 * history item layout. A tap reports the version and its position to whichever listener is set at
 * that moment.
 */
package historylist;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.db.data.HistoryNoteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a note's saved versions: title (or digest), when it was saved and on which device.
 * A tap on a row goes to the item action listener.
 */
public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.HistoryViewHolder> {

    public interface OnItemActionListener {
        void onItemAction(HistoryNoteEntity historyNote, int position);
    }

    private final List<HistoryNoteEntity> data = new ArrayList<>();
    private OnItemActionListener listener;

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Every element must be a HistoryNoteEntity, or the cast throws. A null list clears the rows.
     * Later changes to the given list are not seen, because its elements are copied.
     */
    public void setData(List list) {
        data.clear();
        if (list != null) {
            for (Object item : list) {
                data.add((HistoryNoteEntity) item);
            }
        }
        // The whole list is redrawn, since no finer change is known.
        notifyDataSetChanged();
    }

    public void updateData(List list) {
        setData(list);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_version, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        HistoryNoteEntity entity = data.get(position);
        String title = entity.getTitle();
        // An empty or null title shows the digest instead.
        holder.title.setText(TextUtils.isEmpty(title) ? entity.getDigest() : title);
        // getTime is passed to formatDateTime, which takes epoch milliseconds, and is shown with
        // date and time in the device's format.
        holder.time.setText(DateUtils.formatDateTime(holder.itemView.getContext(), entity.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        holder.device.setText(entity.getDeviceModel());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not bind time, so a row that moved reports where
            // it is now. A row being removed gives NO_POSITION and the tap is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onItemAction(data.get(adapterPosition), adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's three text views, looked up once when the row is created and reused on every
     * bind.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView device;

        HistoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.history_item_title);
            time = itemView.findViewById(R.id.history_item_time);
            device = itemView.findViewById(R.id.history_item_device);
        }
    }
}
