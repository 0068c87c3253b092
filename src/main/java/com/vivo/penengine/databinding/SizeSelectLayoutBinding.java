/*
 * Gives callers typed access to the fifteen public views of the size_select_layout resource. The
 * inflate overloads create the tree and pass its root to bind. bind looks up fourteen descendants
 * by id, takes the root itself as shadowLayout, and only then constructs the binding, so an
 * instance never holds a null view. Nothing is cached between calls: each bind repeats every
 * lookup, and each inflate yields a fresh tree and a fresh binding.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.penengine.R;
import com.vivo.penengine.common.view.AlphaProgressView;
import com.vivo.penengine.common.view.BrushSizeProgressView;
import com.vivo.penengine.common.view.BrushSizeSelectView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SwitchImageLayout;
import com.vivo.penengine.toolpicker.view.PreviewStrokeView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SizeSelectLayoutBinding implements ViewBinding {
  /**
   * Points to the same ShadowLayout as the shadowLayout field; getRoot returns it.
   */
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final AlphaProgressView alphaProgressView;

  @NonNull
  public final LinearLayout blurLayout;

  @NonNull
  public final SwitchImageLayout brushCollection;

  @NonNull
  public final TextView brushName;

  @NonNull
  public final BrushSizeProgressView brushSizeProgressView;

  @NonNull
  public final BrushSizeSelectView brushSizeSelectView;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final TextView drawLineLabel;

  @NonNull
  public final FrameLayout drawLineLayout;

  @NonNull
  public final VLoadingMoveBoolButton drawLineSwitch;

  @NonNull
  public final TextView pressureSensitiveLabel;

  @NonNull
  public final LinearLayout pressureSensitiveLayout;

  @NonNull
  public final VProgressSeekbarCompat pressureSensitiveSeekbar;

  @NonNull
  public final ShadowLayout shadowLayout;

  @NonNull
  public final PreviewStrokeView strokePreview;

  /**
   * Parameters follow the field order, which is alphabetical by id after the root. Adding a view
   * means changing the field list, this constructor, the lookups in bind and the new call in step
   * with each other.
   */
  private SizeSelectLayoutBinding(@NonNull ShadowLayout rootView,
      @NonNull AlphaProgressView alphaProgressView, @NonNull LinearLayout blurLayout,
      @NonNull SwitchImageLayout brushCollection, @NonNull TextView brushName,
      @NonNull BrushSizeProgressView brushSizeProgressView,
      @NonNull BrushSizeSelectView brushSizeSelectView, @NonNull ScrollView contentScrollView,
      @NonNull TextView drawLineLabel, @NonNull FrameLayout drawLineLayout,
      @NonNull VLoadingMoveBoolButton drawLineSwitch, @NonNull TextView pressureSensitiveLabel,
      @NonNull LinearLayout pressureSensitiveLayout,
      @NonNull VProgressSeekbarCompat pressureSensitiveSeekbar,
      @NonNull ShadowLayout shadowLayout, @NonNull PreviewStrokeView strokePreview) {
    this.rootView = rootView;
    this.alphaProgressView = alphaProgressView;
    this.blurLayout = blurLayout;
    this.brushCollection = brushCollection;
    this.brushName = brushName;
    this.brushSizeProgressView = brushSizeProgressView;
    this.brushSizeSelectView = brushSizeSelectView;
    this.contentScrollView = contentScrollView;
    this.drawLineLabel = drawLineLabel;
    this.drawLineLayout = drawLineLayout;
    this.drawLineSwitch = drawLineSwitch;
    this.pressureSensitiveLabel = pressureSensitiveLabel;
    this.pressureSensitiveLayout = pressureSensitiveLayout;
    this.pressureSensitiveSeekbar = pressureSensitiveSeekbar;
    this.shadowLayout = shadowLayout;
    this.strokePreview = strokePreview;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SizeSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned tree is detached and its root
    // carries no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SizeSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the layout's own ShadowLayout root,
    // which bind needs. The addView below does the attaching, and it needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.size_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SizeSelectLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block with id still holding the id that failed. Because the
    // checks run top to bottom, only the first missing view is reported even if several are
    // absent.
    missingId: {
      id = R.id.alpha_progressView;
      AlphaProgressView alphaProgressView = ViewBindings.findChildViewById(rootView, id);
      if (alphaProgressView == null) {
        break missingId;
      }

      id = R.id.blur_layout;
      LinearLayout blurLayout = ViewBindings.findChildViewById(rootView, id);
      if (blurLayout == null) {
        break missingId;
      }

      id = R.id.brush_collection;
      SwitchImageLayout brushCollection = ViewBindings.findChildViewById(rootView, id);
      if (brushCollection == null) {
        break missingId;
      }

      id = R.id.brush_name;
      TextView brushName = ViewBindings.findChildViewById(rootView, id);
      if (brushName == null) {
        break missingId;
      }

      id = R.id.brush_size_progressView;
      BrushSizeProgressView brushSizeProgressView = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeProgressView == null) {
        break missingId;
      }

      id = R.id.brush_size_select_view;
      BrushSizeSelectView brushSizeSelectView = ViewBindings.findChildViewById(rootView, id);
      if (brushSizeSelectView == null) {
        break missingId;
      }

      id = R.id.content_scroll_view;
      ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.draw_line_label;
      TextView drawLineLabel = ViewBindings.findChildViewById(rootView, id);
      if (drawLineLabel == null) {
        break missingId;
      }

      id = R.id.draw_line_layout;
      FrameLayout drawLineLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawLineLayout == null) {
        break missingId;
      }

      id = R.id.draw_line_switch;
      VLoadingMoveBoolButton drawLineSwitch = ViewBindings.findChildViewById(rootView, id);
      if (drawLineSwitch == null) {
        break missingId;
      }

      id = R.id.pressure_sensitive_label;
      TextView pressureSensitiveLabel = ViewBindings.findChildViewById(rootView, id);
      if (pressureSensitiveLabel == null) {
        break missingId;
      }

      id = R.id.pressure_sensitive_layout;
      LinearLayout pressureSensitiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (pressureSensitiveLayout == null) {
        break missingId;
      }

      id = R.id.pressure_sensitive_seekbar;
      VProgressSeekbarCompat pressureSensitiveSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (pressureSensitiveSeekbar == null) {
        break missingId;
      }

      // The root gets no lookup because it is the shadowLayout view, so it is cast directly. A
      // root of another type ends bind with ClassCastException rather than the missing-view
      // exception.
      ShadowLayout shadowLayout = (ShadowLayout) rootView;

      id = R.id.stroke_preview;
      PreviewStrokeView strokePreview = ViewBindings.findChildViewById(rootView, id);
      if (strokePreview == null) {
        break missingId;
      }

      // All fourteen lookups have succeeded at this point; the root is passed both as the binding
      // root and as shadowLayout.
      return new SizeSelectLayoutBinding((ShadowLayout) rootView, alphaProgressView, blurLayout,
          brushCollection, brushName, brushSizeProgressView, brushSizeSelectView,
          contentScrollView, drawLineLabel, drawLineLayout, drawLineSwitch, pressureSensitiveLabel,
          pressureSensitiveLayout, pressureSensitiveSeekbar, shadowLayout, strokePreview);
    }
    // Example: a tree lacking pressure_sensitive_seekbar breaks out at that check. The message
    // then reads "Missing required view with ID: " followed by its
    // package:id/pressure_sensitive_seekbar name, even if stroke_preview is missing as well.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
