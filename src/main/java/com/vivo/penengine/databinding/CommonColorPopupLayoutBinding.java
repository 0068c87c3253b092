/*
 * Holds typed references to the views of the common_color_popup_layout resource. inflate builds
 * the tree and passes its root to bind, which finds the blur layout, the color list and the title
 * text by id and takes the root itself as the ShadowLayout. Construction happens only after all
 * three lookups succeed, so every field is non-null and fixed afterwards.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ShadowLayout;

public final class CommonColorPopupLayoutBinding implements ViewBinding {
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final LinearLayout blurLayout;

  @NonNull
  public final RecyclerView colorRecyclerView;

  /**
   * Same object as rootView: bind fills it from the cast root rather than from an id lookup.
   */
  @NonNull
  public final ShadowLayout shadowLayout;

  @NonNull
  public final TextView titleTextView;

  private CommonColorPopupLayoutBinding(@NonNull ShadowLayout rootView,
      @NonNull LinearLayout blurLayout, @NonNull RecyclerView colorRecyclerView,
      @NonNull ShadowLayout shadowLayout, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.blurLayout = blurLayout;
    this.colorRecyclerView = colorRecyclerView;
    this.shadowLayout = shadowLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonColorPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonColorPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lets the root's layout attributes resolve. It is attached below only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.common_color_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonColorPopupLayoutBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // Each lookup stores its id first, so a break leaves id naming the missing view. If
      // color_recycler_view is absent, id holds R.id.color_recycler_view when the block exits.
      id = R.id.blur_layout;
      LinearLayout blurLayout = ViewBindings.findChildViewById(rootView, id);
      if (blurLayout == null) {
        break missingId;
      }

      id = R.id.color_recycler_view;
      RecyclerView colorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (colorRecyclerView == null) {
        break missingId;
      }

      // A root that is not a ShadowLayout throws ClassCastException here, after the two earlier
      // lookups pass and before the title is checked.
      ShadowLayout shadowLayout = (ShadowLayout) rootView;

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new CommonColorPopupLayoutBinding((ShadowLayout) rootView, blurLayout, colorRecyclerView,
          shadowLayout, titleTextView);
    }
    // The resource name, in package:type/entry form, makes the failure message point at the layout
    // entry rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
