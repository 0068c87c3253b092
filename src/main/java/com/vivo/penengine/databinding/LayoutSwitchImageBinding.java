/*
 * Maps the layout_switch_image tree onto a FrameLayout root with two SymbolImageView children,
 * checked_image_view and unchecked_image_view. bind looks them up in that order and builds the
 * binding only if both exist; otherwise it throws a NullPointerException naming the first one not
 * found.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.SymbolImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutSwitchImageBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SymbolImageView checkedImageView;

    @NonNull
    public final SymbolImageView uncheckedImageView;

    @NonNull
    public static LayoutSwitchImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutSwitchImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root matching LayoutParams while
        // keeping the returned view the root itself. Attachment happens through addView, which
        // needs parent to be non-null.
        View root = inflater.inflate(R.layout.layout_switch_image, parent, false);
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

    private LayoutSwitchImageBinding(@NonNull FrameLayout rootView,
            @NonNull SymbolImageView checkedImageView,
            @NonNull SymbolImageView uncheckedImageView) {
        this.rootView = rootView;
        this.checkedImageView = checkedImageView;
        this.uncheckedImageView = uncheckedImageView;
    }

    @NonNull
    public static LayoutSwitchImageBinding bind(@NonNull View rootView) {
        // id records the lookup in progress, so the error path can name a missing view.
        int id;
        missingId: {
            id = R.id.checked_image_view;
            SymbolImageView checkedImageView = ViewBindings.findChildViewById(rootView, id);
            if (checkedImageView != null) {
                id = R.id.unchecked_image_view;
                SymbolImageView uncheckedImageView = ViewBindings.findChildViewById(rootView, id);
                if (uncheckedImageView != null) {
                    return new LayoutSwitchImageBinding((FrameLayout) rootView, checkedImageView,
                            uncheckedImageView);
                }
            }
            // Only reached after a null lookup. When checked_image_view is absent,
            // unchecked_image_view is never searched and the message names checked_image_view.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
