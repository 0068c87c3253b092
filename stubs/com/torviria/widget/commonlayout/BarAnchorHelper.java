package com.torviria.widget.commonlayout;

import android.graphics.Rect;
import android.view.View;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.scrollbar.f_2;

/**
 * Stand-in for the widget SDK's bar layouts of the common layout: which layouts fill its top bar
 * (the app bar with the toolbar, add-more and tab stubs; the add-more and tab layouts the
 * coordinator's attributes name) and the padding the bars give the content under them.
 */
public final class BarAnchorHelper {
    private BarAnchorHelper() {
    }

    public static int getTopViewLayoutId(VCommonLayoutCoordinator coordinator) {
        return R.layout.torviria_vcommonlayout_top_view;
    }

    public static int getAddMoreViewLayoutId(VCommonLayoutCoordinator coordinator) {
        int id = coordinator.getTitleAddMoreViewLayoutResId();
        return VResUtils.isAvailableResId(id) ? id : 0;
    }

    public static int getTabLayoutLayoutId(VCommonLayoutCoordinator coordinator) {
        int id = coordinator.getTitleVTabLayoutResId();
        return VResUtils.isAvailableResId(id) ? id : 0;
    }

    /** No search bar layout ships with the app, so a title shows none. */
    public static int getSearchViewLayoutId(int type) {
        return 0;
    }

    /** Keeps the anchor view (a strip fixed to a bar's edge) drawn over the content. */
    public static void initBarAnchorView(boolean top, int anchorViewId, int flag, VCommonLayoutCoordinator coordinator) {
        if (!VResUtils.isAvailableResId(anchorViewId)) {
            return;
        }
        View anchor = coordinator.findViewById(anchorViewId);
        if (anchor != null) {
            anchor.bringToFront();
        }
    }

    /** Pads the scroll view by the bar's height at its top (or bottom), so nothing starts under it. */
    public static void mergeScrollViewPadding(VCommonLayoutCoordinator coordinator, View scrollView, int barPadding,
                                              boolean top, int expandLayoutToHeight) {
        if (scrollView == null) {
            return;
        }
        if (top) {
            scrollView.setPadding(scrollView.getPaddingLeft(), barPadding, scrollView.getPaddingRight(),
                    scrollView.getPaddingBottom());
        } else {
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                    scrollView.getPaddingRight(), barPadding);
        }
    }

    public static void updateFastScrollbarPadding(View scrollView, Rect marginRect, Rect paddingRect) {
        Object scroller = VViewUtils.getTag(scrollView,
                R.id.orginui_vcommonlayout_targetscrollview_fastscrollbar);
        if (scroller instanceof f_2 && paddingRect != null) {
            ((f_2) scroller).k0(paddingRect.top, paddingRect.bottom);
        }
    }
}
