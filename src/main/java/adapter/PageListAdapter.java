package adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.utils.HandwrittenCacheManager;
import com.android.notes.handwritten.utils.NoteSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The page panel's list of a handwritten note's pages: each row shows the page's thumbnail, its
 * number in the note and a more button (with a red dot until the more menu was first closed). The
 * page open in the editor is shown selected. A tap on a page or on its more button goes to the
 * row listener.
 */
public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageHolder> {

    /** What the page panel's host is told about its rows. */
    public interface PageItemListener {
        default void onRestoreWidth() {
        }

        default void onMoreClick(View anchorView, HandwrittenPage page, int position, int tabPosition) {
        }

        default void onDragStateChanged(boolean selected) {
        }

        void onPageClick(String bookGuid, String pageGuid, int pageNumber);

        default void onPageOpen(String bookGuid, String pageGuid, int pageNumber) {
        }
    }

    /** A row's page or its more button was tapped. */
    public interface OnRowClickListener {
        void onRowClick(View view, HandwrittenPage page, int position);

        void onMoreClick(View anchorView, HandwrittenPage page, int position);
    }

    /** The list's pages: the list the fragment hands in, which it changes in place too. */
    private List<HandwrittenPage> items = new ArrayList<>();
    /** How many of them are shown: all, or those loaded so far. */
    private int shown = Integer.MAX_VALUE;
    private final boolean bookList;
    private final OnRowClickListener rowClickListener;
    private String noteGuid;
    private String currentPageGuid;
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemPadding;
    private boolean selectMode;
    private boolean redNotify = !NoteSettings.isRedNotifyCancelled();

    /** A book list numbers its pages by their index in the note, not by their row. */
    public PageListAdapter(boolean bookList, OnRowClickListener rowClickListener) {
        this.bookList = bookList;
        this.rowClickListener = rowClickListener;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public void setItemHeight(int height) {
        itemHeight = height;
    }

    public void setItemPadding(int padding) {
        itemPadding = padding;
    }

    /** Shows all the pages of a note. */
    public void setPageList(String noteGuid, List pages) {
        this.noteGuid = noteGuid;
        updatePages(pages);
    }

    /** Shows the book pages of a note. */
    public void setBookPages(String noteGuid, List pages) {
        setPageList(noteGuid, pages);
    }

    /** The pages are shown as they are loaded (appendPages). */
    public void setPages(List pages) {
        items = pages != null ? pages : new ArrayList<>();
        shown = 0;
        notifyDataSetChanged();
    }

    /** The next pages of the list are loaded. */
    public void appendPages(List pages) {
        int start = getItemCount();
        shown = Math.min(start + pages.size(), items.size());
        notifyItemRangeInserted(start, shown - start);
    }

    public void updatePages(List pages) {
        items = pages != null ? pages : new ArrayList<>();
        shown = Integer.MAX_VALUE;
        notifyDataSetChanged();
    }

    public void setCurrentPage(String pageGuid, boolean notify) {
        currentPageGuid = pageGuid;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** The page is already in the list, at position. */
    public void addPage(HandwrittenPage page, int position) {
        if (shown != Integer.MAX_VALUE) {
            shown++;
        }
        notifyItemInserted(position);
    }

    public void updatePage(HandwrittenPage page) {
        int position = positionOf(page.getGuid());
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void removeItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            if (shown != Integer.MAX_VALUE && shown > 0) {
                shown--;
            }
            notifyItemRemoved(position);
        }
    }

    public void removePage(String pageGuid) {
        removeItemAt(positionOf(pageGuid));
    }

    public void removePages(List pageGuids) {
        if (pageGuids != null && items.removeIf(page -> pageGuids.contains(page.getGuid()))) {
            notifyDataSetChanged();
        }
    }

    /** The page has moved in the list already; its rows and the numbers between are shown again. */
    public void movePage(String pageGuid, int from, int to) {
        notifyItemMoved(from, to);
        notifyItemRangeChanged(Math.min(from, to), Math.abs(to - from) + 1);
    }

    /** The page's saved thumbnail is read again. */
    public void refreshPage(String pageGuid) {
        HandwrittenCacheManager.removeThumbnail(pageGuid);
        int position = positionOf(pageGuid);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void clearRedNotify() {
        redNotify = false;
        notifyDataSetChanged();
    }

    private int positionOf(String pageGuid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGuid().equals(pageGuid)) {
                return i;
            }
        }
        return -1;
    }

    private Bitmap thumbnail(HandwrittenPage page) {
        Bitmap bitmap = HandwrittenCacheManager.getThumbnail(page.getGuid());
        if (bitmap == null && noteGuid != null) {
            String path = NoteSaver.getThumbnailPath(noteGuid, page.getGuid());
            if (new File(path).exists()) {
                bitmap = BitmapFactory.decodeFile(path);
                HandwrittenCacheManager.putThumbnail(page.getGuid(), bitmap);
            }
        }
        return bitmap;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.handwritten_multi_page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        HandwrittenPage page = items.get(position);
        holder.itemView.setPadding(itemPadding, holder.itemView.getPaddingTop(), itemPadding, holder.itemView.getPaddingBottom());
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        holder.image.setLayoutParams(params);
        holder.image.setImageBitmap(thumbnail(page));
        holder.image.setSelected(page.getGuid().equals(currentPageGuid));
        holder.number.setText(String.valueOf((bookList ? page.getIndex() : position) + 1));
        holder.redDot.setVisibility(redNotify ? View.VISIBLE : View.GONE);
        holder.image.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION && !selectMode) {
                rowClickListener.onRowClick(v, items.get(at), at);
            }
        });
        holder.more.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                rowClickListener.onMoreClick(v, items.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return Math.min(shown, items.size());
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView number;
        final View more;
        final View redDot;

        PageHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.multi_page_item_image);
            number = itemView.findViewById(R.id.multi_page_item_number);
            more = itemView.findViewById(R.id.multi_page_item_more);
            redDot = itemView.findViewById(R.id.multi_page_item_red_dot);
        }
    }
}
