/*
 * Binds the vivo_color_layout resource: a RelativeLayout root holding six required CircleColorView
 * descendants. Both inflate overloads end in bind. bind finds the six children by id, reuses the
 * root as colorLayout, and only then constructs the binding. A missing child makes bind throw
 * NullPointerException naming its id, so no partial binding is returned.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.CircleColorView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VivoColorLayoutBinding implements ViewBinding {
  /**
   * The same object as colorLayout; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleColorView blackColorView;

  @NonNull
  public final CircleColorView blueColorView;

  @NonNull
  public final RelativeLayout colorLayout;

  @NonNull
  public final CircleColorView greenColorView;

  @NonNull
  public final CircleColorView moreColorView;

  @NonNull
  public final CircleColorView orangeColorView;

  @NonNull
  public final CircleColorView redColorView;

  /**
   * Only bind calls this, after every lookup has succeeded, so all eight fields hold non-null
   * views.
   */
  private VivoColorLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleColorView blackColorView, @NonNull CircleColorView blueColorView,
      @NonNull RelativeLayout colorLayout, @NonNull CircleColorView greenColorView,
      @NonNull CircleColorView moreColorView, @NonNull CircleColorView orangeColorView,
      @NonNull CircleColorView redColorView) {
    this.rootView = rootView;
    this.blackColorView = blackColorView;
    this.blueColorView = blueColorView;
    this.colorLayout = colorLayout;
    this.greenColorView = greenColorView;
    this.moreColorView = moreColorView;
    this.orangeColorView = orangeColorView;
    this.redColorView = redColorView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VivoColorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VivoColorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes the call return the layout's RelativeLayout root, which
    // bind expects. attachToParent true requires a non-null parent, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.vivo_color_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VivoColorLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order black, blue, green, more, orange, red. A failure breaks out with id
    // holding the failed id, so only the first missing view is reported.
    missingId: {
      id = R.id.black_colorView;
      CircleColorView blackColorView = ViewBindings.findChildViewById(rootView, id);
      if (blackColorView == null) {
        break missingId;
      }

      id = R.id.blue_colorView;
      CircleColorView blueColorView = ViewBindings.findChildViewById(rootView, id);
      if (blueColorView == null) {
        break missingId;
      }

      // The root is the colorLayout view, so it is cast instead of looked up. This step does not
      // depend on the lookups around it, and it throws ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout colorLayout = (RelativeLayout) rootView;

      id = R.id.green_colorView;
      CircleColorView greenColorView = ViewBindings.findChildViewById(rootView, id);
      if (greenColorView == null) {
        break missingId;
      }

      id = R.id.more_colorView;
      CircleColorView moreColorView = ViewBindings.findChildViewById(rootView, id);
      if (moreColorView == null) {
        break missingId;
      }

      id = R.id.orange_colorView;
      CircleColorView orangeColorView = ViewBindings.findChildViewById(rootView, id);
      if (orangeColorView == null) {
        break missingId;
      }

      id = R.id.red_colorView;
      CircleColorView redColorView = ViewBindings.findChildViewById(rootView, id);
      if (redColorView == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view; the root is passed both as the binding
      // root and as colorLayout.
      return new VivoColorLayoutBinding((RelativeLayout) rootView, blackColorView, blueColorView,
          colorLayout, greenColorView, moreColorView, orangeColorView, redColorView);
    }
    // Example: with orange_colorView and red_colorView both absent, the break happens at the
    // orange check. The message names orange_colorView in package:id/orange_colorView form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
