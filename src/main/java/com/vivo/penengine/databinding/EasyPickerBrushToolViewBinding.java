/*
 * Holds typed references to the views of the easy_picker_brush_tool_view resource, a FrameLayout
 * with a color image, a tool icon and a shadow image. inflate builds the tree and bind finds the
 * three children by id in that order. A binding is returned only if all three are present;
 * otherwise bind throws, naming the first one missing.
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

public final class EasyPickerBrushToolViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView brushColor;

  @NonNull
  public final SymbolImageView toolIcon;

  @NonNull
  public final ImageView toolShadow;

  /**
   * Reached only from bind after all lookups succeed, so none of the three view fields can be
   * null.
   */
  private EasyPickerBrushToolViewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView brushColor, @NonNull SymbolImageView toolIcon,
      @NonNull ImageView toolShadow) {
    this.rootView = rootView;
    this.brushColor = brushColor;
    this.toolIcon = toolIcon;
    this.toolShadow = toolShadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EasyPickerBrushToolViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasyPickerBrushToolViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; adding to parent happens only when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.easy_picker_brush_tool_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EasyPickerBrushToolViewBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // id tracks the lookup in progress. If tool_icon is missing, brush_color has already been
      // found and the break leaves id equal to R.id.tool_icon.
      id = R.id.brush_color;
      ImageView brushColor = ViewBindings.findChildViewById(rootView, id);
      if (brushColor == null) {
        break missingId;
      }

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

      // Casting the root to FrameLayout throws ClassCastException if the tree's top view is of
      // another type.
      return new EasyPickerBrushToolViewBinding((FrameLayout) rootView, brushColor, toolIcon,
          toolShadow);
    }
    // The resource name turns the numeric id into a readable entry, so the exception points at the
    // view missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
