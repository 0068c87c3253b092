/*
 * Draws the button at 0.3 alpha while pressed and fully opaque otherwise.
 */
package com.vivo.rxui.view.sideview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The side view's toggle button: it fades while pressed.
 */
public class AlphaAnimImageView extends ImageView {

    private static final float PRESSED_ALPHA = 0.3f;

    public AlphaAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Each pressed change sets the alpha, replacing any alpha set on the view elsewhere.
        setAlpha(pressed ? PRESSED_ALPHA : 1f);
    }
}
