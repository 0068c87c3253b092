package com.torviria.widget.snackbar;

import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the widget SDK's round-rect background of a snackbar in the domestic style: a
 * rounded rectangle filled with one colour and outlined with another.
 */
public class DomesticRoundRectDrawable extends GradientDrawable {
    public DomesticRoundRectDrawable(int fillColor, int borderColor, int borderWidth, int radius) {
        setShape(RECTANGLE);
        setColor(fillColor);
        setStroke(borderWidth, borderColor);
        setCornerRadius(radius);
    }
}
