/*
 * Maps the pick_color_layout tree, whose root is a ColorPickerLayout, onto a binding with one
 * looked-up child, color_picker_view, of type ColorPickerView. The root is stored twice, as
 * rootView and as shadowLayout, so both fields and getRoot() give the same instance. bind throws a
 * NullPointerException naming color_picker_view if it is absent.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ColorPickerLayout;
import com.vivo.penengine.common.view.ColorPickerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PickColorLayoutBinding implements ViewBinding {
    @NonNull
    private final ColorPickerLayout rootView;

    @NonNull
    public final ColorPickerView colorPickerView;

    @NonNull
    public final ColorPickerLayout shadowLayout;

    @NonNull
    public static PickColorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PickColorLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view the new root. The parent only shapes its
        // LayoutParams, and addView below needs the parent to be non-null.
        View root = inflater.inflate(R.layout.pick_color_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ColorPickerLayout getRoot() {
        return rootView;
    }

    private PickColorLayoutBinding(@NonNull ColorPickerLayout rootView,
            @NonNull ColorPickerView colorPickerView,
            @NonNull ColorPickerLayout shadowLayout) {
        this.rootView = rootView;
        this.colorPickerView = colorPickerView;
        this.shadowLayout = shadowLayout;
    }

    @NonNull
    public static PickColorLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.color_picker_view;
            ColorPickerView colorPickerView = ViewBindings.findChildViewById(rootView, id);
            if (colorPickerView != null) {
                // rootView is passed for both the root and shadowLayout parameters, and the cast
                // requires a ColorPickerLayout root.
                return new PickColorLayoutBinding((ColorPickerLayout) rootView, colorPickerView,
                        (ColorPickerLayout) rootView);
            }
            // Only reached when color_picker_view was not found, so id here always equals
            // R.id.color_picker_view.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
