/*
 * Binds brush_size_select_layout, a LinearLayout root with five CircleView children, to one field
 * per child, numbered 0 through 4. inflate creates the views and delegates to bind, and bind also
 * accepts a root built elsewhere. bind looks the five IDs up in order, starting with 0, and throws
 * on the first one that is absent.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.CircleView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BrushSizeSelectLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Fields size0 to size4 match IDs size0_circleView to size4_circleView one for one, and the
   * constructor and bind keep the same order.
   */
  public final CircleView size0CircleView;

  public final CircleView size1CircleView;

  public final CircleView size2CircleView;

  public final CircleView size3CircleView;

  public final CircleView size4CircleView;

  public static BrushSizeSelectLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BrushSizeSelectLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so a true attachToParent with a null parent throws
    // there.
    View root = inflater.inflate(R.layout.brush_size_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  private BrushSizeSelectLayoutBinding(LinearLayout rootView,
      CircleView size0CircleView, CircleView size1CircleView,
      CircleView size2CircleView, CircleView size3CircleView,
      CircleView size4CircleView) {
    this.rootView = rootView;
    this.size0CircleView = size0CircleView;
    this.size1CircleView = size1CircleView;
    this.size2CircleView = size2CircleView;
    this.size3CircleView = size3CircleView;
    this.size4CircleView = size4CircleView;
  }

  public static BrushSizeSelectLayoutBinding bind(View rootView) {
    // Leaves the block at the first missing required view, with its ID still in id.
    int id;
    missingId: {
      id = R.id.size0_circleView;
      CircleView size0CircleView = ViewBindings.findChildViewById(rootView, id);
      if (size0CircleView == null) {
        break missingId;
      }

      id = R.id.size1_circleView;
      CircleView size1CircleView = ViewBindings.findChildViewById(rootView, id);
      if (size1CircleView == null) {
        break missingId;
      }

      id = R.id.size2_circleView;
      CircleView size2CircleView = ViewBindings.findChildViewById(rootView, id);
      if (size2CircleView == null) {
        break missingId;
      }

      id = R.id.size3_circleView;
      CircleView size3CircleView = ViewBindings.findChildViewById(rootView, id);
      if (size3CircleView == null) {
        break missingId;
      }

      id = R.id.size4_circleView;
      CircleView size4CircleView = ViewBindings.findChildViewById(rootView, id);
      if (size4CircleView == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all five lookups succeed, so a root of another
      // type that has every child fails here with ClassCastException.
      return new BrushSizeSelectLayoutBinding((LinearLayout) rootView, size0CircleView, size1CircleView,
          size2CircleView, size3CircleView, size4CircleView);
    }
    // With size0 to size2 present and size3_circleView absent, id holds R.id.size3_circleView and
    // the message names it; size4_circleView is never checked in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
