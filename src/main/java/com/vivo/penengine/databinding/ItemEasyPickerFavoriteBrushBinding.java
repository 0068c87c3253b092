/*
 * Maps the item_easy_picker_favorite_brush layout onto typed view fields. inflate builds the view
 * tree and hands its root to bind. bind looks up seven required children by id in a fixed order
 * and calls the private constructor only when every one is found; otherwise it throws a
 * NullPointerException naming the first missing id. The FrameLayout root is stored twice, as
 * rootView and as favoriteBackground, and all fields are final and set once in the constructor.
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
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.toolpicker.view.PreviewStrokeView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemEasyPickerFavoriteBrushBinding implements ViewBinding {
    /**
     * bind casts the root to FrameLayout, so the layout's root element must be a FrameLayout or a
     * subclass of it.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView brushColor;

    @NonNull
    public final PreviewStrokeView brushPreview;

    @NonNull
    public final FrameLayout favoriteBackground;

    @NonNull
    public final FrameLayout favoriteContent;

    @NonNull
    public final ImageView favoriteEmpty;

    @NonNull
    public final FrameLayout favoriteEmptyLayout;

    @NonNull
    public final SymbolImageView toolIcon;

    @NonNull
    public final ImageView toolShadow;

    /**
     * No parent is passed, so the root's layout_ attributes produce no LayoutParams and the tree
     * comes back detached.
     */
    @NonNull
    public static ItemEasyPickerFavoriteBrushBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemEasyPickerFavoriteBrushBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, because LayoutInflater would return the parent
        // instead of the new root if it attached. A given parent still supplies LayoutParams of
        // its own type for the root, and attaching is left to addView below.
        View root = inflater.inflate(R.layout.item_easy_picker_favorite_brush, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly.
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

    private ItemEasyPickerFavoriteBrushBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView brushColor, @NonNull PreviewStrokeView brushPreview,
            @NonNull FrameLayout favoriteBackground, @NonNull FrameLayout favoriteContent,
            @NonNull ImageView favoriteEmpty, @NonNull FrameLayout favoriteEmptyLayout,
            @NonNull SymbolImageView toolIcon, @NonNull ImageView toolShadow) {
        this.rootView = rootView;
        this.brushColor = brushColor;
        this.brushPreview = brushPreview;
        this.favoriteBackground = favoriteBackground;
        this.favoriteContent = favoriteContent;
        this.favoriteEmpty = favoriteEmpty;
        this.favoriteEmptyLayout = favoriteEmptyLayout;
        this.toolIcon = toolIcon;
        this.toolShadow = toolShadow;
    }

    @NonNull
    public static ItemEasyPickerFavoriteBrushBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a failed lookup it still names the view
        // that was missing.
        int id;
        // Each null check that fails drops out of this block to the shared error path; only the
        // innermost branch returns.
        missingId: {
            id = R.id.brush_color;
            ImageView brushColor = ViewBindings.findChildViewById(rootView, id);
            if (brushColor != null) {
                id = R.id.brush_preview;
                PreviewStrokeView brushPreview = ViewBindings.findChildViewById(rootView, id);
                if (brushPreview != null) {
                    // The root view itself serves as the favorite background.
                    FrameLayout favoriteBackground = (FrameLayout) rootView;
                    id = R.id.favorite_content;
                    FrameLayout favoriteContent = ViewBindings.findChildViewById(rootView, id);
                    if (favoriteContent != null) {
                        id = R.id.favorite_empty;
                        ImageView favoriteEmpty = ViewBindings.findChildViewById(rootView, id);
                        if (favoriteEmpty != null) {
                            id = R.id.favorite_empty_layout;
                            FrameLayout favoriteEmptyLayout = ViewBindings.findChildViewById(rootView, id);
                            if (favoriteEmptyLayout != null) {
                                id = R.id.tool_icon;
                                SymbolImageView toolIcon = ViewBindings.findChildViewById(rootView, id);
                                if (toolIcon != null) {
                                    id = R.id.tool_shadow;
                                    ImageView toolShadow = ViewBindings.findChildViewById(rootView, id);
                                    if (toolShadow != null) {
                                        return new ItemEasyPickerFavoriteBrushBinding((FrameLayout) rootView,
                                                brushColor, brushPreview, favoriteBackground, favoriteContent,
                                                favoriteEmpty, favoriteEmptyLayout, toolIcon, toolShadow);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after some lookup returned null. For example, if brush_color and
            // brush_preview exist but favorite_content does not, id is left at
            // R.id.favorite_content and that view is reported.
            break missingId;
        }
        // getResourceName turns the numeric id into its package:type/entry name so the exception
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
