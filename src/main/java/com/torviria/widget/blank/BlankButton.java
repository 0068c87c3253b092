package com.torviria.widget.blank;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A button of the blank (empty-state) view: a text button whose colour, size limits and text the
 * blank view sets. Style 0 is the overseas look, 3 a domestic phone's, 5 a domestic pad's; all
 * three are drawn alike here.
 */
public class BlankButton {
    private final TextView view;
    private boolean useDefaultColor;

    private BlankButton(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
    }

    public static BlankButton create(Context context, int style) {
        return new BlankButton(context);
    }

    public View getView() {
        return view;
    }

    public void setUseDefaultColor(boolean useDefaultColor) {
        this.useDefaultColor = useDefaultColor;
    }

    /** A rounded outline in the given colour, unless the default colour is used. */
    public void setButtonColor(int color, int cornerRadius, boolean followSystemColor) {
        if (useDefaultColor) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(cornerRadius);
        background.setStroke(Math.max(1, cornerRadius / 10), color);
        view.setBackground(background);
        view.setTextColor(color);
    }

    public void setMinHeight(int minHeight) {
        view.setMinHeight(minHeight);
    }

    public void setMinWidth(int minWidth) {
        view.setMinWidth(minWidth);
    }

    public void setMaxWidth(int maxWidth) {
        view.setMaxWidth(maxWidth);
    }

    public void setText(CharSequence text) {
        view.setText(text);
    }
}
