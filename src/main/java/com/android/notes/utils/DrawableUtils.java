package com.android.notes.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Tinted drawables for the handwriting and editor views, and a view's start margin.
 */
public class DrawableUtils {

    /** Tints the drawable in place; a null drawable is ignored. */
    public static void setTint(Drawable drawable, ColorStateList tint) {
        if (drawable != null) {
            drawable.setTintList(tint);
        }
    }

    /**
     * Shows the drawable resource, tinted with its own copy of the drawable: as an image view's
     * image, a text view's start icon, or another view's background.
     */
    public static void setTintedDrawable(View view, ColorStateList tint, int resId) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getContext().getDrawable(resId);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTintList(tint);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        } else {
            view.setBackground(drawable);
        }
    }

    /** The start margin in pixels, when the parent gives margins. */
    public static void setStartMargin(View view, int margin) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMarginStart(margin);
        view.setLayoutParams(lp);
    }
}
