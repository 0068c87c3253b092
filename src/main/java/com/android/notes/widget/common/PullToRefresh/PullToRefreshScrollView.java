/*
 * Vertical pull-to-refresh container whose refreshable view is a ScrollView. On API 9 and later it
 * builds InternalScrollViewSDK9, passing itself so the scroll view can report scroll changes back
 * through its listener. Pull-start readiness means the wrapper is scrolled to the top; pull-end
 * readiness compares its scroll with the first child's height. The static flag starts at -1 and
 * nothing shown here changes it.
 */
package com.android.notes.widget.common.PullToRefresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase {
    private static int flag;

    static {
        flag = -1;
    }
    public static int getmFlag() {
        return flag;
    }

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    private PullToRefreshScrollView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    protected ScrollView createScrollView(Context context, AttributeSet attrs) {
        // Older platforms get a plain ScrollView without overscroll delegation or scroll
        // reporting.
        if(Build.VERSION.SDK_INT >= 9){
            return new InternalScrollViewSDK9(context, attrs, this);
        }else{
            return new ScrollView(context, attrs);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getmRefreshableViewWrapper().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        FrameLayout frameLayout = getmRefreshableViewWrapper();
        View scrollViewChild = frameLayout.getChildAt(0);
        if (scrollViewChild != null) {
            // Ready once scrolled to the bottom: a 1200-pixel child in an 800-pixel view gives
            // true when scrollY is 400 or more.
            return getmRefreshableViewWrapper().getScrollY() >= scrollViewChild.getHeight() - getHeight();
        }
        // With no child there is nothing to scroll past, so pulling from the end is refused.
        return false;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createScrollView(context, attrs);
    }
}
