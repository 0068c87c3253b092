package com.android.notes.handwritten.ui.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.data.bean.HandwrittenNote;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import handwritingstore.LayerPreviewFile;

/**
 * The pages of a handwritten note's image viewer, one image (a page's preview file) per page; a tap
 * on an image tells the viewer to show or hide its bars.
 */
public class PhotoPagerAdapter extends RecyclerView.Adapter<PhotoPagerAdapter.PhotoHolder> {
    private final List<String> images;
    private final Activity activity;
    private final Runnable onTap;
    private final Map<Integer, PhotoHolder> holders = new HashMap<>();
    private String noteGuid;
    private HandwrittenNote.MultiLayerManager layerManager;

    public PhotoPagerAdapter(List images, Activity activity, int orientation, Runnable onTap) {
        this.images = images == null ? new ArrayList<>() : images;
        this.activity = activity;
        this.onTap = onTap;
    }

    /** The note and its layer state: a page with a drawn layer preview shows that preview. */
    public void setNote(String noteGuid, HandwrittenNote.MultiLayerManager layerManager) {
        this.noteGuid = noteGuid;
        this.layerManager = layerManager;
    }

    /** The holder of the page shown at position; a page not bound yet gets an empty one. */
    public PhotoHolder getHolder(int position) {
        PhotoHolder holder = holders.get(position);
        return holder != null ? holder : new PhotoHolder(new ImageView(activity));
    }

    /** Forgets the bound pages (the screen changed size and binds them again). */
    public void clearHolders() {
        holders.clear();
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(activity);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new PhotoHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        String path = images.get(position);
        if (noteGuid != null && layerManager != null) {
            File layerFile = new LayerPreviewFile(noteGuid, path, layerManager.getSelectedLayerName()).getFile();
            if (layerFile.exists()) {
                path = layerFile.getAbsolutePath();
            }
        }
        ImageView image = (ImageView) holder.itemView;
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setOnClickListener(v -> onTap.run());
        holders.values().remove(holder);
        holders.put(position, holder);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        PhotoHolder(@NonNull ImageView itemView) {
            super(itemView);
        }

        /** Shows the page unzoomed again. */
        public void resetZoom() {
            ((ImageView) itemView).setImageMatrix(new Matrix());
        }
    }
}
