/*
 * A frame whose outline gives the elevation shadow a 24dp corner radius, lifted 6dp so the shadow
 * shows.
 */
package com.torviria.widget.button;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Frame that casts a rounded shadow under its content (a floating button group).
 */
public class VShadowLayout extends FrameLayout {
    public VShadowLayout(Context context) {
        this(context, null);
    }

    public VShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float radius = 24 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's current size each time the platform asks for the outline, so the
                // outline fits the laid-out frame.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without elevation the outline casts no shadow; 6dp is 12px at density 2.
        setElevation(6 * getResources().getDisplayMetrics().density);
    }
}
