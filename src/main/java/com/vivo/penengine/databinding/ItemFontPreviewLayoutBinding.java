/*
 * Maps the item_font_preview_layout tree onto its FrameLayout root and three child views. inflate
 * builds the tree and passes the root to bind. bind checks background_view, font_preview_imageView
 * and select_view in that order and builds the binding only if all three exist; otherwise it
 * throws a NullPointerException naming the first absent id.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.penengine.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemFontPreviewLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Declared as plain View, so any view class carrying background_view satisfies the lookup; the
     * same holds for selectView.
     */
    @NonNull
    public final View backgroundView;

    @NonNull
    public final ImageView fontPreviewImageView;

    @NonNull
    public final View selectView;

    @NonNull
    public static ItemFontPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFontPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned value the new root rather than the
        // parent, while the parent still sets the root's LayoutParams.
        View root = inflater.inflate(R.layout.item_font_preview_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    private ItemFontPreviewLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull View backgroundView, @NonNull ImageView fontPreviewImageView,
            @NonNull View selectView) {
        this.rootView = rootView;
        this.backgroundView = backgroundView;
        this.fontPreviewImageView = fontPreviewImageView;
        this.selectView = selectView;
    }

    @NonNull
    public static ItemFontPreviewLayoutBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so the error path can name whichever view was absent.
        int id;
        missingId: {
            id = R.id.background_view;
            View backgroundView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundView != null) {
                id = R.id.font_preview_imageView;
                ImageView fontPreviewImageView = ViewBindings.findChildViewById(rootView, id);
                if (fontPreviewImageView != null) {
                    id = R.id.select_view;
                    View selectView = ViewBindings.findChildViewById(rootView, id);
                    if (selectView != null) {
                        return new ItemFontPreviewLayoutBinding((FrameLayout) rootView, backgroundView,
                                fontPreviewImageView, selectView);
                    }
                }
            }
            // Only reached when a lookup returned null. With background_view present but
            // font_preview_imageView missing, id stays R.id.font_preview_imageView and select_view
            // is never looked up.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
