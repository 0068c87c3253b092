/*
 * Turns the pen layout resource into typed view references. inflate builds the view tree and hands
 * its root to bind. bind resolves every required child by id and passes them all, in one call, to
 * the private constructor. A caller may also call bind on a tree it already has, as long as the
 * root is an InterceptScrollView that holds every listed id. Each tool group (ballPointPen, erase,
 * fountainPen, lasso, markPen, pencil, watercolor) gets a base ImageView, a Color and a Shadow
 * ImageView, and a container. All fields are final and set once, so a binding reflects the tree
 * only as it stood when bind ran.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.toolpicker.view.CustomFrameLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class VivoPenLayoutBinding implements ViewBinding {
  /**
   * Backs getRoot. bind passes the same cast root both here and to penScrollView, so these two
   * references are always one object.
   */
  private final InterceptScrollView rootView;

  /**
   * Every tool group follows the same naming pattern: the base ImageView, the ...Color and
   * ...Shadow ImageViews, and a container. None of them is null once a binding exists, because
   * bind throws instead of building a binding with gaps.
   */
  public final ImageView ballPointPenImageView;

  public final ImageView ballPointPenImageViewColor;

  public final ImageView ballPointPenImageViewShadow;

  public final CustomFrameLayout ballPointPenLayout;

  public final ImageView eraseImageView;

  public final ImageView eraseImageViewColor;

  public final ImageView eraseImageViewShadow;

  public final CustomFrameLayout eraseLayout;

  public final ImageView fountainPenImageView;

  public final ImageView fountainPenImageViewColor;

  public final ImageView fountainPenImageViewShadow;

  public final CustomFrameLayout fountainPenLayout;

  public final ImageView lassoImageView;

  public final ImageView lassoImageViewColor;

  public final ImageView lassoImageViewShadow;

  /**
   * Unlike the other tool containers, which are CustomFrameLayout, this one is declared as a plain
   * FrameLayout. Its static type exposes only FrameLayout members.
   */
  public final FrameLayout lassoLayout;

  /**
   * Declared as a plain View, so bind accepts any view class under lasso_tip_anchor_view.
   */
  public final View lassoTipAnchorView;

  public final ImageView markPenImageView;

  public final ImageView markPenImageViewColor;

  /**
   * This is the CustomFrameLayout of the markPen group, but its name breaks the <tool>Layout
   * pattern the other groups use, and it is declared between the Color and Shadow views.
   */
  public final CustomFrameLayout markPenImageViewLayout;

  public final ImageView markPenImageViewShadow;

  public final LinearLayout penLayout;

  /**
   * Not found by id: bind fills it by casting the root view itself, so it duplicates rootView.
   */
  public final InterceptScrollView penScrollView;

  public final ImageView pencilImageView;

  public final ImageView pencilImageViewColor;

  public final ImageView pencilImageViewShadow;

  public final CustomFrameLayout pencilPenLayout;

  public final ImageView watercolorImageView;

  public final ImageView watercolorImageViewColor;

  public final ImageView watercolorImageViewShadow;

  public final CustomFrameLayout watercolorPenLayout;

  /**
   * The constructor is private, so the only way to get an instance is bind, called directly or
   * through inflate. Arguments are positional and many share a type, so the call in bind must keep
   * exactly this order; a swapped pair of ImageViews would still compile.
   */
  private VivoPenLayoutBinding(InterceptScrollView rootView,
      ImageView ballPointPenImageView, ImageView ballPointPenImageViewColor,
      ImageView ballPointPenImageViewShadow,
      CustomFrameLayout ballPointPenLayout, ImageView eraseImageView,
      ImageView eraseImageViewColor, ImageView eraseImageViewShadow,
      CustomFrameLayout eraseLayout, ImageView fountainPenImageView,
      ImageView fountainPenImageViewColor,
      ImageView fountainPenImageViewShadow,
      CustomFrameLayout fountainPenLayout, ImageView lassoImageView,
      ImageView lassoImageViewColor, ImageView lassoImageViewShadow,
      FrameLayout lassoLayout, View lassoTipAnchorView,
      ImageView markPenImageView, ImageView markPenImageViewColor,
      CustomFrameLayout markPenImageViewLayout,
      ImageView markPenImageViewShadow, LinearLayout penLayout,
      InterceptScrollView penScrollView, ImageView pencilImageView,
      ImageView pencilImageViewColor, ImageView pencilImageViewShadow,
      CustomFrameLayout pencilPenLayout, ImageView watercolorImageView,
      ImageView watercolorImageViewColor,
      ImageView watercolorImageViewShadow,
      CustomFrameLayout watercolorPenLayout) {
    this.rootView = rootView;
    this.ballPointPenImageView = ballPointPenImageView;
    this.ballPointPenImageViewColor = ballPointPenImageViewColor;
    this.ballPointPenImageViewShadow = ballPointPenImageViewShadow;
    this.ballPointPenLayout = ballPointPenLayout;
    this.eraseImageView = eraseImageView;
    this.eraseImageViewColor = eraseImageViewColor;
    this.eraseImageViewShadow = eraseImageViewShadow;
    this.eraseLayout = eraseLayout;
    this.fountainPenImageView = fountainPenImageView;
    this.fountainPenImageViewColor = fountainPenImageViewColor;
    this.fountainPenImageViewShadow = fountainPenImageViewShadow;
    this.fountainPenLayout = fountainPenLayout;
    this.lassoImageView = lassoImageView;
    this.lassoImageViewColor = lassoImageViewColor;
    this.lassoImageViewShadow = lassoImageViewShadow;
    this.lassoLayout = lassoLayout;
    this.lassoTipAnchorView = lassoTipAnchorView;
    this.markPenImageView = markPenImageView;
    this.markPenImageViewColor = markPenImageViewColor;
    this.markPenImageViewLayout = markPenImageViewLayout;
    this.markPenImageViewShadow = markPenImageViewShadow;
    this.penLayout = penLayout;
    this.penScrollView = penScrollView;
    this.pencilImageView = pencilImageView;
    this.pencilImageViewColor = pencilImageViewColor;
    this.pencilImageViewShadow = pencilImageViewShadow;
    this.pencilPenLayout = pencilPenLayout;
    this.watercolorImageView = watercolorImageView;
    this.watercolorImageViewColor = watercolorImageViewColor;
    this.watercolorImageViewShadow = watercolorImageViewShadow;
    this.watercolorPenLayout = watercolorPenLayout;
  }

  @Override
  public InterceptScrollView getRoot() {
    // Narrows the ViewBinding return type to InterceptScrollView, so callers need no cast.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere. The caller must add getRoot() to a view tree itself.
   */
  public static VivoPenLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VivoPenLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attachToParent is true. This lets the inflater use parent to
    // build the root's layout params while the attach step stays below. parent must be non-null
    // whenever attachToParent is true, because addView is called on it directly.
    View root = inflater.inflate(R.layout.vivo_pen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView. If a child is missing, the NullPointerException is thrown with
    // the root already attached to parent.
    return bind(root);
  }

  /**
   * Works on any view tree, not only one made by inflate, but the root must be an
   * InterceptScrollView. findChildViewById searches the root's children and their descendants, not
   * the root itself, which is why penScrollView is taken by a cast instead of a lookup.
   */
  public static VivoPenLayoutBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // and its resource name is reported below.
    int id;
    // A break leaves the block with id still holding the last id tried, which is the one that
    // failed. Example: if both erase_imageView_color and lasso_layout are absent, the checks stop
    // at erase_imageView_color and only that id is reported, because it comes first in this
    // sequence.
    missingId: {
      id = R.id.ball_point_pen_imageView;
      ImageView ballPointPenImageView = ViewBindings.findChildViewById(rootView, id);
      if (ballPointPenImageView == null) {
        break missingId;
      }

      id = R.id.ball_point_pen_imageView_color;
      ImageView ballPointPenImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (ballPointPenImageViewColor == null) {
        break missingId;
      }

      id = R.id.ball_point_pen_imageView_shadow;
      ImageView ballPointPenImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (ballPointPenImageViewShadow == null) {
        break missingId;
      }

      id = R.id.ball_point_pen_layout;
      CustomFrameLayout ballPointPenLayout = ViewBindings.findChildViewById(rootView, id);
      if (ballPointPenLayout == null) {
        break missingId;
      }

      id = R.id.erase_imageView;
      ImageView eraseImageView = ViewBindings.findChildViewById(rootView, id);
      if (eraseImageView == null) {
        break missingId;
      }

      id = R.id.erase_imageView_color;
      ImageView eraseImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (eraseImageViewColor == null) {
        break missingId;
      }

      id = R.id.erase_imageView_shadow;
      ImageView eraseImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (eraseImageViewShadow == null) {
        break missingId;
      }

      id = R.id.erase_layout;
      CustomFrameLayout eraseLayout = ViewBindings.findChildViewById(rootView, id);
      if (eraseLayout == null) {
        break missingId;
      }

      id = R.id.fountain_pen_imageView;
      ImageView fountainPenImageView = ViewBindings.findChildViewById(rootView, id);
      if (fountainPenImageView == null) {
        break missingId;
      }

      id = R.id.fountain_pen_imageView_color;
      ImageView fountainPenImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (fountainPenImageViewColor == null) {
        break missingId;
      }

      id = R.id.fountain_pen_imageView_shadow;
      ImageView fountainPenImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (fountainPenImageViewShadow == null) {
        break missingId;
      }

      id = R.id.fountain_pen_layout;
      CustomFrameLayout fountainPenLayout = ViewBindings.findChildViewById(rootView, id);
      if (fountainPenLayout == null) {
        break missingId;
      }

      id = R.id.lasso_imageView;
      ImageView lassoImageView = ViewBindings.findChildViewById(rootView, id);
      if (lassoImageView == null) {
        break missingId;
      }

      id = R.id.lasso_imageView_color;
      ImageView lassoImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (lassoImageViewColor == null) {
        break missingId;
      }

      id = R.id.lasso_imageView_shadow;
      ImageView lassoImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (lassoImageViewShadow == null) {
        break missingId;
      }

      id = R.id.lasso_layout;
      FrameLayout lassoLayout = ViewBindings.findChildViewById(rootView, id);
      if (lassoLayout == null) {
        break missingId;
      }

      id = R.id.lasso_tip_anchor_view;
      View lassoTipAnchorView = ViewBindings.findChildViewById(rootView, id);
      if (lassoTipAnchorView == null) {
        break missingId;
      }

      id = R.id.mark_pen_imageView;
      ImageView markPenImageView = ViewBindings.findChildViewById(rootView, id);
      if (markPenImageView == null) {
        break missingId;
      }

      id = R.id.mark_pen_imageView_color;
      ImageView markPenImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (markPenImageViewColor == null) {
        break missingId;
      }

      id = R.id.mark_pen_imageView_layout;
      CustomFrameLayout markPenImageViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (markPenImageViewLayout == null) {
        break missingId;
      }

      id = R.id.mark_pen_imageView_shadow;
      ImageView markPenImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (markPenImageViewShadow == null) {
        break missingId;
      }

      id = R.id.pen_layout;
      LinearLayout penLayout = ViewBindings.findChildViewById(rootView, id);
      if (penLayout == null) {
        break missingId;
      }

      // The cast sits after the pen_layout check and before the pencil checks. A root of another
      // class therefore throws ClassCastException only when all nineteen earlier lookups
      // succeeded; otherwise the missing-view exception comes first.
      InterceptScrollView penScrollView = (InterceptScrollView) rootView;

      id = R.id.pencil_imageView;
      ImageView pencilImageView = ViewBindings.findChildViewById(rootView, id);
      if (pencilImageView == null) {
        break missingId;
      }

      id = R.id.pencil_imageView_color;
      ImageView pencilImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (pencilImageViewColor == null) {
        break missingId;
      }

      id = R.id.pencil_imageView_shadow;
      ImageView pencilImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (pencilImageViewShadow == null) {
        break missingId;
      }

      id = R.id.pencil_pen_layout;
      CustomFrameLayout pencilPenLayout = ViewBindings.findChildViewById(rootView, id);
      if (pencilPenLayout == null) {
        break missingId;
      }

      id = R.id.watercolor_imageView;
      ImageView watercolorImageView = ViewBindings.findChildViewById(rootView, id);
      if (watercolorImageView == null) {
        break missingId;
      }

      id = R.id.watercolor_imageView_color;
      ImageView watercolorImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (watercolorImageViewColor == null) {
        break missingId;
      }

      id = R.id.watercolor_imageView_shadow;
      ImageView watercolorImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (watercolorImageViewShadow == null) {
        break missingId;
      }

      id = R.id.watercolor_pen_layout;
      CustomFrameLayout watercolorPenLayout = ViewBindings.findChildViewById(rootView, id);
      if (watercolorPenLayout == null) {
        break missingId;
      }

      // penScrollView is passed twice, once as the root and once for its own field.
      return new VivoPenLayoutBinding(penScrollView, ballPointPenImageView,
          ballPointPenImageViewColor, ballPointPenImageViewShadow, ballPointPenLayout,
          eraseImageView, eraseImageViewColor, eraseImageViewShadow, eraseLayout,
          fountainPenImageView, fountainPenImageViewColor, fountainPenImageViewShadow,
          fountainPenLayout, lassoImageView, lassoImageViewColor, lassoImageViewShadow, lassoLayout,
          lassoTipAnchorView, markPenImageView, markPenImageViewColor, markPenImageViewLayout,
          markPenImageViewShadow, penLayout, penScrollView, pencilImageView,
          pencilImageViewColor, pencilImageViewShadow, pencilPenLayout, watercolorImageView,
          watercolorImageViewColor, watercolorImageViewShadow, watercolorPenLayout);
    }
    // getResourceName returns the full "package:type/entry" form, so in the example above the
    // message ends in ":id/erase_imageView_color". If the id has no name in these resources, it
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Every path through bind, and so through both inflate overloads, ends either in a complete
    // binding or in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
