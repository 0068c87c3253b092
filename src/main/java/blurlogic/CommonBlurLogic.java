package blurlogic;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;

/**
 * The blur of a common layout's bars: while the content scrolls under the top bar (or runs on
 * under the bottom bar) that bar's material shows fully (progress 1), at the content's end it
 * clears (progress 0). b takes the top bar's progress, c the bottom bar's; a subclass may adjust
 * them. The progress becomes the bar's background alpha and its divider.
 */
public class CommonBlurLogic {
    private final CommonLayoutHelper.CommonLayoutHost host;
    private VCommonLayoutCoordinator coordinator;
    private View targetNestScroll;
    private View targetScrollView;
    private View targetTopBarAnchorBottomView;
    private View targetBottomBarAnchorTopView;
    private float topBlurPercent;
    private float bottomBlurPercent;
    private final RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            refreshCalculateScroll();
        }
    };

    public CommonBlurLogic(CommonLayoutHelper.CommonLayoutHost host) {
        this.host = host;
    }

    public void initialize(Context context) {
    }

    public void bindCoordinator(VCommonLayoutCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    /** Blurs the bars over these views from now on, and follows the scroll view's scrolling. */
    public void switchBlurTarget(View nestScroll, View scrollView, View topBarAnchorBottomView,
                                 View bottomBarAnchorTopView, boolean force) {
        if (!force && nestScroll == targetNestScroll && scrollView == targetScrollView) {
            return;
        }
        if (targetScrollView instanceof RecyclerView) {
            ((RecyclerView) targetScrollView).removeOnScrollListener(recyclerScrollListener);
        }
        targetNestScroll = nestScroll;
        targetScrollView = scrollView;
        targetTopBarAnchorBottomView = topBarAnchorBottomView;
        targetBottomBarAnchorTopView = bottomBarAnchorTopView;
        if (scrollView instanceof RecyclerView) {
            ((RecyclerView) scrollView).addOnScrollListener(recyclerScrollListener);
        } else if (scrollView != null) {
            scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> refreshCalculateScroll());
        }
        refreshCalculateScroll();
    }

    public void refreshCalculateScroll() {
        if (targetScrollView == null) {
            return;
        }
        b(targetScrollView.canScrollVertically(-1) ? 1f : 0f);
        c(targetScrollView.canScrollVertically(1) ? 1f : 0f);
    }

    /** The top bar's blur progress, 0 to 1. */
    public void b(float progress) {
        topBlurPercent = progress;
        if (coordinator != null && coordinator.isRefreshTopViewBlurAlpha() && !coordinator.isNeverRefreshTopViewBlur()) {
            applyBlur(coordinator.getTargetTopBarView(), progress);
        }
    }

    /** The bottom bar's blur progress, 0 to 1. */
    public void c(float progress) {
        bottomBlurPercent = progress;
        if (coordinator != null && coordinator.isRefreshBottomViewBlurAlpha() && !coordinator.isNeverRefreshBottomViewBlur()) {
            applyBlur(coordinator.getTargetBottomBarView(), progress);
        }
    }

    private static void applyBlur(View bar, float progress) {
        if (bar != null && bar.getBackground() != null) {
            bar.getBackground().mutate().setAlpha(Math.round(255 * progress));
        }
    }

    /** Pads the search result's scroll views below the top bar, as the main content is. */
    public void updateTargetScrollViewPadding(VCommonLayoutCoordinator coordinator, View scrollView, View nestScroll) {
        View topBar = coordinator.getTargetTopBarView();
        int top = CommonLayoutHelper.calculateBarPadding(coordinator, topBar, topBar,
                coordinator.getTargetTopBarSearchViewResultAnchorBottomView(), null);
        if (scrollView != null) {
            scrollView.setPadding(scrollView.getPaddingLeft(), top, scrollView.getPaddingRight(),
                    scrollView.getPaddingBottom());
        }
    }

    public float getNestScrollTransContentY() {
        return targetNestScroll == null ? 0f : targetNestScroll.getTranslationY();
    }

    public View getTargetTopView() {
        return coordinator == null ? null : coordinator.getTargetTopBarView();
    }

    public View getTargetBottomView() {
        return coordinator == null ? null : coordinator.getTargetBottomBarView();
    }

    public View getTargetNestScroll() {
        return targetNestScroll;
    }

    public View getTargetScrollView() {
        return targetScrollView;
    }

    public View getTargetTopBarAnchorBottomView() {
        return targetTopBarAnchorBottomView;
    }

    public View getTargetBottomBarAnchorTopView() {
        return targetBottomBarAnchorTopView;
    }

    public float getTopBlurPercentByCallback() {
        return topBlurPercent;
    }

    public float getBottomBlurPercentByCallback() {
        return bottomBlurPercent;
    }

    public float getTopViewBlurAlpha() {
        return topBlurPercent;
    }

    public float getBottomViewBlurAlpha() {
        return bottomBlurPercent;
    }
}
