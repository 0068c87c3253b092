package com.android.notes.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Scroller;

/**
 * Page scroller for a ViewPager that turns every page in the same time, whatever distance the
 * pager asks for.
 */
public class ViewPagerScroller extends Scroller {

    private static final int DURATION = 400;
    private static final Interpolator INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    public ViewPagerScroller(Context context) {
        super(context, INTERPOLATOR);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
