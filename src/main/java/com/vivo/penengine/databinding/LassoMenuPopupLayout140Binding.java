/*
 * View binding for the lasso popup menu layout. inflate builds the layout and passes its root to
 * bind, which looks up each required child by id and returns an object holding typed references to
 * them. The root itself must be a ShadowLayout; it is returned by getRoot and also stored as
 * shadowLayout. bind stops at the first child it cannot find and throws NullPointerException
 * naming that id's resource.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ShadowLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LassoMenuPopupLayout140Binding implements ViewBinding {
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final TextView aiCreate;

  @NonNull
  public final TextView copy;

  @NonNull
  public final TextView cut;

  @NonNull
  public final TextView delete;

  @NonNull
  public final LinearLayout menuContainer;

  @NonNull
  public final TextView paste;

  @NonNull
  public final TextView rotateAndScale;

  @NonNull
  public final ShadowLayout shadowLayout;

  private LassoMenuPopupLayout140Binding(@NonNull ShadowLayout rootView,
      @NonNull TextView aiCreate, @NonNull TextView copy, @NonNull TextView cut,
      @NonNull TextView delete, @NonNull LinearLayout menuContainer, @NonNull TextView paste,
      @NonNull TextView rotateAndScale, @NonNull ShadowLayout shadowLayout) {
    this.rootView = rootView;
    this.aiCreate = aiCreate;
    this.copy = copy;
    this.cut = cut;
    this.delete = delete;
    this.menuContainer = menuContainer;
    this.paste = paste;
    this.rotateAndScale = rotateAndScale;
    this.shadowLayout = shadowLayout;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LassoMenuPopupLayout140Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LassoMenuPopupLayout140Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view afterwards. This way parent still
    // supplies layout params, while inflate returns the layout root instead of the parent.
    View root = inflater.inflate(R.layout.lasso_menu_popup_layout_14_0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LassoMenuPopupLayout140Binding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the code after the labeled block can report which one was
    // missing.
    int id;
    // Every break leaves this block for the throw below; only a run in which all lookups succeed
    // reaches the return.
    missingId: {
      id = R.id.ai_create;
      // The lookup searches inside rootView, so ids belonging to other layouts are never matched.
      TextView aiCreate = ViewBindings.findChildViewById(rootView, id);
      if (aiCreate == null) {
        break missingId;
      }

      id = R.id.copy;
      TextView copy = ViewBindings.findChildViewById(rootView, id);
      if (copy == null) {
        break missingId;
      }

      id = R.id.cut;
      TextView cut = ViewBindings.findChildViewById(rootView, id);
      if (cut == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.menu_container;
      LinearLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.paste;
      TextView paste = ViewBindings.findChildViewById(rootView, id);
      if (paste == null) {
        break missingId;
      }

      id = R.id.rotate_and_scale;
      TextView rotateAndScale = ViewBindings.findChildViewById(rootView, id);
      if (rotateAndScale == null) {
        break missingId;
      }

      // The root doubles as shadowLayout; a root of another type fails this cast with
      // ClassCastException rather than the missing-id error.
      ShadowLayout shadowLayout = (ShadowLayout) rootView;

      return new LassoMenuPopupLayout140Binding((ShadowLayout) rootView, aiCreate, copy, cut,
          delete, menuContainer, paste, rotateAndScale, shadowLayout);
    }
    // Resolves the failing id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
