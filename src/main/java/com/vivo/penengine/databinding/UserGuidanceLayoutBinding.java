/*
 * View binding for the user guidance overlay. inflate creates the layout and bind resolves its
 * animation view, close button and three text views by id into final fields. The root must be a
 * FrameLayout, available both from getRoot and as rootLayout. bind throws NullPointerException
 * with the resource name of the first missing child, in lookup order.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.penengine.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UserGuidanceLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView finishGuidance;

  @NonNull
  public final TextView guidanceDescription;

  @NonNull
  public final TextView guidanceHeading;

  @NonNull
  public final FrameLayout rootLayout;

  private UserGuidanceLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull ImageView closeButton,
      @NonNull TextView finishGuidance, @NonNull TextView guidanceDescription,
      @NonNull TextView guidanceHeading, @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.closeButton = closeButton;
    this.finishGuidance = finishGuidance;
    this.guidanceDescription = guidanceDescription;
    this.guidanceHeading = guidanceHeading;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserGuidanceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserGuidanceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the inflated root, not the parent, is what bind receives; the
    // view is added to parent afterwards when requested.
    View root = inflater.inflate(R.layout.user_guidance_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserGuidanceLayoutBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so the error after the block names the right view.
    int id;
    missingId: {
      // The Lottie animation view is checked first, so a layout missing several views reports
      // animation_view before the others.
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.finish_guidance;
      TextView finishGuidance = ViewBindings.findChildViewById(rootView, id);
      if (finishGuidance == null) {
        break missingId;
      }

      id = R.id.guidance_description;
      TextView guidanceDescription = ViewBindings.findChildViewById(rootView, id);
      if (guidanceDescription == null) {
        break missingId;
      }

      id = R.id.guidance_heading;
      TextView guidanceHeading = ViewBindings.findChildViewById(rootView, id);
      if (guidanceHeading == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type raises
      // ClassCastException instead of the missing-id error.
      FrameLayout rootLayout = (FrameLayout) rootView;

      return new UserGuidanceLayoutBinding((FrameLayout) rootView, animationView, closeButton,
          finishGuidance, guidanceDescription, guidanceHeading, rootLayout);
    }
    // A lookup failed: its id is turned into a resource name such as package:id/entry for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
