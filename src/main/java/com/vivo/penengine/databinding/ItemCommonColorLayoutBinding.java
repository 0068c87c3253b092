/*
 * Inflates or wraps the item_common_color_layout layout, a FrameLayout root with one
 * CircleColorView child. Both inflate overloads reach bind, which looks up that child and reuses
 * the root as itemLayout.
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

public final class ItemCommonColorLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleColorView itemColorView;

  @NonNull
  public final FrameLayout itemLayout;

  private ItemCommonColorLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull CircleColorView itemColorView, @NonNull FrameLayout itemLayout) {
    this.rootView = rootView;
    this.itemColorView = itemColorView;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommonColorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommonColorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout's root because attaching is left to the check below. A true
    // attachToParent with a null parent throws from addView.
    View root = inflater.inflate(R.layout.item_common_color_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommonColorLayoutBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its ID.
    int id;
    missingId: {
      id = R.id.item_color_view;
      // This lookup comes before the root cast, so a missing item_color_view is reported even when
      // the root has the wrong type.
      CircleColorView itemColorView = ViewBindings.findChildViewById(rootView, id);
      if (itemColorView == null) {
        break missingId;
      }

      // itemLayout is the root itself, so it equals what getRoot returns. The cast throws
      // ClassCastException if the root is not a FrameLayout.
      FrameLayout itemLayout = (FrameLayout) rootView;

      return new ItemCommonColorLayoutBinding((FrameLayout) rootView, itemColorView, itemLayout);
    }
    // The break comes from the only lookup, so id is always R.id.item_color_view here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
