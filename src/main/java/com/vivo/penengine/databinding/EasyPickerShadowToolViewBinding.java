/*
 * Holds typed references to the tool icon and shadow image of the easy_picker_shadow_tool_view
 * resource, under a FrameLayout root. inflate builds the tree, and bind finds the icon first and
 * then the shadow. A binding is returned only when both exist, so both fields are always non-null.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.SymbolImageView;

public final class EasyPickerShadowToolViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SymbolImageView toolIcon;

  @NonNull
  public final ImageView toolShadow;

  /**
   * Only bind calls this, once both lookups have returned views.
   */
  private EasyPickerShadowToolViewBinding(@NonNull FrameLayout rootView,
      @NonNull SymbolImageView toolIcon, @NonNull ImageView toolShadow) {
    this.rootView = rootView;
    this.toolIcon = toolIcon;
    this.toolShadow = toolShadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EasyPickerShadowToolViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasyPickerShadowToolViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is separate from inflating and runs only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.easy_picker_shadow_tool_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EasyPickerShadowToolViewBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup. If the icon exists but tool_shadow does not, the break
      // leaves id equal to R.id.tool_shadow.
      id = R.id.tool_icon;
      SymbolImageView toolIcon = ViewBindings.findChildViewById(rootView, id);
      if (toolIcon == null) {
        break missingId;
      }

      id = R.id.tool_shadow;
      ImageView toolShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolShadow == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException after both children were found.
      return new EasyPickerShadowToolViewBinding((FrameLayout) rootView, toolIcon, toolShadow);
    }
    // The numeric id becomes its package:type/entry name, so the message identifies the first
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
