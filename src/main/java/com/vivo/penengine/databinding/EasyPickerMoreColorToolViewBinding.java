/*
 * Holds a typed reference to the one CircleColorView in the easy_picker_more_color_tool_view
 * resource, under a FrameLayout root. inflate builds the tree and bind finds the child by id; if
 * it is absent, bind throws rather than return a binding.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.CircleColorView;

public final class EasyPickerMoreColorToolViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleColorView toolMoreColor;

  private EasyPickerMoreColorToolViewBinding(@NonNull FrameLayout rootView,
      @NonNull CircleColorView toolMoreColor) {
    this.rootView = rootView;
    this.toolMoreColor = toolMoreColor;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EasyPickerMoreColorToolViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasyPickerMoreColorToolViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached, then appended to parent only when attachToParent is true,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.easy_picker_more_color_tool_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EasyPickerMoreColorToolViewBinding bind(@NonNull View rootView) {
    // One lookup only, so a direct null check replaces the labeled block; id is what gets reported
    // on failure.
    int id = R.id.tool_more_color;
    CircleColorView toolMoreColor = ViewBindings.findChildViewById(rootView, id);
    if (toolMoreColor == null) {
      // The resource name, e.g. one ending in id/tool_more_color, tells which view the layout
      // lacks.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a FrameLayout; any other type throws ClassCastException here.
    return new EasyPickerMoreColorToolViewBinding((FrameLayout) rootView, toolMoreColor);
  }
}
