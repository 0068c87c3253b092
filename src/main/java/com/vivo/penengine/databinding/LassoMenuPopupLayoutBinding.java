/*
 * Maps the lasso_menu_popup_layout tree onto typed fields: a ShadowLayout root with a LinearLayout
 * and eight TextViews beneath it. inflate builds the tree and passes its root to bind. bind finds
 * the nine required children in alphabetical id order and builds the binding only when all are
 * present; otherwise it throws a NullPointerException naming the first missing id. The root
 * appears in two fields, rootView and shadowLayout, which hold the same object.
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

/**
 * 套索弹窗
 */
public final class LassoMenuPopupLayoutBinding implements ViewBinding {
    /**
     * bind casts the root to ShadowLayout only after all nine lookups succeed, so a root of
     * another type fails there with ClassCastException.
     */
    @NonNull
    private final ShadowLayout rootView;

    @NonNull
    public final TextView aiCreate;

    @NonNull
    public final TextView beautifyStroke;

    @NonNull
    public final TextView changeColor;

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

    /**
     * Same instance as rootView, so this field and getRoot() are interchangeable.
     */
    @NonNull
    public final ShadowLayout shadowLayout;

    @NonNull
    public static LassoMenuPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not turned into LayoutParams and the
        // tree is returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LassoMenuPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the new root. A supplied parent only
        // provides LayoutParams, and attaching is left to addView below, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.lasso_menu_popup_layout, parent, false);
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

    private LassoMenuPopupLayoutBinding(@NonNull ShadowLayout rootView, @NonNull TextView aiCreate,
            @NonNull TextView beautifyStroke, @NonNull TextView changeColor, @NonNull TextView copy,
            @NonNull TextView cut, @NonNull TextView delete, @NonNull LinearLayout menuContainer,
            @NonNull TextView paste, @NonNull TextView rotateAndScale, @NonNull ShadowLayout shadowLayout) {
        this.rootView = rootView;
        this.aiCreate = aiCreate;
        this.beautifyStroke = beautifyStroke;
        this.changeColor = changeColor;
        this.copy = copy;
        this.cut = cut;
        this.delete = delete;
        this.menuContainer = menuContainer;
        this.paste = paste;
        this.rotateAndScale = rotateAndScale;
        this.shadowLayout = shadowLayout;
    }

    @NonNull
    public static LassoMenuPopupLayoutBinding bind(@NonNull View rootView) {
        // Each lookup writes its id here first, so a failure leaves the missing view's id behind.
        int id;
        missingId: {
            id = R.id.ai_create;
            TextView aiCreate = ViewBindings.findChildViewById(rootView, id);
            if (aiCreate != null) {
                id = R.id.beautify_stroke;
                TextView beautifyStroke = ViewBindings.findChildViewById(rootView, id);
                if (beautifyStroke != null) {
                    id = R.id.change_color;
                    TextView changeColor = ViewBindings.findChildViewById(rootView, id);
                    if (changeColor != null) {
                        id = R.id.copy;
                        TextView copy = ViewBindings.findChildViewById(rootView, id);
                        if (copy != null) {
                            id = R.id.cut;
                            TextView cut = ViewBindings.findChildViewById(rootView, id);
                            if (cut != null) {
                                id = R.id.delete;
                                TextView delete = ViewBindings.findChildViewById(rootView, id);
                                if (delete != null) {
                                    id = R.id.menu_container;
                                    LinearLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
                                    if (menuContainer != null) {
                                        id = R.id.paste;
                                        TextView paste = ViewBindings.findChildViewById(rootView, id);
                                        if (paste != null) {
                                            id = R.id.rotate_and_scale;
                                            TextView rotateAndScale = ViewBindings.findChildViewById(rootView, id);
                                            if (rotateAndScale != null) {
                                                // The root view itself serves as the shadow layout.
                                                ShadowLayout shadowLayout = (ShadowLayout) rootView;
                                                return new LassoMenuPopupLayoutBinding((ShadowLayout) rootView,
                                                        aiCreate, beautifyStroke, changeColor, copy, cut, delete,
                                                        menuContainer, paste, rotateAndScale, shadowLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup returned null. For example, if cut and paste are both
            // missing, cut is checked first, so id stays R.id.cut, the message names cut and paste
            // is never searched.
            break missingId;
        }
        // Converts the numeric id to its package:type/entry resource name for a readable message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
