package com.android.notes.widget;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.popup.a_2;

/**
 * An entry of the app's "more" popups: a title with a spoken description, an icon tinted in the
 * given colour, the icon's padding and the title's font weight.
 */
public class PopupItem extends a_2 {

    public PopupItem(CharSequence title, String description, int iconRes, int iconPadding, int weight, int colorRes) {
        super(title);
        q(view -> {
            view.setContentDescription(description);
            Drawable icon = view.getContext().getDrawable(iconRes);
            if (icon != null) {
                icon = icon.mutate();
                icon.setTintList(ColorStateList.valueOf(view.getContext().getColor(colorRes)));
            }
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            view.setCompoundDrawablePadding(iconPadding);
            view.setTypeface(Typeface.create(view.getTypeface(), weight, false));
        });
    }

    /** The look of a popup that lists PopupItems. */
    public static void applyStyle(VListPopupWindow popup) {
        popup.initStyle();
    }
}
