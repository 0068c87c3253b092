/*
 * Binds the single-view smart_assistant_word_suggest_popup_item_layout resource, whose root is
 * itself the TextView, so bind does no child lookup.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.penengine.R;

import androidx.viewbinding.ViewBinding;

public final class SmartAssistantWordSuggestPopupItemLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView wordSuggestItem;

  private SmartAssistantWordSuggestPopupItemLayoutBinding(@NonNull TextView rootView,
      @NonNull TextView wordSuggestItem) {
    this.rootView = rootView;
    this.wordSuggestItem = wordSuggestItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SmartAssistantWordSuggestPopupItemLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmartAssistantWordSuggestPopupItemLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.smart_assistant_word_suggest_popup_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartAssistantWordSuggestPopupItemLayoutBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime. Without this check, a null root would
    // pass the cast below and yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // wordSuggestItem and the root are the same TextView; a root of any other type throws
    // ClassCastException here.
    TextView wordSuggestItem = (TextView) rootView;

    return new SmartAssistantWordSuggestPopupItemLayoutBinding((TextView) rootView, wordSuggestItem
        );
  }
}
