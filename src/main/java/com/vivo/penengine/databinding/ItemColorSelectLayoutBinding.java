/*
 * Inflates or wraps the item_color_select_layout layout, a FrameLayout root holding two
 * ItemColorSelectViews. The root is exposed twice: privately through getRoot and publicly as a
 * field. Both inflate overloads go through bind, which needs both child views to be present.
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
import com.vivo.penengine.common.view.ItemColorSelectView;

public final class ItemColorSelectLayoutBinding implements ViewBinding {
  /**
   * getRoot returns this field. It always refers to the same object as the public rootView field,
   * since bind passes the root for both.
   */
  @NonNull
  private final FrameLayout rootView_;

  @NonNull
  public final ItemColorSelectView itemColorSelectView;

  @NonNull
  public final ItemColorSelectView maskView;

  /**
   * This field is not looked up by ID. It is the root view itself, so it can never be reported
   * missing.
   */
  @NonNull
  public final FrameLayout rootView;

  private ItemColorSelectLayoutBinding(@NonNull FrameLayout rootView_,
      @NonNull ItemColorSelectView itemColorSelectView, @NonNull ItemColorSelectView maskView,
      @NonNull FrameLayout rootView) {
    this.rootView_ = rootView_;
    this.itemColorSelectView = itemColorSelectView;
    this.maskView = maskView;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ItemColorSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_color_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorSelectLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.item_color_selectView;
      ItemColorSelectView itemColorSelectView = ViewBindings.findChildViewById(rootView, id);
      if (itemColorSelectView == null) {
        break missingId;
      }

      id = R.id.mask_view;
      ItemColorSelectView maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout. It runs only after
      // both child lookups have succeeded.
      FrameLayout rootView_ = (FrameLayout) rootView;

      // Both the first and last arguments are the same root view, so rootView_ and rootView end up
      // identical.
      return new ItemColorSelectLayoutBinding((FrameLayout) rootView, itemColorSelectView, maskView,
          rootView_);
    }
    // For example, when mask_view is absent, id is R.id.mask_view, and the exception message gives
    // its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
