/*
 * Wraps the alpha_progress_layout hierarchy, whose root is a LinearLayout, and holds typed
 * references to its seek bar and text view. Callers either call inflate, which creates the views
 * and then hands the root to bind, or pass a root that already exists straight to bind. bind
 * throws if any required child is absent, so a returned binding never holds a null field.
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

public final class AlphaProgressLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final SeekBar alphaSeekBar;

  public final TextView alphaTextView;

  /**
   * Inflates with no parent, so the root is never attached and gets no layout params from a
   * container.
   */
  public static AlphaProgressLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AlphaProgressLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is false, so parent only supplies layout params and addView below does the attaching;
    // a true attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.alpha_progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  private AlphaProgressLayoutBinding(LinearLayout rootView,
      SeekBar alphaSeekBar, TextView alphaTextView) {
    this.rootView = rootView;
    this.alphaSeekBar = alphaSeekBar;
    this.alphaTextView = alphaTextView;
  }

  public static AlphaProgressLayoutBinding bind(View rootView) {
    // Leaves the block at the first missing required view, with its ID still in id.
    int id;
    missingId: {
      id = R.id.alpha_seek_bar;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when none has the ID.
      SeekBar alphaSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (alphaSeekBar == null) {
        break missingId;
      }

      id = R.id.alpha_text_view;
      TextView alphaTextView = ViewBindings.findChildViewById(rootView, id);
      if (alphaTextView == null) {
        break missingId;
      }

      return new AlphaProgressLayoutBinding((LinearLayout) rootView, alphaSeekBar, alphaTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
