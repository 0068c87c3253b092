package pagerblur;

import android.view.View;

/**
 * A pager adapter inside a coordinator layout: it hands over the page at a position, in which the
 * layout looks up the scroll views its bars blur over.
 */
public interface ViewPagerBlurAdapter {
    View getBlurView(int position);
}
