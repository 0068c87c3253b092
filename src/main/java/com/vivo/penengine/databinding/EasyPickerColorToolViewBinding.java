/*
 * Holds a typed reference to the one CircleColorView in the easy_picker_color_tool_view resource,
 * under a FrameLayout root. inflate builds the tree, and bind finds the child by id and fails if
 * it is absent.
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

public final class EasyPickerColorToolViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleColorView toolCircleColor;

  private EasyPickerColorToolViewBinding(@NonNull FrameLayout rootView,
      @NonNull CircleColorView toolCircleColor) {
    this.rootView = rootView;
    this.toolCircleColor = toolCircleColor;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EasyPickerColorToolViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasyPickerColorToolViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached to parent only when attachToParent is true; parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.easy_picker_color_tool_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EasyPickerColorToolViewBinding bind(@NonNull View rootView) {
    // With a single view to find, a plain check replaces the labeled-block pattern. id is still
    // the value reported if the lookup fails.
    int id = R.id.tool_circle_color;
    CircleColorView toolCircleColor = ViewBindings.findChildViewById(rootView, id);
    if (toolCircleColor == null) {
      // Reports the missing view by its resource name, e.g. one ending in id/tool_circle_color,
      // instead of a number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a FrameLayout, or this cast throws ClassCastException after the child was
    // found.
    return new EasyPickerColorToolViewBinding((FrameLayout) rootView, toolCircleColor);
  }
}
