/*
 * Keeps the preview's rows in one list and pairs each change to that list with the matching
 * RecyclerView notification. The setters only store state that onCreateViewHolder and
 * onBindViewHolder read later, so a new span count, orientation or note shows only on rows created
 * or bound afterwards. Page rows get their bitmap from loadPreview, their selection mark and an
 * accessibility label built with countPages. Taps go to the listener with the row's position at
 * the moment of the tap.
 */
package com.android.notes.handwritten.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.PageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import handwritingstore.LayerPreviewFile;
import handwritingstore.PreviewFile;

/**
 * The rows of a handwritten note's page preview (see PageItem): the title, each page's image (its
 * layer preview when the note has one, else its thumbnail), the placeholder of a note without
 * pages and the row of a PDF still being imported. A page image is as wide as the span width and
 * keeps the paper's orientation.
 */
public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<PageItem> data;
    private int spanCount;
    private String noteGuid;
    private HandwrittenNote.MultiLayerManager multiLayerManager;
    private boolean pdfNote;
    private boolean unbounded;
    private boolean fullWindow = true;
    private int orientation = HandwrittenNote.ORIENTATION_VERTICAL;
    private int selectedPosition = -1;
    private PreviewItemClickListener itemClickListener;

    public PreviewAdapter(Context context, List<PageItem> data, int spanCount) {
        this.context = context;
        // A null list becomes an empty one, so no other method checks for null; a list that is
        // given is used as it is, not copied.
        this.data = data == null ? new ArrayList<>() : data;
        this.spanCount = spanCount;
    }

    public List<PageItem> getData() {
        return data;
    }

    public void setData(List<PageItem> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void appendData(List<PageItem> items) {
        // The start is read before adding, so the inserted range begins at the old size: with 5
        // rows, adding 3 notifies rows 5 to 7.
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void addItem(PageItem item, int index) {
        // An out-of-range index is clamped into 0..size: with 4 rows, index 9 appends at 4 and
        // index -2 inserts at 0.
        int position = Math.max(0, Math.min(index, data.size()));
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int index) {
        // An index outside the list changes nothing and notifies nothing.
        if (index >= 0 && index < data.size()) {
            data.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void moveItem(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex < 0 || fromIndex >= data.size() || toIndex >= data.size()) {
            return;
        }
        // After the removal, toIndex counts in the shorter list, so the row ends exactly at
        // toIndex, which is what notifyItemMoved reports: moving 0 to 2 in [A,B,C,D] gives
        // [B,C,A,D].
        data.add(toIndex, data.remove(fromIndex));
        notifyItemMoved(fromIndex, toIndex);
    }

    public void setMultiLayer(String noteGuid, HandwrittenNote.MultiLayerManager multiLayerManager) {
        this.noteGuid = noteGuid;
        this.multiLayerManager = multiLayerManager;
    }

    public void setPdfNote(boolean pdfNote) {
        this.pdfNote = pdfNote;
    }

    public void setUnbounded(boolean unbounded) {
        this.unbounded = unbounded;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setFullWindow(boolean fullWindow) {
        this.fullWindow = fullWindow;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItemClickListener(PreviewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 0 is a page image and every other type is a centred text; only type 3 gets its
        // importing text, and it gets it here, once.
        if (viewType == 0) {
            ImageView image = new ImageView(context);
            image.setId(R.id.image);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setBackgroundColor(0xFFFFFFFF);
            view = image;
        } else {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setPadding(24, 24, 24, 24);
            if (viewType == 3) {
                text.setText(R.string.handwritten_pdf_importing);
            }
            view = text;
        }
        // spanCount is used directly as a pixel width: 360 with fullWindow makes rows 360 wide,
        // while 0 or fullWindow off makes them fill the parent.
        int width = spanCount > 0 && fullWindow ? spanCount : ViewGroup.LayoutParams.MATCH_PARENT;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 12, 0, 12);
        view.setLayoutParams(params);
        // The empty anonymous subclass exists because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageItem item = data.get(position);
        if (item.getType() == 0) {
            ImageView image = (ImageView) holder.itemView;
            // The row's data is turned into the page guid that loadPreview looks up.
            image.setImageBitmap(loadPreview(String.valueOf(item.getData())));
            // In unbounded mode the view's height no longer follows the bitmap's aspect ratio.
            image.setAdjustViewBounds(!unbounded);
            image.setSelected(position == selectedPosition);
            // Only page rows are counted. For rows [title, page, page] at position 2,
            // countPages(3) is 2 for both the number and the total.
            image.setContentDescription(context.getString(R.string.handwritten_accessibility_page_total_number, countPages(position + 1), countPages(data.size())));
        } else if (item.getType() == 2) {
            ((TextView) holder.itemView).setText(item.getData() == null ? "" : item.getData().toString());
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, because rows may have moved since binding; a
            // removed row reports NO_POSITION and is ignored.
            int adapterPosition = holder.getBindingAdapterPosition();
            if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onPreviewItemClick(v, adapterPosition, data.get(adapterPosition));
            }
        });
    }

    /** The number of page rows among the first end rows. */
    private int countPages(int end) {
        int count = 0;
        for (int i = 0; i < end && i < data.size(); i++) {
            if (data.get(i).getType() == 0) {
                count++;
            }
        }
        return count;
    }

    /** The page's layer preview when the note has layers and one was drawn, else its thumbnail. */
    private Bitmap loadPreview(String pageGuid) {
        // Without a note set, the image is left empty.
        if (noteGuid == null) {
            return null;
        }
        File file = new PreviewFile(noteGuid, pageGuid).getFile();
        // A PDF note always shows the plain thumbnail, even when a layer preview exists.
        if (multiLayerManager != null && !pdfNote) {
            File layerFile = new LayerPreviewFile(noteGuid, pageGuid, multiLayerManager.getSelectedLayerName()).getFile();
            if (layerFile.exists()) {
                file = layerFile;
            }
        }
        // When neither file exists, the result is null and the row shows no image.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
