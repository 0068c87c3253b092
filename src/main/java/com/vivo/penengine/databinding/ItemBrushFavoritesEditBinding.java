/*
 * Inflates or wraps the item_brush_favorites_edit layout, whose root is a LinearLayout, and binds
 * two SymbolImageViews and a FrameLayout under it. Either inflate overload leads to bind, which
 * returns only once all three children are found, or throws naming the first one missing.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.SymbolImageView;

public final class ItemBrushFavoritesEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SymbolImageView brushEditFinishView;

  @NonNull
  public final SymbolImageView brushEditView;

  @NonNull
  public final FrameLayout clickRootLayout;

  private ItemBrushFavoritesEditBinding(@NonNull LinearLayout rootView,
      @NonNull SymbolImageView brushEditFinishView, @NonNull SymbolImageView brushEditView,
      @NonNull FrameLayout clickRootLayout) {
    this.rootView = rootView;
    this.brushEditFinishView = brushEditFinishView;
    this.brushEditView = brushEditView;
    this.clickRootLayout = clickRootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBrushFavoritesEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBrushFavoritesEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root instead of parent. Attaching is done
    // separately just below.
    View root = inflater.inflate(R.layout.item_brush_favorites_edit, parent, false);
    // If attachToParent is true while parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBrushFavoritesEditBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break lands on the throw after the block, with id still holding the ID whose lookup
    // returned null.
    missingId: {
      id = R.id.brush_edit_finish_view;
      SymbolImageView brushEditFinishView = ViewBindings.findChildViewById(rootView, id);
      if (brushEditFinishView == null) {
        break missingId;
      }

      id = R.id.brush_edit_view;
      SymbolImageView brushEditView = ViewBindings.findChildViewById(rootView, id);
      if (brushEditView == null) {
        break missingId;
      }

      id = R.id.click_root_layout;
      FrameLayout clickRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (clickRootLayout == null) {
        break missingId;
      }

      // This is reached only after all three lookups succeed. A root that is not a LinearLayout
      // makes the cast throw ClassCastException.
      return new ItemBrushFavoritesEditBinding((LinearLayout) rootView, brushEditFinishView,
          brushEditView, clickRootLayout);
    }
    // For example, with click_root_layout missing but the other two present, id is
    // R.id.click_root_layout, and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
