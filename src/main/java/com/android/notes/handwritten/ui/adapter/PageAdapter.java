package com.android.notes.handwritten.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.utils.HandwrittenCacheManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pages of the handwritten note being edited, shown as a strip of page thumbnails; a tap
 * opens that page in the editor.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    /** The editor, as the page panel asks it about the page it shows. */
    public interface EditView {
        int getCurrentPagePosition();

        /** Whether the page at position, shown in the editor, holds nothing. */
        boolean isPageEmpty(int position);
    }

    private final List<HandwrittenPage> pages = new CopyOnWriteArrayList<>();
    private final String noteGuid;
    private final int itemWidth;
    private final int itemHeight;
    private OnPageClickListener listener;
    private EditView editView;
    private RecyclerView recyclerView;
    private int selectedPosition;

    public PageAdapter(String noteGuid, int itemWidth, int itemHeight) {
        this.noteGuid = noteGuid;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    public void setEditView(EditView editView) {
        this.editView = editView;
    }

    public EditView getEditView() {
        return editView;
    }

    /** The shown row of the page at position; null when it is not shown. */
    public PageHolder getPageHolder(int position) {
        return recyclerView != null ? (PageHolder) recyclerView.findViewHolderForAdapterPosition(position) : null;
    }

    public boolean isPageEmpty(int position) {
        return editView != null && editView.isPageEmpty(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public List<HandwrittenPage> getPages() {
        return pages;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    /** The thumbnail of a page: the cached one, else its file; null when it has none yet. */
    public Bitmap getThumbnail(int position) {
        if (position < 0 || position >= pages.size()) {
            return null;
        }
        String pageGuid = pages.get(position).getGuid();
        Bitmap bitmap = HandwrittenCacheManager.getThumbnail(pageGuid);
        if (bitmap == null) {
            String path = NoteSaver.getThumbnailPath(noteGuid, pageGuid);
            if (new File(path).exists()) {
                bitmap = BitmapFactory.decodeFile(path);
                HandwrittenCacheManager.putThumbnail(pageGuid, bitmap);
            }
        }
        return bitmap;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        params.setMargins(8, 8, 8, 8);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(0xFFFFFFFF);
        return new PageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setImageBitmap(getThumbnail(position));
        imageView.setSelected(position == selectedPosition);
        imageView.setAlpha(position == selectedPosition ? 1f : 0.6f);
        imageView.setContentDescription(String.valueOf(position + 1));
        imageView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onPageClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        PageHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
