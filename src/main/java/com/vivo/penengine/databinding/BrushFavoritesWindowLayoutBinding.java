/*
 * Gives typed access to the views of brush_favorites_window_layout, whose root is a ShadowLayout:
 * title views, layout containers, a divider, an edit control, a VRecyclerView and a
 * NestedScrollLayout, placeholder views and a switch button with its label. inflate creates the
 * hierarchy and delegates to bind, and bind also accepts a root inflated elsewhere. bind walks
 * fourteen child IDs in a fixed order, uses the root itself as shadowLayout, and throws on the
 * first ID it cannot find. No partly filled binding is ever returned.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SwitchImageLayout;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrushFavoritesWindowLayoutBinding implements ViewBinding {
  private final ShadowLayout rootView;

  public final LinearLayout blurLayout;

  public final LinearLayout contentLayout;

  public final VDivider dividerView;

  public final SwitchImageLayout editView;

  public final ImageView noBrushPlaceholder;

  public final LinearLayout noBrushPlaceholderLayout;

  public final TextView noBrushTextView;

  public final NestedScrollLayout recyclerScrollLayout;

  public final VRecyclerView recyclerView;

  /**
   * Same object as the root; bind does not search for it.
   */
  public final ShadowLayout shadowLayout;

  public final TextView sideOpenTextview;

  public final VLoadingMoveBoolButton sideViewOpen;

  public final LinearLayout sideViewOpenRootLayout;

  public final TextView title;

  public final FrameLayout titleLayout;

  /**
   * Inflates with no parent, so nothing is attached and the root gets no layout params from a
   * container.
   */
  public static BrushFavoritesWindowLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BrushFavoritesWindowLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only uses parent for layout params. addView below
    // does the attaching and throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.brush_favorites_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public ShadowLayout getRoot() {
    return rootView;
  }

  private BrushFavoritesWindowLayoutBinding(ShadowLayout rootView,
      LinearLayout blurLayout, LinearLayout contentLayout,
      VDivider dividerView, SwitchImageLayout editView,
      ImageView noBrushPlaceholder, LinearLayout noBrushPlaceholderLayout,
      TextView noBrushTextView, NestedScrollLayout recyclerScrollLayout,
      VRecyclerView recyclerView, ShadowLayout shadowLayout,
      TextView sideOpenTextview, VLoadingMoveBoolButton sideViewOpen,
      LinearLayout sideViewOpenRootLayout, TextView title,
      FrameLayout titleLayout) {
    this.rootView = rootView;
    this.blurLayout = blurLayout;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
    this.editView = editView;
    this.noBrushPlaceholder = noBrushPlaceholder;
    this.noBrushPlaceholderLayout = noBrushPlaceholderLayout;
    this.noBrushTextView = noBrushTextView;
    this.recyclerScrollLayout = recyclerScrollLayout;
    this.recyclerView = recyclerView;
    this.shadowLayout = shadowLayout;
    this.sideOpenTextview = sideOpenTextview;
    this.sideViewOpen = sideViewOpen;
    this.sideViewOpenRootLayout = sideViewOpenRootLayout;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  public static BrushFavoritesWindowLayoutBinding bind(View rootView) {
    // Leaves the block at the first missing required view, with its ID still in id.
    int id;
    missingId: {
      id = R.id.blur_layout;
      LinearLayout blurLayout = ViewBindings.findChildViewById(rootView, id);
      if (blurLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.divider_view;
      VDivider dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // This ID is editView in camelCase, unlike the snake_case IDs around it. Renaming it in the
      // layout means this reference must change too, or R.id.editView will not compile.
      id = R.id.editView;
      SwitchImageLayout editView = ViewBindings.findChildViewById(rootView, id);
      if (editView == null) {
        break missingId;
      }

      id = R.id.no_brush_placeholder;
      ImageView noBrushPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (noBrushPlaceholder == null) {
        break missingId;
      }

      id = R.id.no_brush_placeholder_layout;
      LinearLayout noBrushPlaceholderLayout = ViewBindings.findChildViewById(rootView, id);
      if (noBrushPlaceholderLayout == null) {
        break missingId;
      }

      id = R.id.no_brush_textView;
      TextView noBrushTextView = ViewBindings.findChildViewById(rootView, id);
      if (noBrushTextView == null) {
        break missingId;
      }

      id = R.id.recycler_scroll_layout;
      NestedScrollLayout recyclerScrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (recyclerScrollLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      VRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast comes after nine lookups, so a root of the wrong type shows up as
      // ClassCastException only when blur_layout through recycler_view are all present. Otherwise
      // a NullPointerException for the missing ID is thrown first.
      ShadowLayout shadowLayout = (ShadowLayout) rootView;

      id = R.id.side_open_textview;
      TextView sideOpenTextview = ViewBindings.findChildViewById(rootView, id);
      if (sideOpenTextview == null) {
        break missingId;
      }

      id = R.id.side_view_open;
      VLoadingMoveBoolButton sideViewOpen = ViewBindings.findChildViewById(rootView, id);
      if (sideViewOpen == null) {
        break missingId;
      }

      id = R.id.side_view_open_root_layout;
      LinearLayout sideViewOpenRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideViewOpenRootLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      FrameLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // rootView is cast again and passed as both the root and shadowLayout, so getRoot() and
      // shadowLayout refer to one view.
      return new BrushFavoritesWindowLayoutBinding((ShadowLayout) rootView, blurLayout, contentLayout,
          dividerView, editView, noBrushPlaceholder, noBrushPlaceholderLayout, noBrushTextView,
          recyclerScrollLayout, recyclerView, shadowLayout, sideOpenTextview, sideViewOpen,
          sideViewOpenRootLayout, title, titleLayout);
    }
    // For example, a root missing only side_view_open leaves the block with id equal to
    // R.id.side_view_open. The message then reads "Missing required view with ID:" followed by its
    // resource name, of the form package:id/side_view_open.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
