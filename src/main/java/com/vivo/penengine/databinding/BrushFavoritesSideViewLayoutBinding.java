/*
 * Holds typed references into the brush_favorites_side_view_layout tree, whose root is an
 * InterceptFrameLayout: its content container, an edit icon, three mask images, the pen list, its
 * container and a shadow wrapper. inflate builds the tree and passes its root to bind, and bind
 * may also be called on a root inflated elsewhere. bind resolves each required child in a fixed
 * order and throws on the first one missing, naming that ID's resource. A returned binding
 * therefore has every field set.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.toolpicker.view.CustomInterceptFrameLayout;
import com.vivo.penengine.toolpicker.view.InterceptFrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrushFavoritesSideViewLayoutBinding implements ViewBinding {
  private final InterceptFrameLayout rootView;

  /**
   * Refers to the root view itself, the same object getRoot returns.
   */
  public final InterceptFrameLayout brushRootLayout;

  public final CustomInterceptFrameLayout contentLayout;

  public final SymbolImageView editView;

  public final ImageView maskView;

  public final ImageView maskViewBottom;

  public final ImageView maskViewTop;

  public final VRecyclerView penRecyclerview;

  public final FrameLayout recyclerviewRoot;

  public final ShadowLayout shadowLayout;

  /**
   * Uses no parent, so the inflated root is never attached and receives no layout params from a
   * container.
   */
  public static BrushFavoritesSideViewLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BrushFavoritesSideViewLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.brush_favorites_side_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public InterceptFrameLayout getRoot() {
    return rootView;
  }

  private BrushFavoritesSideViewLayoutBinding(InterceptFrameLayout rootView,
      InterceptFrameLayout brushRootLayout,
      CustomInterceptFrameLayout contentLayout, SymbolImageView editView,
      ImageView maskView, ImageView maskViewBottom,
      ImageView maskViewTop, VRecyclerView penRecyclerview,
      FrameLayout recyclerviewRoot, ShadowLayout shadowLayout) {
    this.rootView = rootView;
    this.brushRootLayout = brushRootLayout;
    this.contentLayout = contentLayout;
    this.editView = editView;
    this.maskView = maskView;
    this.maskViewBottom = maskViewBottom;
    this.maskViewTop = maskViewTop;
    this.penRecyclerview = penRecyclerview;
    this.recyclerviewRoot = recyclerviewRoot;
    this.shadowLayout = shadowLayout;
  }

  public static BrushFavoritesSideViewLayoutBinding bind(View rootView) {
    // Leaves the block at the first missing required view, with its ID still in id.
    int id;
    missingId: {
      // Because this cast comes first, a root that is not an InterceptFrameLayout fails with
      // ClassCastException before any child lookup. A missing child later yields
      // NullPointerException instead.
      InterceptFrameLayout brushRootLayout = (InterceptFrameLayout) rootView;

      id = R.id.content_layout;
      CustomInterceptFrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.edit_view;
      SymbolImageView editView = ViewBindings.findChildViewById(rootView, id);
      if (editView == null) {
        break missingId;
      }

      id = R.id.mask_view;
      ImageView maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      id = R.id.mask_view_bottom;
      ImageView maskViewBottom = ViewBindings.findChildViewById(rootView, id);
      if (maskViewBottom == null) {
        break missingId;
      }

      id = R.id.mask_view_top;
      ImageView maskViewTop = ViewBindings.findChildViewById(rootView, id);
      if (maskViewTop == null) {
        break missingId;
      }

      id = R.id.pen_recyclerview;
      VRecyclerView penRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (penRecyclerview == null) {
        break missingId;
      }

      id = R.id.recyclerview_root;
      FrameLayout recyclerviewRoot = ViewBindings.findChildViewById(rootView, id);
      if (recyclerviewRoot == null) {
        break missingId;
      }

      id = R.id.shadow_layout;
      // Here shadow_layout is a child found by lookup, unlike the layouts in which the root itself
      // is the ShadowLayout.
      ShadowLayout shadowLayout = ViewBindings.findChildViewById(rootView, id);
      if (shadowLayout == null) {
        break missingId;
      }

      return new BrushFavoritesSideViewLayoutBinding((InterceptFrameLayout) rootView,
          brushRootLayout, contentLayout, editView, maskView, maskViewBottom, maskViewTop,
          penRecyclerview, recyclerviewRoot, shadowLayout);
    }
    // If content_layout through mask_view_top are found but pen_recyclerview is not, id still
    // equals R.id.pen_recyclerview. The exception message then carries its resource name, of the
    // form package:id/pen_recyclerview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
