package splitcallback;

import com.vivo.rxui.view.splitview.impl.SplitView;

/**
 * A screen built on a split view, which it can put in and out of full mode.
 */
public interface SplitViewOwner {

    SplitView getSplitView();

    void onSplitReady();

    boolean isFullMode();

    void enterFullScreen(boolean requestLayout);

    void applyFullModeState(boolean isFullMode, int state);

    void resetSplitView();
}
