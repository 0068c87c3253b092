/*
 * A circular, tinted image button: an oval GradientDrawable serves as the background, the icon is
 * drawn centred over it, and an oval outline gives the elevation shadow a round shape. The tint
 * comes from the backgroundTint XML attribute and can be changed later through
 * setBackgroundTintList.
 */
package com.torviria.widget.button.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Round floating action button: a circular, tinted background under a centred icon.
 */
public class VFabButton extends ImageView {
    private final GradientDrawable circle = new GradientDrawable();

    public VFabButton(Context context) {
        this(context, null);
    }

    public VFabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VFabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circle.setShape(GradientDrawable.OVAL);
        // The attribute array holds only backgroundTint, so index 0 below reads it; a null tint
        // means the attribute was not set.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.backgroundTint});
        ColorStateList tint = a.getColorStateList(0);
        a.recycle();
        // Falls back to a fixed opaque colour when no tint was given in XML.
        circle.setColor(tint != null ? tint : ColorStateList.valueOf(0xFF456FFF));
        setBackground(circle);
        setScaleType(ScaleType.CENTER);
        setClickable(true);
        setFocusable(true);
        // Without an oval outline the elevation shadow would follow the square view bounds instead
        // of the circle.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // 4 dp converted to pixels, e.g. 8 px at density 2.
        setElevation(4 * getResources().getDisplayMetrics().density);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // Recolours the oval itself instead of passing the tint to the platform background
        // tinting.
        circle.setColor(tint);
        invalidate();
    }

    /** The tap listener of the button. */
    public void setOnFabClickListener(a_2.a_3 listener) {
        // A null listener clears the click listener; otherwise each tap calls the listener's c().
        setOnClickListener(listener == null ? null : v -> listener.c());
    }
}
