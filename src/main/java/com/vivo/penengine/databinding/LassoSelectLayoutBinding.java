/*
 * Maps the lasso_select_layout tree onto typed fields: a ShadowLayout root with two LinearLayouts,
 * a ScrollView, four TextViews and two VLoadingMoveBoolButton views beneath it. inflate builds the
 * tree and hands its root to bind. bind checks the nine ids in alphabetical order and constructs
 * the binding only when all resolve; the first unresolved id is reported through a
 * NullPointerException. The root is kept in both rootView and shadowLayout.
 */
package com.vivo.penengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.vivo.penengine.R;
import com.vivo.penengine.common.view.ShadowLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LassoSelectLayoutBinding implements ViewBinding {
    /**
     * bind casts the root to ShadowLayout after the nine lookups, so the layout's root element
     * must be a ShadowLayout.
     */
    @NonNull
    private final ShadowLayout rootView;

    @NonNull
    public final LinearLayout blurLayout;

    @NonNull
    public final ScrollView contentScrollView;

    @NonNull
    public final TextView lassoPanelLabel;

    /**
     * A view of another class carrying this id makes the typed assignment in bind throw
     * ClassCastException; the same holds for lassoTextBoxSwitch.
     */
    @NonNull
    public final VLoadingMoveBoolButton lassoPictureSwitch;

    @NonNull
    public final TextView lassoPictureSwitchLabel;

    @NonNull
    public final LinearLayout lassoSelectContainer;

    @NonNull
    public final TextView lassoSelectDes;

    @NonNull
    public final VLoadingMoveBoolButton lassoTextBoxSwitch;

    @NonNull
    public final TextView lassoTextBoxSwitchLabel;

    /**
     * Holds the root itself, the same instance getRoot() returns.
     */
    @NonNull
    public final ShadowLayout shadowLayout;

    @NonNull
    public static LassoSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is returned detached and its layout_ attributes yield no
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LassoSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Using attachToRoot false keeps the return value the inflated root rather than the
        // parent; the parent, if present, only shapes the root's LayoutParams.
        View root = inflater.inflate(R.layout.lasso_select_layout, parent, false);
        // Needs a non-null parent whenever attachToParent is true, because addView is invoked on
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ShadowLayout getRoot() {
        return rootView;
    }

    private LassoSelectLayoutBinding(@NonNull ShadowLayout rootView, @NonNull LinearLayout blurLayout,
            @NonNull ScrollView contentScrollView, @NonNull TextView lassoPanelLabel,
            @NonNull VLoadingMoveBoolButton lassoPictureSwitch, @NonNull TextView lassoPictureSwitchLabel,
            @NonNull LinearLayout lassoSelectContainer, @NonNull TextView lassoSelectDes,
            @NonNull VLoadingMoveBoolButton lassoTextBoxSwitch, @NonNull TextView lassoTextBoxSwitchLabel,
            @NonNull ShadowLayout shadowLayout) {
        this.rootView = rootView;
        this.blurLayout = blurLayout;
        this.contentScrollView = contentScrollView;
        this.lassoPanelLabel = lassoPanelLabel;
        this.lassoPictureSwitch = lassoPictureSwitch;
        this.lassoPictureSwitchLabel = lassoPictureSwitchLabel;
        this.lassoSelectContainer = lassoSelectContainer;
        this.lassoSelectDes = lassoSelectDes;
        this.lassoTextBoxSwitch = lassoTextBoxSwitch;
        this.lassoTextBoxSwitchLabel = lassoTextBoxSwitchLabel;
        this.shadowLayout = shadowLayout;
    }

    @NonNull
    public static LassoSelectLayoutBinding bind(@NonNull View rootView) {
        // Before each lookup, id is set to that view's id, so the error path knows which one
        // failed.
        int id;
        missingId: {
            id = R.id.blur_layout;
            LinearLayout blurLayout = ViewBindings.findChildViewById(rootView, id);
            if (blurLayout != null) {
                id = R.id.content_scroll_view;
                ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
                if (contentScrollView != null) {
                    id = R.id.lasso_panel_label;
                    TextView lassoPanelLabel = ViewBindings.findChildViewById(rootView, id);
                    if (lassoPanelLabel != null) {
                        id = R.id.lasso_picture_switch;
                        VLoadingMoveBoolButton lassoPictureSwitch = ViewBindings.findChildViewById(rootView, id);
                        if (lassoPictureSwitch != null) {
                            id = R.id.lasso_picture_switch_label;
                            TextView lassoPictureSwitchLabel = ViewBindings.findChildViewById(rootView, id);
                            if (lassoPictureSwitchLabel != null) {
                                id = R.id.lasso_select_container;
                                LinearLayout lassoSelectContainer = ViewBindings.findChildViewById(rootView, id);
                                if (lassoSelectContainer != null) {
                                    id = R.id.lasso_select_des;
                                    TextView lassoSelectDes = ViewBindings.findChildViewById(rootView, id);
                                    if (lassoSelectDes != null) {
                                        id = R.id.lasso_text_box_switch;
                                        VLoadingMoveBoolButton lassoTextBoxSwitch = ViewBindings.findChildViewById(rootView, id);
                                        if (lassoTextBoxSwitch != null) {
                                            id = R.id.lasso_text_box_switch_label;
                                            TextView lassoTextBoxSwitchLabel = ViewBindings.findChildViewById(rootView, id);
                                            if (lassoTextBoxSwitchLabel != null) {
                                                // The root view itself serves as the shadow layout.
                                                ShadowLayout shadowLayout = (ShadowLayout) rootView;
                                                return new LassoSelectLayoutBinding((ShadowLayout) rootView,
                                                        blurLayout, contentScrollView, lassoPanelLabel,
                                                        lassoPictureSwitch, lassoPictureSwitchLabel,
                                                        lassoSelectContainer, lassoSelectDes, lassoTextBoxSwitch,
                                                        lassoTextBoxSwitchLabel, shadowLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only reached when a lookup came back null. For example, with blur_layout,
            // content_scroll_view and lasso_panel_label found but lasso_picture_switch absent, id
            // remains R.id.lasso_picture_switch and the five later ids are never searched.
            break missingId;
        }
        // getResourceName yields the package:type/entry name, giving the exception a readable id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
