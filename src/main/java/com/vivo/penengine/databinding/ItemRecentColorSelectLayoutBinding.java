/*
 * Maps the item_recent_color_select_layout tree onto a FrameLayout root, a mask ImageView and an
 * ItemRecentColorSelectView. bind looks up the mask first and the select view second. The binding
 * is built only when both exist; otherwise a NullPointerException names the first id that was not
 * found.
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
import com.vivo.penengine.common.view.ItemRecentColorSelectView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemRecentColorSelectLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView itemRecentColorMaskView;

    /**
     * Typed as ItemRecentColorSelectView, so a view of another class with this id makes the
     * assignment in bind throw ClassCastException instead of yielding null.
     */
    @NonNull
    public final ItemRecentColorSelectView itemRecentColorSelectView;

    @NonNull
    public static ItemRecentColorSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecentColorSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root LayoutParams of the parent's type
        // and leaves attachment to the addView call below.
        View root = inflater.inflate(R.layout.item_recent_color_select_layout, parent, false);
        // Requires a non-null parent when true.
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

    private ItemRecentColorSelectLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView itemRecentColorMaskView,
            @NonNull ItemRecentColorSelectView itemRecentColorSelectView) {
        this.rootView = rootView;
        this.itemRecentColorMaskView = itemRecentColorMaskView;
        this.itemRecentColorSelectView = itemRecentColorSelectView;
    }

    @NonNull
    public static ItemRecentColorSelectLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.item_recent_color_mask_view;
            ImageView itemRecentColorMaskView = ViewBindings.findChildViewById(rootView, id);
            if (itemRecentColorMaskView != null) {
                id = R.id.item_recent_color_selectView;
                ItemRecentColorSelectView itemRecentColorSelectView = ViewBindings.findChildViewById(rootView, id);
                if (itemRecentColorSelectView != null) {
                    return new ItemRecentColorSelectLayoutBinding((FrameLayout) rootView, itemRecentColorMaskView,
                            itemRecentColorSelectView);
                }
            }
            // Only reached after a failed lookup. If the mask view is absent, the select view is
            // never searched and the message names item_recent_color_mask_view.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
