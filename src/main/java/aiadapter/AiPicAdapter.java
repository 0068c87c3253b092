package aiadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;

import java.util.List;

import aicallback.AiTuyaActionCallback;

/**
 * The AI painting's result pictures in the graffiti panel: a cell per picture (an empty path is a
 * placeholder while painting), the chosen one highlighted. A tap on a picture chooses it and hands
 * its path and bitmap to the click listener.
 */
public class AiPicAdapter extends RecyclerView.Adapter<AiPicAdapter.PicHolder> {

    /** A result picture: its file path ("" while it is painted) and its load state. */
    public static class AiPicItem {
        private final String path;
        private final int state;

        public AiPicItem(String path, int state) {
            this.path = path;
            this.state = state;
        }

        public String getPath() {
            return path;
        }
    }

    public interface OnPicClickListener {
        void onPicClick(String picUrl, Bitmap bitmap);
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        PicHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List picList;
    private final int itemWidth;
    private int picWidth;
    private int picHeight;
    private int selectPosition = -1;
    private OnPicClickListener onPicClickListener;
    private AiTuyaActionCallback actionCallback;

    /** itemWidth 0 leaves the cells to the grid's columns. */
    public AiPicAdapter(Context context, List picList, int itemWidth) {
        this.context = context;
        this.picList = picList;
        this.itemWidth = itemWidth;
    }

    public void setOnPicClickListener(OnPicClickListener listener) {
        onPicClickListener = listener;
    }

    public void setActionCallback(AiTuyaActionCallback callback) {
        actionCallback = callback;
    }

    /** The cells show pictures in the sketch's proportions. */
    public void setPicSize(int width, int height) {
        picWidth = width;
        picHeight = height;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    @NonNull
    @Override
    public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.handwritten_ai_pic_item, parent, false);
        if (itemWidth > 0) {
            view.getLayoutParams().width = itemWidth;
        }
        return new PicHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PicHolder holder, int position) {
        updateItemView(holder.itemView, 1, position, position == selectPosition);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            String path = ((AiPicItem) picList.get(pos)).getPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (onPicClickListener != null) {
                onPicClickListener.onPicClick(path, bitmap);
            }
            selectPosition = pos;
            updateItemView(holder.itemView, 1, pos, true);
        });
    }

    @Override
    public int getItemCount() {
        return picList.size();
    }

    /** Shows the picture of the given place in a cell (kind 1), highlighted when selected. */
    public void updateItemView(View itemView, int kind, int position, boolean selected) {
        itemView.findViewById(R.id.highlight_bg).setVisibility(selected ? View.VISIBLE : View.GONE);
        ImageView image = itemView.findViewById(R.id.ai_pic_image);
        if (picWidth > 0 && picHeight > 0 && image.getWidth() > 0) {
            image.getLayoutParams().height = image.getWidth() * picHeight / picWidth;
        }
        String path = position >= 0 && position < picList.size() ? ((AiPicItem) picList.get(position)).getPath() : "";
        image.setImageBitmap(TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path));
    }
}
