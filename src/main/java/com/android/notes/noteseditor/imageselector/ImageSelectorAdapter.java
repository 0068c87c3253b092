/*
 * Builds the cells of an image picker grid and routes taps to an ActionListener. The grid holds a
 * take-photo cell, then a scanner cell when AllowUtils.allowScanner2() holds, then the Uris given
 * to setImages, then a trailing "more" cell, with at most 24 cells. getItemCount recomputes
 * mItemCount, and getItemViewType reads it to find the last position, so the count must be current
 * before view types are asked for. Image positions map back to list indexes by subtracting
 * mLeadingCount-1, both when binding and when a tap is reported.
 */
package com.android.notes.noteseditor.imageselector;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.utils.AllowUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.widget.SquareImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ImageSelectorAdapter extends RecyclerView.Adapter<ImageSelectorAdapter.ItemViewHolder> {


    private Context mContext;
    private ActionListener mListener;

    /**
     * Cached by getItemCount; getItemViewType reads it to decide which position is the trailing
     * "more" cell.
     */
    private int mItemCount = 0;
    private ArrayList<Uri> mImages = null;
    /**
     * Number of non-image cells: the leading cells plus the trailing "more" cell. It is 2 (photo,
     * more) or 3 (photo, scanner, more), so mLeadingCount-1 is the number of cells before the
     * first image.
     */
    private int mLeadingCount = 2;

    /**
     * When true, position 1 is the scanner cell and every image moves one position right.
     */
    private boolean mIsWidthScanner = false;

    public ImageSelectorAdapter(Context context, ActionListener listener) {
        this.mContext = context;
        this.mListener = listener;

        // Decided once per adapter, so changing the scanner setting needs a new adapter for the
        // layout to follow.
        if(AllowUtils.allowScanner2()) {
            mLeadingCount = 3;
            mIsWidthScanner = true;
        }else {
            mLeadingCount = 2;
            mIsWidthScanner = false;
        }
    }

    /**
     * Type 2 gets the image layout and types 0, 1 and 3 share the function-cell layout. Binding
     * picks the icon and text per type.
     */
    @NonNull
    @Override
    public ImageSelectorAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView;
        if (viewType == 2) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.image_selector_item_layout, parent, /* attachToRoot = */ false);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.image_selector_fun_item_layout, parent, /* attachToRoot = */ false);
        }

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        // The type is recomputed from the position, so it relies on mItemCount from the latest
        // getItemCount call.
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 2:
                if (mImages != null) {
                    // Example without scanner: position 3 minus (2-1) gives image index 2. With
                    // scanner, position 3 minus (3-1) gives index 1.
                    Uri uri = mImages.get(position - (mLeadingCount-1));
                    // Glide does no disk caching here, so each bind decodes the image again from
                    // its Uri.
                    Glide.with(mContext).load(uri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder.imageView);
                    // The lambda captures the position from this bind, and onImageClicked converts
                    // it to a list index the same way.
                    holder.imageView.setOnClickListener(view -> onImageClicked(position, view));
                }
                break;
            case 0:
                holder.funImage.setImageResource(R.drawable.vd_image_take_photo_icon);
                holder.funText.setText(R.string.take_photo_btn_text);
                holder.funItemRoot.setOnClickListener(view -> onTakePhotoClicked(view));
                break;
            case 1:
                holder.funImage.setImageResource(R.drawable.vd_image_more_icon);
                holder.funText.setText(R.string.edit_note_more_btn_text);
                holder.funItemRoot.setOnClickListener(view -> onMoreClicked(view));
                break;
            case 3:
                holder.funImage.setImageResource(R.drawable.vd_image_scanner_icon);
                holder.funText.setText(R.string.scanner);
                holder.funItemRoot.setOnClickListener(view -> onScannerClicked(view));
                break;
        }
    }

    private void onTakePhotoClicked(View view) {
        // Each tap sends an event through VcdAssistantUtils tagged by module_name: 3-1 for take
        // photo, 3-2 for an image, 3-3 for more. Scanner taps send none.
        VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "3-1");

        // A null listener just drops the tap after the event has been sent.
        if (mListener != null) mListener.onTakePhoto();
    }

    private void onScannerClicked(View view) {
        if (mListener != null) mListener.onScannerClick();
    }

    private void onMoreClicked(View view) {
        VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "3-3");

        if (mListener != null) mListener.onMoreClick();
    }

    private void onImageClicked(int position, View view) {
        VcdAssistantUtils.sendEventWithVarargs("006|013|01|040", true, "module_name", "3-2");

        final int imageIndex = position - (mLeadingCount-1);
        // The bounds check stops any position outside the image range from reaching
        // onImageSelected.
        if (mListener != null && imageIndex >= 0 && imageIndex < mImages.size()) {
            // The listener gets the adapter position, not the list index, together with the chosen
            // Uri.
            mListener.onImageSelected(position, mImages.get(imageIndex));
        }
    }

    // view types: 0 take photo, 1 more, 2 image, 3 scanner
    @Override
    public int getItemViewType(int position) {
        // The order of checks matters. With no images and a scanner, the count is 2 and position 1
        // is also the last one, but the scanner test comes first, so it stays a scanner cell and
        // no "more" cell appears.
        if (position == 0){
            return 0;
        }else if (mIsWidthScanner && position == 1){
            return 3;
        }else if (position == (mItemCount - 1)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list leaves only the leading cells: 1 (photo) or 2 (photo, scanner),
        // with no "more" cell. Otherwise there are images plus the non-image cells. For example,
        // 22 images with scanner give 25, capped to 24, so 21 images show and the "more" cell sits
        // at position 23.
        if (mImages == null || mImages.isEmpty()) {
            mItemCount = mLeadingCount-1;
        }else {
            mItemCount = mLeadingCount+ mImages.size();
            if (mItemCount > 24) {
                mItemCount = 24;
            }
        }
        return mItemCount;
    }

    /**
     * The list is kept by reference, and every cell is rebound.
     */
    public void setImages(ArrayList<Uri> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for the four cell kinds, called only when a listener was given.
     */
    public interface ActionListener {
        void onTakePhoto();
        void onImageSelected(int position, Uri content);
        void onScannerClick();
        void onMoreClick();
    }

    /**
     * Looks up all four view ids whatever layout was inflated. Ids the layout lacks come back null
     * from findViewById, so binding touches only the fields its view type's layout provides.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        SquareImageView imageView;
        FrameLayout funItemRoot;
        ImageView funImage;
        TextView funText;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            funItemRoot = itemView.findViewById(R.id.fun_item_root_layout);
            funImage = itemView.findViewById(R.id.fun_image);
            funText = itemView.findViewById(R.id.fun_text_view);
        }

    }
}
