/*
 * Holds typed references to the views of the color_select_layout resource. inflate builds the view
 * tree from that resource and hands its root to bind, which looks up 20 child views by id and
 * takes the root itself as the ShadowLayout field. A binding exists only if every lookup succeeds,
 * so all 21 public fields are set once and never change. Callers reach the views through these
 * fields and add getRoot() to the screen when they did not attach it during inflation.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torviria.widget.tabs.VTabLayout;
import com.vivo.penengine.R;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.MyRecyclerView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SpectraView;
import com.vivo.penengine.common.view.SymbolImageView;

public final class ColorSelectLayoutBinding implements ViewBinding {
  /**
   * Top of the view tree, returned by getRoot. bind casts the incoming view to ShadowLayout, so a
   * root of any other type ends in ClassCastException instead of a binding.
   */
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final SymbolImageView backImageView;

  @NonNull
  public final CircleColorView blackColorView;

  @NonNull
  public final CircleColorView blueColorView;

  @NonNull
  public final LinearLayout blurLayout;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final MyRecyclerView colorRecyclerView;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final View dividerView2;

  @NonNull
  public final FrameLayout exTitleLayout;

  @NonNull
  public final TextView exTitleTextView;

  @NonNull
  public final CircleColorView greenColorView;

  @NonNull
  public final CircleColorView orangeColorView;

  @NonNull
  public final ImageView pickColorIcon;

  @NonNull
  public final View placeHolderView;

  @NonNull
  public final RecyclerView recentColorRecyclerView;

  @NonNull
  public final CircleColorView redColorView;

  /**
   * Not found by id: bind assigns the cast root view here, so this field and rootView always refer
   * to the same object.
   */
  @NonNull
  public final ShadowLayout shadowLayout;

  @NonNull
  public final SpectraView spectraView;

  @NonNull
  public final FrameLayout titleLayout;

  @NonNull
  public final VTabLayout titleTabLayout;

  @NonNull
  public final VTabLayout titleTabLayoutSegment;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so no field is ever
   * null. The argument order must match the order bind passes them in.
   */
  private ColorSelectLayoutBinding(@NonNull ShadowLayout rootView,
      @NonNull SymbolImageView backImageView, @NonNull CircleColorView blackColorView,
      @NonNull CircleColorView blueColorView, @NonNull LinearLayout blurLayout,
      @NonNull LinearLayout colorLayout, @NonNull MyRecyclerView colorRecyclerView,
      @NonNull ScrollView contentScrollView, @NonNull View dividerView2,
      @NonNull FrameLayout exTitleLayout, @NonNull TextView exTitleTextView,
      @NonNull CircleColorView greenColorView, @NonNull CircleColorView orangeColorView,
      @NonNull ImageView pickColorIcon, @NonNull View placeHolderView,
      @NonNull RecyclerView recentColorRecyclerView, @NonNull CircleColorView redColorView,
      @NonNull ShadowLayout shadowLayout, @NonNull SpectraView spectraView,
      @NonNull FrameLayout titleLayout, @NonNull VTabLayout titleTabLayout,
      @NonNull VTabLayout titleTabLayoutSegment) {
    this.rootView = rootView;
    this.backImageView = backImageView;
    this.blackColorView = blackColorView;
    this.blueColorView = blueColorView;
    this.blurLayout = blurLayout;
    this.colorLayout = colorLayout;
    this.colorRecyclerView = colorRecyclerView;
    this.contentScrollView = contentScrollView;
    this.dividerView2 = dividerView2;
    this.exTitleLayout = exTitleLayout;
    this.exTitleTextView = exTitleTextView;
    this.greenColorView = greenColorView;
    this.orangeColorView = orangeColorView;
    this.pickColorIcon = pickColorIcon;
    this.placeHolderView = placeHolderView;
    this.recentColorRecyclerView = recentColorRecyclerView;
    this.redColorView = redColorView;
    this.shadowLayout = shadowLayout;
    this.spectraView = spectraView;
    this.titleLayout = titleLayout;
    this.titleTabLayout = titleTabLayout;
    this.titleTabLayoutSegment = titleTabLayoutSegment;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout_* attributes on the root have no container to resolve
   * against, and the root is left unattached.
   */
  @NonNull
  public static ColorSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout attributes resolve against it. Attaching always
    // happens separately below, so inflation is the same whatever attachToParent says.
    View root = inflater.inflate(R.layout.color_select_layout, parent, false);
    // When this is true, parent must be non-null. The root becomes parent's last child before any
    // child view is looked up.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree carries these ids, not only on one built by inflate. Lookups run
   * in a fixed order and stop at the first miss, so later views are not checked.
   */
  @NonNull
  public static ColorSelectLayoutBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, after a break, it names the view that failed.
      // For example, if blur_layout is absent, the three lookups before it succeed and id still
      // holds R.id.blur_layout when the block is left.
      id = R.id.back_image_view;
      SymbolImageView backImageView = ViewBindings.findChildViewById(rootView, id);
      if (backImageView == null) {
        break missingId;
      }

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

      id = R.id.blur_layout;
      LinearLayout blurLayout = ViewBindings.findChildViewById(rootView, id);
      if (blurLayout == null) {
        break missingId;
      }

      id = R.id.color_layout;
      LinearLayout colorLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorLayout == null) {
        break missingId;
      }

      id = R.id.color_recycler_view;
      MyRecyclerView colorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (colorRecyclerView == null) {
        break missingId;
      }

      id = R.id.content_scroll_view;
      ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.divider_view2;
      View dividerView2 = ViewBindings.findChildViewById(rootView, id);
      if (dividerView2 == null) {
        break missingId;
      }

      id = R.id.ex_title_layout;
      FrameLayout exTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (exTitleLayout == null) {
        break missingId;
      }

      id = R.id.ex_title_text_view;
      TextView exTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (exTitleTextView == null) {
        break missingId;
      }

      id = R.id.green_colorView;
      CircleColorView greenColorView = ViewBindings.findChildViewById(rootView, id);
      if (greenColorView == null) {
        break missingId;
      }

      id = R.id.orange_colorView;
      CircleColorView orangeColorView = ViewBindings.findChildViewById(rootView, id);
      if (orangeColorView == null) {
        break missingId;
      }

      id = R.id.pick_color_icon;
      ImageView pickColorIcon = ViewBindings.findChildViewById(rootView, id);
      if (pickColorIcon == null) {
        break missingId;
      }

      id = R.id.place_holder_view;
      View placeHolderView = ViewBindings.findChildViewById(rootView, id);
      if (placeHolderView == null) {
        break missingId;
      }

      id = R.id.recent_color_recycler_view;
      RecyclerView recentColorRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recentColorRecyclerView == null) {
        break missingId;
      }

      id = R.id.red_colorView;
      CircleColorView redColorView = ViewBindings.findChildViewById(rootView, id);
      if (redColorView == null) {
        break missingId;
      }

      // The cast comes after red_colorView is found. A root that is not a ShadowLayout therefore
      // throws ClassCastException only once the 16 earlier lookups pass, and before spectraView is
      // checked.
      ShadowLayout shadowLayout = (ShadowLayout) rootView;

      id = R.id.spectraView;
      SpectraView spectraView = ViewBindings.findChildViewById(rootView, id);
      if (spectraView == null) {
        break missingId;
      }

      id = R.id.title_layout;
      FrameLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.title_tab_layout;
      VTabLayout titleTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleTabLayout == null) {
        break missingId;
      }

      id = R.id.title_tab_layout_segment;
      VTabLayout titleTabLayoutSegment = ViewBindings.findChildViewById(rootView, id);
      if (titleTabLayoutSegment == null) {
        break missingId;
      }

      // Reached only when all 20 lookups succeed. The root is cast again for the rootView field.
      return new ColorSelectLayoutBinding((ShadowLayout) rootView, backImageView, blackColorView,
          blueColorView, blurLayout, colorLayout, colorRecyclerView, contentScrollView,
          dividerView2, exTitleLayout, exTitleTextView, greenColorView, orangeColorView, pickColorIcon,
          placeHolderView, recentColorRecyclerView, redColorView, shadowLayout, spectraView,
          titleLayout, titleTabLayout, titleTabLayoutSegment);
    }
    // Converts the numeric id into its package:type/entry resource name, so the message shows a
    // name such as one ending in id/spectraView rather than a number. The unchecked exception
    // means the caller gets no partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
