package com.vivo.vivowidget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/** Stand-in for the vendor widget library's rounded outline button: an animated button with a rounded border. */
public class AnimRoundRectButton extends AnimButton {

    private final GradientDrawable background = new GradientDrawable();

    public AnimRoundRectButton(Context context) {
        this(context, null);
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        background.setCornerRadius(100 * density);
        background.setColor(0);
        setBackground(background);
    }

    public void setBgLineColor(int color) {
        background.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), color);
    }
}
