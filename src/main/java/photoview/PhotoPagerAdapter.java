/*
 * Supplies one full-size PhotoView page per image string, and decodes each image through the
 * content resolver when its page is bound. Bound views are remembered by position in boundViews so
 * that getPhotoView can reach the photo on a page, and an entry leaves that map when its holder is
 * recycled. setTapEnabled only affects pages bound after the call, because the tap listener is
 * attached in onBindViewHolder.
 */
package photoview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The pages of a photo pager: one zoomable photo per image, given as a file path or a content URI.
 */
public class PhotoPagerAdapter extends RecyclerView.Adapter<PhotoPagerAdapter.PhotoHolder> {
    private final List<String> images;
    private final Activity activity;
    private final OnPhotoTapListener tapListener;
    /**
     * Maps each position to the view last bound there, so callers can reach a live page without
     * walking the RecyclerView.
     */
    private final SparseArray<PhotoView> boundViews = new SparseArray<>();
    private boolean tapEnabled;

    public PhotoPagerAdapter(List<String> images, Activity activity, OnPhotoTapListener tapListener) {
        this.images = images;
        this.activity = activity;
        this.tapListener = tapListener;
    }

    public void setTapEnabled(boolean tapEnabled) {
        this.tapEnabled = tapEnabled;
    }

    /** The photo shown on the page, or a detached one when the page is not bound. */
    public PhotoView getPhotoView(int position) {
        PhotoView view = boundViews.get(position);
        return view != null ? view : new PhotoView(activity);
    }

    public static Uri toUri(String image) {
        // A string that already carries a content: or file: scheme is parsed as it is, and
        // anything else is taken as a file path; for example /sdcard/a.jpg becomes a file URI.
        return image.startsWith("content:") || image.startsWith("file:") ? Uri.parse(image) : Uri.fromFile(new File(image));
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PhotoView view = new PhotoView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        PhotoView view = (PhotoView) holder.itemView;
        // Views are reused across pages, so the zoom left from an earlier photo is cleared before
        // the new bitmap goes in.
        view.resetScale();
        try (InputStream in = activity.getContentResolver().openInputStream(toUri(images.get(position)))) {
            view.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException | RuntimeException e) {
            // A picture that is gone or unreadable leaves its page empty.
            view.setImageDrawable(null);
        }
        // A null listener turns taps off for this page until it is bound again.
        view.setOnPhotoTapListener(tapEnabled ? tapListener : null);
        boundViews.put(position, view);
    }

    @Override
    public void onViewRecycled(@NonNull PhotoHolder holder) {
        int position = holder.getBindingAdapterPosition();
        // The entry is removed only if it still points at this holder's view, so a position
        // already rebound to another view keeps its entry.
        if (position != RecyclerView.NO_POSITION && boundViews.get(position) == holder.itemView) {
            boundViews.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        PhotoHolder(PhotoView view) {
            super(view);
        }
    }
}
