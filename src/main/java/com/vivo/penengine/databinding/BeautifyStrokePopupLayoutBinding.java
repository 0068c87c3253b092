/*
 * Binds the beautify_stroke_popup_layout hierarchy, rooted at a ShadowLayout, to typed fields for
 * its title, font chooser, font preview list and update tip. inflate creates the views and hands
 * the root to bind, and bind can also take a root that already exists. bind checks the four child
 * IDs in a fixed order and reports the first one it cannot find.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.listitem.ClickableSpanTextView;
import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ShadowLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BeautifyStrokePopupLayoutBinding implements ViewBinding {
  private final ShadowLayout rootView;

  public final TextView chooseFontView;

  public final RecyclerView fontPreviewRecyclerView;

  /**
   * Same object as the root that getRoot returns, not a separate child.
   */
  public final ShadowLayout shadowLayout;

  public final TextView titleView;

  public final ClickableSpanTextView updateTipTextView;

  public static BeautifyStrokePopupLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BeautifyStrokePopupLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below rather than by the inflater, so passing true with
    // a null parent throws at addView.
    View root = inflater.inflate(R.layout.beautify_stroke_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public ShadowLayout getRoot() {
    return rootView;
  }

  private BeautifyStrokePopupLayoutBinding(ShadowLayout rootView,
      TextView chooseFontView, RecyclerView fontPreviewRecyclerView,
      ShadowLayout shadowLayout, TextView titleView,
      ClickableSpanTextView updateTipTextView) {
    this.rootView = rootView;
    this.chooseFontView = chooseFontView;
    this.fontPreviewRecyclerView = fontPreviewRecyclerView;
    this.shadowLayout = shadowLayout;
    this.titleView = titleView;
    this.updateTipTextView = updateTipTextView;
  }

  public static BeautifyStrokePopupLayoutBinding bind(View rootView) {
    // Leaves the block at the first missing required view, with its ID still in id.
    int id;
    missingId: {
      id = R.id.choose_font_view;
      TextView chooseFontView = ViewBindings.findChildViewById(rootView, id);
      if (chooseFontView == null) {
        break missingId;
      }

      id = R.id.font_preview_recyclerView;
      RecyclerView fontPreviewRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fontPreviewRecyclerView == null) {
        break missingId;
      }

      // The root itself serves as shadowLayout, so no lookup is needed. This cast runs only after
      // the first two lookups succeed, so a root of the wrong type that also lacks
      // choose_font_view throws NullPointerException, not ClassCastException.
      ShadowLayout shadowLayout = (ShadowLayout) rootView;

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.update_tip_textView;
      ClickableSpanTextView updateTipTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateTipTextView == null) {
        break missingId;
      }

      return new BeautifyStrokePopupLayoutBinding((ShadowLayout) rootView, chooseFontView,
          fontPreviewRecyclerView, shadowLayout, titleView, updateTipTextView);
    }
    // For example, if choose_font_view and font_preview_recyclerView are found but title_view is
    // not, id still holds R.id.title_view here and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
