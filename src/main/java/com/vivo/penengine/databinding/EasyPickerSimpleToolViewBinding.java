/*
 * Holds a typed reference to the single tool icon in the easy_picker_simple_tool_view resource,
 * under a FrameLayout root. inflate builds the tree and bind finds the icon by id; the binding
 * exists only if the icon is present.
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
import com.vivo.penengine.common.view.SymbolImageView;

public final class EasyPickerSimpleToolViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SymbolImageView toolIcon;

  private EasyPickerSimpleToolViewBinding(@NonNull FrameLayout rootView,
      @NonNull SymbolImageView toolIcon) {
    this.rootView = rootView;
    this.toolIcon = toolIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EasyPickerSimpleToolViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasyPickerSimpleToolViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching to parent happens only when attachToParent is true; parent must then be non-null.
    View root = inflater.inflate(R.layout.easy_picker_simple_tool_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EasyPickerSimpleToolViewBinding bind(@NonNull View rootView) {
    // With one view to find, a direct null check replaces the labeled block, and id is what gets
    // reported if the icon is absent.
    int id = R.id.tool_icon;
    SymbolImageView toolIcon = ViewBindings.findChildViewById(rootView, id);
    if (toolIcon == null) {
      // The resource name, e.g. one ending in id/tool_icon, says which view is missing.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a FrameLayout; another type throws ClassCastException after the icon was
    // found.
    return new EasyPickerSimpleToolViewBinding((FrameLayout) rootView, toolIcon);
  }
}
