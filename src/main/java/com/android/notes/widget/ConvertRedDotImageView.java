package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.widget.vbadgedrawable.a_2;
import com.torviria.widget.vbadgedrawable.c_2;

public class ConvertRedDotImageView extends NotesImageView {
    private a_2 badgeDrawable;

    public ConvertRedDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBadge(context);
    }

    public ConvertRedDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBadge(context);
    }

    private void initBadge(Context context) {
        // CENTER draws the icon at its own size, unscaled and centered.
        setScaleType(ImageView.ScaleType.CENTER);
        badgeDrawable = c_2.i(context, 1);
        badgeDrawable.J(8388661);
        badgeDrawable.X(false);
    }

    public void showRedDot() {
        // The visibility check keeps repeated calls from running c_2.h again while the badge
        // already shows.
        if (!badgeDrawable.isVisible()) {
            badgeDrawable.X(true);
            c_2.h(badgeDrawable, this, (ViewGroup) getParent(), 1, null);
        }
    }

    public void removeRedDot() {
        if (badgeDrawable.isVisible()) {
            c_2.k(badgeDrawable, this, 1);
        }
    }

    public void hideRedDot() {
        badgeDrawable.X(false);
    }
}
