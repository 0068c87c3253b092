/*
 * Gives typed access to the views of the smart_assistant_word_suggest_popup_layout resource, whose
 * root is a ShadowLayout. The inflate overloads create the tree and delegate to bind. bind finds
 * nine descendants by id, reuses the root as popupShadow, and builds the binding only when every
 * lookup succeeds; otherwise it throws, naming the first missing id. Each call does its lookups
 * afresh and keeps no state between calls.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.draw.smart.spell.view.ScrollContentView;
import com.vivo.penengine.engine.draw.smart.spell.view.WordScrollContentView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SmartAssistantWordSuggestPopupLayoutBinding implements ViewBinding {
  /**
   * The same instance as popupShadow; getRoot returns it.
   */
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ImageView btnPrev;

  @NonNull
  public final ScrollContentView popupContent;

  @NonNull
  public final HorizontalScrollView popupContentScrollContainer;

  @NonNull
  public final LinearLayout popupRoot;

  @NonNull
  public final ShadowLayout popupShadow;

  /**
   * Declared as a plain View, so callers get only View methods on it unless they cast.
   */
  @NonNull
  public final View splitLine;

  @NonNull
  public final WordScrollContentView wordSuggestItemContainer;

  @NonNull
  public final HorizontalScrollView wordSuggestScrollContainer;

  /**
   * Only bind calls this, after every lookup has returned non-null, so all eleven fields are set
   * to non-null views.
   */
  private SmartAssistantWordSuggestPopupLayoutBinding(@NonNull ShadowLayout rootView,
      @NonNull ImageView btnClose, @NonNull ImageView btnNext, @NonNull ImageView btnPrev,
      @NonNull ScrollContentView popupContent,
      @NonNull HorizontalScrollView popupContentScrollContainer, @NonNull LinearLayout popupRoot,
      @NonNull ShadowLayout popupShadow, @NonNull View splitLine,
      @NonNull WordScrollContentView wordSuggestItemContainer,
      @NonNull HorizontalScrollView wordSuggestScrollContainer) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.popupContent = popupContent;
    this.popupContentScrollContainer = popupContentScrollContainer;
    this.popupRoot = popupRoot;
    this.popupShadow = popupShadow;
    this.splitLine = splitLine;
    this.wordSuggestItemContainer = wordSuggestItemContainer;
    this.wordSuggestScrollContainer = wordSuggestScrollContainer;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartAssistantWordSuggestPopupLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartAssistantWordSuggestPopupLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the popup's own ShadowLayout root rather
    // than parent. With attachToParent true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.smart_assistant_word_suggest_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartAssistantWordSuggestPopupLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id holding the id that failed, so
    // the error below can name it.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      ImageView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.popup_content;
      ScrollContentView popupContent = ViewBindings.findChildViewById(rootView, id);
      if (popupContent == null) {
        break missingId;
      }

      id = R.id.popup_content_scroll_container;
      HorizontalScrollView popupContentScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (popupContentScrollContainer == null) {
        break missingId;
      }

      // popupRoot is a LinearLayout found below the root, not the root itself; getRoot returns the
      // enclosing ShadowLayout.
      id = R.id.popup_root;
      LinearLayout popupRoot = ViewBindings.findChildViewById(rootView, id);
      if (popupRoot == null) {
        break missingId;
      }

      // The root is the popupShadow view, so it is cast rather than searched for; a root of
      // another type throws ClassCastException here.
      ShadowLayout popupShadow = (ShadowLayout) rootView;

      id = R.id.split_line;
      View splitLine = ViewBindings.findChildViewById(rootView, id);
      if (splitLine == null) {
        break missingId;
      }

      id = R.id.word_suggest_item_container;
      WordScrollContentView wordSuggestItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (wordSuggestItemContainer == null) {
        break missingId;
      }

      id = R.id.word_suggest_scroll_container;
      HorizontalScrollView wordSuggestScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (wordSuggestScrollContainer == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeeded; the root appears twice, as the binding root
      // and as popupShadow.
      return new SmartAssistantWordSuggestPopupLayoutBinding((ShadowLayout) rootView, btnClose,
          btnNext, btnPrev, popupContent, popupContentScrollContainer, popupRoot, popupShadow,
          splitLine, wordSuggestItemContainer, wordSuggestScrollContainer);
    }
    // Example: if btn_prev is missing, id is R.id.btn_prev at the break. The message names it,
    // even when split_line and later views are also missing, because checking stops at the first
    // failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
