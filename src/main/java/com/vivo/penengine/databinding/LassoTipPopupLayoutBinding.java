/*
 * Maps the lasso_tip_popup_layout tree onto its FrameLayout root and one TextView, lasso_tip; bind
 * throws a NullPointerException naming lasso_tip if that view is absent.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.penengine.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LassoTipPopupLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView lassoTip;

    @NonNull
    public static LassoTipPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LassoTipPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the return value the new root. The parent only sets the root's
        // LayoutParams, and attaching is done by addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.lasso_tip_popup_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    private LassoTipPopupLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView lassoTip) {
        this.rootView = rootView;
        this.lassoTip = lassoTip;
    }

    @NonNull
    public static LassoTipPopupLayoutBinding bind(@NonNull View rootView) {
        // With a single required view no labeled block is needed: a failed lookup simply falls
        // through to the throw below.
        int id = R.id.lasso_tip;
        TextView lassoTip = ViewBindings.findChildViewById(rootView, id);
        if (lassoTip != null) {
            // The cast requires the layout's root element to be a FrameLayout.
            return new LassoTipPopupLayoutBinding((FrameLayout) rootView, lassoTip);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
