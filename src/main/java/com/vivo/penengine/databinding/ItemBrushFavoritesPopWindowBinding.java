/*
 * Inflates or wraps the item_brush_favorites_pop_window layout. It binds the same six child IDs as
 * ItemBrushFavoritesBinding under a RelativeLayout root, but from a different layout resource.
 * Both inflate paths finish in bind, which looks the children up in a fixed order. It returns a
 * binding only once every child is found, and otherwise throws naming the first absent ID.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.toolpicker.view.PreviewStrokeView;

public final class ItemBrushFavoritesPopWindowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView penImageViewBasic;

  @NonNull
  public final ImageView penImageViewColor;

  @NonNull
  public final ImageView penImageViewShadow;

  @NonNull
  public final PreviewStrokeView penSizeLevel;

  @NonNull
  public final FrameLayout penTypeRootLayout;

  @NonNull
  public final SymbolImageView removeView;

  private ItemBrushFavoritesPopWindowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView penImageViewBasic, @NonNull ImageView penImageViewColor,
      @NonNull ImageView penImageViewShadow, @NonNull PreviewStrokeView penSizeLevel,
      @NonNull FrameLayout penTypeRootLayout, @NonNull SymbolImageView removeView) {
    this.rootView = rootView;
    this.penImageViewBasic = penImageViewBasic;
    this.penImageViewColor = penImageViewColor;
    this.penImageViewShadow = penImageViewShadow;
    this.penSizeLevel = penSizeLevel;
    this.penTypeRootLayout = penTypeRootLayout;
    this.removeView = removeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrushFavoritesPopWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent overload yields a detached root whose layout attributes have no parent to turn
    // into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrushFavoritesPopWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the layout's root, which bind
    // expects. Here parent is used only to generate that root's LayoutParams.
    View root = inflater.inflate(R.layout.item_brush_favorites_pop_window, parent, false);
    // Attaching requires a non-null parent. With a null parent and true, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrushFavoritesPopWindowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // id is reassigned before every lookup, so a break from any check leaves it naming exactly the
    // child that was not found.
    missingId: {
      id = R.id.pen_imageView_basic;
      ImageView penImageViewBasic = ViewBindings.findChildViewById(rootView, id);
      if (penImageViewBasic == null) {
        break missingId;
      }

      id = R.id.pen_imageView_color;
      ImageView penImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (penImageViewColor == null) {
        break missingId;
      }

      id = R.id.pen_imageView_shadow;
      ImageView penImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (penImageViewShadow == null) {
        break missingId;
      }

      id = R.id.pen_size_level;
      PreviewStrokeView penSizeLevel = ViewBindings.findChildViewById(rootView, id);
      if (penSizeLevel == null) {
        break missingId;
      }

      id = R.id.pen_type_root_layout;
      FrameLayout penTypeRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (penTypeRootLayout == null) {
        break missingId;
      }

      id = R.id.remove_view;
      SymbolImageView removeView = ViewBindings.findChildViewById(rootView, id);
      if (removeView == null) {
        break missingId;
      }

      // All six children were found by this point. The cast to RelativeLayout fails with
      // ClassCastException for any other root type.
      return new ItemBrushFavoritesPopWindowBinding((RelativeLayout) rootView, penImageViewBasic,
          penImageViewColor, penImageViewShadow, penSizeLevel, penTypeRootLayout, removeView);
    }
    // Reached only through a break. For instance, if only remove_view is missing, the five earlier
    // lookups pass, and the message names remove_view by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
