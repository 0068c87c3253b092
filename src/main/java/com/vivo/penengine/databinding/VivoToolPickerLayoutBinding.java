/*
 * Binds the tool picker layout the same way as the pen layout. inflate builds the tree from its
 * layout resource and passes the root to bind. bind resolves each required child by id and hands
 * them to the private constructor, or throws naming the first id it cannot find. The root must be
 * an InterceptFrameLayout; it is cast rather than looked up, and it is exposed both through
 * getRoot and through the rootLayout field. All fields are final, so they keep pointing at the
 * views found when bind ran.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.toolpicker.view.ContentLayout;
import com.vivo.penengine.toolpicker.view.InterceptFrameLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class VivoToolPickerLayoutBinding implements ViewBinding {
  /**
   * Backs getRoot. It is typed InterceptFrameLayout because bind casts the root to that class
   * before building the binding.
   */
  private final InterceptFrameLayout rootView;

  /**
   * centerView, leftPenMaskView, rightPenMaskView, targetCenterView and tipView are declared as
   * plain View. bind accepts any view class under those ids, and callers get only View members.
   */
  public final View centerView;

  public final LinearLayout contentChildLayout;

  public final ContentLayout contentLayout;

  public final ImageView favoriteImageView;

  public final FrameLayout favoriteLayout;

  public final View leftPenMaskView;

  public final CircleColorView moreExtColorView;

  public final SymbolImageView redoImageView;

  public final View rightPenMaskView;

  /**
   * Filled from the root by a cast rather than by an id lookup.
   */
  public final InterceptFrameLayout rootLayout;

  public final SymbolImageView settingImageView;

  public final LinearLayout settingLayout;

  public final ShadowLayout shadowLayout;

  public final View targetCenterView;

  public final BaseHoverLayout targetImageLayout;

  public final ImageView targetImageView;

  public final ImageView targetImageViewColor;

  public final ImageView targetImageViewShadow;

  public final FrameLayout targetLayout;

  public final View tipView;

  public final SymbolImageView undoImageView;

  public final FrameLayout undoRedoLayout;

  /**
   * The constructor is private, so instances come only from bind. Arguments are positional and
   * many share a type (View, FrameLayout, SymbolImageView), so the call in bind must keep this
   * exact order.
   */
  private VivoToolPickerLayoutBinding(InterceptFrameLayout rootView,
      View centerView, LinearLayout contentChildLayout,
      ContentLayout contentLayout, ImageView favoriteImageView,
      FrameLayout favoriteLayout, View leftPenMaskView,
      CircleColorView moreExtColorView, SymbolImageView redoImageView,
      View rightPenMaskView, InterceptFrameLayout rootLayout,
      SymbolImageView settingImageView, LinearLayout settingLayout,
      ShadowLayout shadowLayout, View targetCenterView,
      BaseHoverLayout targetImageLayout, ImageView targetImageView,
      ImageView targetImageViewColor, ImageView targetImageViewShadow,
      FrameLayout targetLayout, View tipView,
      SymbolImageView undoImageView, FrameLayout undoRedoLayout) {
    this.rootView = rootView;
    this.centerView = centerView;
    this.contentChildLayout = contentChildLayout;
    this.contentLayout = contentLayout;
    this.favoriteImageView = favoriteImageView;
    this.favoriteLayout = favoriteLayout;
    this.leftPenMaskView = leftPenMaskView;
    this.moreExtColorView = moreExtColorView;
    this.redoImageView = redoImageView;
    this.rightPenMaskView = rightPenMaskView;
    this.rootLayout = rootLayout;
    this.settingImageView = settingImageView;
    this.settingLayout = settingLayout;
    this.shadowLayout = shadowLayout;
    this.targetCenterView = targetCenterView;
    this.targetImageLayout = targetImageLayout;
    this.targetImageView = targetImageView;
    this.targetImageViewColor = targetImageViewColor;
    this.targetImageViewShadow = targetImageViewShadow;
    this.targetLayout = targetLayout;
    this.tipView = tipView;
    this.undoImageView = undoImageView;
    this.undoRedoLayout = undoRedoLayout;
  }

  @Override
  public InterceptFrameLayout getRoot() {
    // Narrows the ViewBinding return type to InterceptFrameLayout; this is the same object as
    // rootLayout.
    return rootView;
  }

  /**
   * Inflates detached, with no parent. The caller adds getRoot() to a view tree itself.
   */
  public static VivoToolPickerLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static VivoToolPickerLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater only uses parent to build the root's layout params.
    // Attaching is done by addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.vivo_tool_picker_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts an existing tree as well as one from inflate. findChildViewById searches only below
   * the root, so the root itself is taken by a cast. A root of another class throws
   * ClassCastException at that cast, but only if the nine lookups before it succeeded.
   */
  public static VivoToolPickerLayoutBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // and its resource name is reported below.
    int id;
    // Example: a tree that lacks both tip_view and undo_imageView stops at tip_view, the earlier
    // check, so the message names only tip_view.
    missingId: {
      id = R.id.center_view;
      View centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.content_child_layout;
      LinearLayout contentChildLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentChildLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ContentLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.favorite_imageView;
      ImageView favoriteImageView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImageView == null) {
        break missingId;
      }

      id = R.id.favorite_layout;
      FrameLayout favoriteLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoriteLayout == null) {
        break missingId;
      }

      id = R.id.left_pen_mask_view;
      View leftPenMaskView = ViewBindings.findChildViewById(rootView, id);
      if (leftPenMaskView == null) {
        break missingId;
      }

      id = R.id.more_ext_colorView;
      CircleColorView moreExtColorView = ViewBindings.findChildViewById(rootView, id);
      if (moreExtColorView == null) {
        break missingId;
      }

      id = R.id.redo_imageView;
      SymbolImageView redoImageView = ViewBindings.findChildViewById(rootView, id);
      if (redoImageView == null) {
        break missingId;
      }

      id = R.id.right_pen_mask_view;
      View rightPenMaskView = ViewBindings.findChildViewById(rootView, id);
      if (rightPenMaskView == null) {
        break missingId;
      }

      // The cast sits between the right_pen_mask_view and setting_imageView checks. If any child
      // listed earlier is missing, the root's class is never checked.
      InterceptFrameLayout rootLayout = (InterceptFrameLayout) rootView;

      id = R.id.setting_imageView;
      SymbolImageView settingImageView = ViewBindings.findChildViewById(rootView, id);
      if (settingImageView == null) {
        break missingId;
      }

      id = R.id.setting_layout;
      LinearLayout settingLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLayout == null) {
        break missingId;
      }

      id = R.id.shadow_layout;
      ShadowLayout shadowLayout = ViewBindings.findChildViewById(rootView, id);
      if (shadowLayout == null) {
        break missingId;
      }

      id = R.id.target_center_view;
      View targetCenterView = ViewBindings.findChildViewById(rootView, id);
      if (targetCenterView == null) {
        break missingId;
      }

      id = R.id.target_image_layout;
      BaseHoverLayout targetImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (targetImageLayout == null) {
        break missingId;
      }

      id = R.id.target_imageView;
      ImageView targetImageView = ViewBindings.findChildViewById(rootView, id);
      if (targetImageView == null) {
        break missingId;
      }

      id = R.id.target_imageView_color;
      ImageView targetImageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (targetImageViewColor == null) {
        break missingId;
      }

      id = R.id.target_imageView_shadow;
      ImageView targetImageViewShadow = ViewBindings.findChildViewById(rootView, id);
      if (targetImageViewShadow == null) {
        break missingId;
      }

      id = R.id.target_layout;
      FrameLayout targetLayout = ViewBindings.findChildViewById(rootView, id);
      if (targetLayout == null) {
        break missingId;
      }

      id = R.id.tip_view;
      View tipView = ViewBindings.findChildViewById(rootView, id);
      if (tipView == null) {
        break missingId;
      }

      id = R.id.undo_imageView;
      SymbolImageView undoImageView = ViewBindings.findChildViewById(rootView, id);
      if (undoImageView == null) {
        break missingId;
      }

      id = R.id.undo_redo_layout;
      FrameLayout undoRedoLayout = ViewBindings.findChildViewById(rootView, id);
      if (undoRedoLayout == null) {
        break missingId;
      }

      // The root is cast a second time here. Both casts give the same object, which goes into
      // rootView and rootLayout.
      return new VivoToolPickerLayoutBinding((InterceptFrameLayout) rootView, centerView,
          contentChildLayout, contentLayout, favoriteImageView, favoriteLayout, leftPenMaskView,
          moreExtColorView, redoImageView, rightPenMaskView, rootLayout, settingImageView,
          settingLayout, shadowLayout, targetCenterView, targetImageLayout, targetImageView,
          targetImageViewColor, targetImageViewShadow, targetLayout, tipView, undoImageView,
          undoRedoLayout);
    }
    // getResourceName gives the "package:id/entry" form for the failing id, or throws
    // Resources.NotFoundException if these resources have no name for it.
    String missingId = rootView.getResources().getResourceName(id);
    // Every path through bind, and so through both inflate overloads, ends either in a binding
    // with no null field or in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
