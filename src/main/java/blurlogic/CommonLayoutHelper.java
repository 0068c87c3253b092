package blurlogic;

import android.graphics.Rect;
import android.view.View;

import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;

/**
 * How far a bar of a common layout covers its content: the bar's height plus the height of the
 * view anchored to it, when they are shown.
 */
public final class CommonLayoutHelper {

    /** A layout whose bars pad the scroll views under them. */
    public interface CommonLayoutHost {
        void mergeScrollViewPaddingTopBottom(VCommonLayoutCoordinator coordinator, View scrollView,
                                             int scrollViewPaddingTop, boolean useStandPadding,
                                             int expandLayoutToHeight);

        void updateVFastScrollbarPadding(View scrollView, Rect marginRect, Rect paddingRect);
    }

    private CommonLayoutHelper() {
    }

    public static int calculateBarPadding(VCommonLayoutCoordinator coordinator, View bar, View measuredBar,
                                          View anchorView, Object extra) {
        int padding = 0;
        View target = measuredBar != null ? measuredBar : bar;
        if (target != null && target.getVisibility() == View.VISIBLE) {
            padding += target.getMeasuredHeight();
        }
        if (anchorView != null && anchorView.getVisibility() == View.VISIBLE) {
            padding += anchorView.getMeasuredHeight();
        }
        return padding;
    }
}
