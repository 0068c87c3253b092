/*
 * Gives callers typed access to the child views of the setting_select_layout resource, so they
 * need no repeated findViewById calls. Both inflate overloads build the view tree and hand its
 * root to bind. bind can also be called on a tree inflated elsewhere; it looks up each required
 * child by id in a fixed order and passes them all to the private constructor. The root must be a
 * ShadowLayout and is exposed both through getRoot and through the shadowLayout field. A missing
 * child makes bind throw, so a partly filled binding is never returned.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.dividerline.VDivider;
import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SymbolImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingSelectLayoutBinding implements ViewBinding {
  /**
   * The same object as shadowLayout; getRoot returns it.
   */
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final FrameLayout autoMinimizeRoot;

  @NonNull
  public final VLoadingMoveBoolButton autoMinimizeSwitch;

  @NonNull
  public final TextView autoMinimizeTextView;

  @NonNull
  public final LinearLayout blurLayout;

  @NonNull
  public final SymbolImageView settingArrowView;

  @NonNull
  public final FrameLayout settingLayout;

  @NonNull
  public final TextView settingTextView;

  @NonNull
  public final ShadowLayout shadowLayout;

  @NonNull
  public final VDivider splitLineView1;

  @NonNull
  public final VDivider splitLineView2;

  @NonNull
  public final FrameLayout writingPenRoot;

  @NonNull
  public final VLoadingMoveBoolButton writingPenSwitch;

  @NonNull
  public final TextView writingPenTextView;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each final field stays
   * non-null for the life of the binding.
   */
  private SettingSelectLayoutBinding(@NonNull ShadowLayout rootView,
      @NonNull FrameLayout autoMinimizeRoot, @NonNull VLoadingMoveBoolButton autoMinimizeSwitch,
      @NonNull TextView autoMinimizeTextView, @NonNull LinearLayout blurLayout,
      @NonNull SymbolImageView settingArrowView, @NonNull FrameLayout settingLayout,
      @NonNull TextView settingTextView, @NonNull ShadowLayout shadowLayout,
      @NonNull VDivider splitLineView1, @NonNull VDivider splitLineView2,
      @NonNull FrameLayout writingPenRoot, @NonNull VLoadingMoveBoolButton writingPenSwitch,
      @NonNull TextView writingPenTextView) {
    this.rootView = rootView;
    this.autoMinimizeRoot = autoMinimizeRoot;
    this.autoMinimizeSwitch = autoMinimizeSwitch;
    this.autoMinimizeTextView = autoMinimizeTextView;
    this.blurLayout = blurLayout;
    this.settingArrowView = settingArrowView;
    this.settingLayout = settingLayout;
    this.settingTextView = settingTextView;
    this.shadowLayout = shadowLayout;
    this.splitLineView1 = splitLineView1;
    this.splitLineView2 = splitLineView2;
    this.writingPenRoot = writingPenRoot;
    this.writingPenSwitch = writingPenSwitch;
    this.writingPenTextView = writingPenTextView;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent while still returning the layout's own root. With attach set to true it would return
    // parent instead, and bind would search the wrong view. attachToParent true needs a non-null
    // parent, because addView is then called on it directly.
    View root = inflater.inflate(R.layout.setting_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSelectLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block straight to the error path below. id
    // always holds the most recent id tried, so the exception names the first missing view in this
    // order.
    missingId: {
      id = R.id.auto_minimize_root;
      FrameLayout autoMinimizeRoot = ViewBindings.findChildViewById(rootView, id);
      if (autoMinimizeRoot == null) {
        break missingId;
      }

      id = R.id.auto_minimize_switch;
      VLoadingMoveBoolButton autoMinimizeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoMinimizeSwitch == null) {
        break missingId;
      }

      id = R.id.auto_minimize_textView;
      TextView autoMinimizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (autoMinimizeTextView == null) {
        break missingId;
      }

      id = R.id.blur_layout;
      LinearLayout blurLayout = ViewBindings.findChildViewById(rootView, id);
      if (blurLayout == null) {
        break missingId;
      }

      id = R.id.setting_arrow_view;
      SymbolImageView settingArrowView = ViewBindings.findChildViewById(rootView, id);
      if (settingArrowView == null) {
        break missingId;
      }

      id = R.id.setting_layout;
      FrameLayout settingLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLayout == null) {
        break missingId;
      }

      id = R.id.setting_textView;
      TextView settingTextView = ViewBindings.findChildViewById(rootView, id);
      if (settingTextView == null) {
        break missingId;
      }

      // The root itself is the shadowLayout view, so it is cast rather than searched for. The cast
      // throws ClassCastException if the inflated root is of another type, and it needs no null
      // check because rootView is the argument itself.
      ShadowLayout shadowLayout = (ShadowLayout) rootView;

      id = R.id.split_line_view1;
      VDivider splitLineView1 = ViewBindings.findChildViewById(rootView, id);
      if (splitLineView1 == null) {
        break missingId;
      }

      id = R.id.split_line_view2;
      VDivider splitLineView2 = ViewBindings.findChildViewById(rootView, id);
      if (splitLineView2 == null) {
        break missingId;
      }

      id = R.id.writing_pen_root;
      FrameLayout writingPenRoot = ViewBindings.findChildViewById(rootView, id);
      if (writingPenRoot == null) {
        break missingId;
      }

      id = R.id.writing_pen_switch;
      VLoadingMoveBoolButton writingPenSwitch = ViewBindings.findChildViewById(rootView, id);
      if (writingPenSwitch == null) {
        break missingId;
      }

      id = R.id.writing_pen_textView;
      TextView writingPenTextView = ViewBindings.findChildViewById(rootView, id);
      if (writingPenTextView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; rootView is passed twice, once as the
      // binding root and once as shadowLayout.
      return new SettingSelectLayoutBinding((ShadowLayout) rootView, autoMinimizeRoot,
          autoMinimizeSwitch, autoMinimizeTextView, blurLayout, settingArrowView, settingLayout,
          settingTextView, shadowLayout, splitLineView1, splitLineView2, writingPenRoot,
          writingPenSwitch, writingPenTextView);
    }
    // Example: if writing_pen_switch is absent, the break happens with id set to
    // R.id.writing_pen_switch. The message then ends with its resource name in
    // package:id/writing_pen_switch form, even when views checked later are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
