package com.android.notes.handwritten.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.ui.page.widget.HandwrittenRecyclerView;
import com.android.notes.handwritten.ui.page.widget.HandwrittenScaleView;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.handwritten.utils.HandwrittenCacheManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import thumbnail.LayerLoadCallback;

/**
 * The pages of the handwritten note being edited, shown as a strip of page thumbnails; a tap
 * opens that page in the editor.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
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
    private String currentPageGuid;
    private boolean scrolling;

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
    public PageViewHolder getPageHolder(int position) {
        return recyclerView != null ? (PageViewHolder) recyclerView.findViewHolderForAdapterPosition(position) : null;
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

    /** The page view shown at position when its row is a scale view; null otherwise. */
    public HandwrittenScaleView getScaleView(int position) {
        PageViewHolder holder = getPageHolder(position);
        return holder != null && holder.itemView instanceof HandwrittenScaleView
                ? (HandwrittenScaleView) holder.itemView : null;
    }

    public HandwrittenPage getPage(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    /** Where the page stands in the note; fallback when it is not among the pages. */
    public int getPagePosition(HandwrittenPage page, int fallback) {
        int index = pages.indexOf(page);
        return index >= 0 ? index : fallback;
    }

    /** Takes the page at position out; the list is told when notify is set. */
    public void removePage(int position, boolean notify) {
        if (position < 0 || position >= pages.size()) {
            return;
        }
        pages.remove(position);
        if (notify) {
            notifyItemRemoved(position);
        }
    }

    public void setCurrentPageGuid(String pageGuid) {
        this.currentPageGuid = pageGuid;
    }

    /** The page now shown is marked in the list. */
    public void onCurrentPageChanged() {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getGuid().equals(currentPageGuid)) {
                setSelectedPosition(i);
                return;
            }
        }
    }

    /** The list came to rest on position: its row shows the page's latest thumbnail. */
    public void onScrollIdle(int position) {
        scrolling = false;
        if (position >= 0 && position < pages.size()) {
            notifyItemChanged(position);
        }
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /** The divider between pages shows while more than one page is there and the list is at rest. */
    public boolean shouldShowDivider() {
        return !scrolling && pages.size() > 1;
    }

    /** While an AI painting runs on the page at position, its row is redrawn without the others' touch. */
    public void setAIPaintingState(boolean aiPainting, int position) {
        if (position >= 0 && position < pages.size()) {
            notifyItemChanged(position);
        }
    }

    /** The pen the pages draw with now. */
    public PenData getPenConfig() {
        return recyclerView == null ? null : PenManager.getInstance().getCurrentPen(recyclerView.getContext());
    }

    public HandwrittenRecyclerView getRecyclerView() {
        return recyclerView instanceof HandwrittenRecyclerView ? (HandwrittenRecyclerView) recyclerView : null;
    }

    /** Shows the page at index in its page view again, its layers from the note's folder. */
    public void refreshPage(HandwrittenScaleView scaleView, boolean reloadLayers, int index, HandwrittenPage page,
                            boolean animate, String pageDirPath, Runnable onDone, LayerLoadCallback callback) {
        if (reloadLayers) {
            scaleView.initPage(page, index, pageDirPath != null ? pageDirPath : noteGuid, callback);
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        params.setMargins(8, 8, 8, 8);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(0xFFFFFFFF);
        return new PageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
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

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        PageViewHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
