/*
 * Binds brush_progress_layout, whose root is a LinearLayout, to typed fields for its seek bar and
 * text view. inflate builds the views and then calls bind, which can also be used on its own with
 * a root inflated elsewhere. bind throws rather than return a binding with a null field.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vivo.penengine.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrushProgressLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final SeekBar brushSeekBar;

  public final TextView brushTextView;

  public static BrushProgressLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BrushProgressLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params. Attaching happens through addView, which fails with
    // a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.brush_progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  private BrushProgressLayoutBinding(LinearLayout rootView,
      SeekBar brushSeekBar, TextView brushTextView) {
    this.rootView = rootView;
    this.brushSeekBar = brushSeekBar;
    this.brushTextView = brushTextView;
  }

  public static BrushProgressLayoutBinding bind(View rootView) {
    // Leaves the block at the first missing required view, with its ID still in id.
    int id;
    missingId: {
      id = R.id.brush_seek_bar;
      SeekBar brushSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (brushSeekBar == null) {
        break missingId;
      }

      id = R.id.brush_text_view;
      TextView brushTextView = ViewBindings.findChildViewById(rootView, id);
      if (brushTextView == null) {
        break missingId;
      }

      return new BrushProgressLayoutBinding((LinearLayout) rootView, brushSeekBar, brushTextView);
    }
    // If brush_seek_bar is found but brush_text_view is not, id is R.id.brush_text_view here and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
