/*
 * Inflates or wraps the item_common_color_footer_layout layout and binds a FrameLayout and a
 * CircleColorView. The FrameLayout field is the root itself, so only the CircleColorView is looked
 * up by ID. Either inflate overload ends in bind, which throws if that child cannot be found.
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

public final class ItemCommonColorFooterLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout itemLayout;

  @NonNull
  public final CircleColorView itemMoreColorView;

  private ItemCommonColorFooterLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout itemLayout, @NonNull CircleColorView itemMoreColorView) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.itemMoreColorView = itemMoreColorView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommonColorFooterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommonColorFooterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the layout's root comes back. Attaching with a true flag
    // needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.item_common_color_footer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommonColorFooterLayoutBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its ID.
    int id;
    missingId: {
      // The root is cast before any lookup, so a non-FrameLayout root fails with
      // ClassCastException even when item_more_color_view exists.
      FrameLayout itemLayout = (FrameLayout) rootView;

      id = R.id.item_more_color_view;
      CircleColorView itemMoreColorView = ViewBindings.findChildViewById(rootView, id);
      if (itemMoreColorView == null) {
        break missingId;
      }

      // itemLayout and getRoot return the same view, because the root is passed for both
      // arguments.
      return new ItemCommonColorFooterLayoutBinding((FrameLayout) rootView, itemLayout,
          itemMoreColorView);
    }
    // Only one lookup can fail here, so the message always names item_more_color_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
