package blur;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Works out how strongly the bars over a scrolling list blur: the top bar by how far the content
 * has scrolled under it, the bottom bar by how much content is still below it, each reaching 1
 * once that distance reaches the bar's threshold (a given offset, else the bar's height). The
 * result goes to the caller's {@link BlurCallback2}; the caller applies it to its views.
 */
public class BlurHelper {
    private float blurAlpha;
    private float bottomAlpha;
    private int bottomColor;

    private static float clamp(float value) {
        if (value < 0f) {
            return 0f;
        }
        return Math.min(value, 1f);
    }

    private static int threshold(int first, int second, View view) {
        int threshold = Math.max(first, second);
        if (threshold <= 0 && view != null) {
            threshold = view.getHeight();
        }
        return Math.max(threshold, 1);
    }

    private static int scrolled(RecyclerView view) {
        return view == null ? 0 : view.computeVerticalScrollOffset();
    }

    private static int remaining(RecyclerView view) {
        if (view == null) {
            return 0;
        }
        return view.computeVerticalScrollRange() - view.computeVerticalScrollOffset()
                - view.computeVerticalScrollExtent();
    }

    private static boolean idle(RecyclerView view) {
        return view == null || view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    /** The top bar's alpha for the list's scroll, over offset px. */
    public void updateBlur(RecyclerView view, int offset, int bottomOffset, View topView, View bottomView,
            BlurCallback2 callback) {
        float alpha = clamp(scrolled(view) / (float) threshold(offset, 0, topView));
        blurAlpha = alpha;
        if (callback != null) {
            callback.onAlphaChanged(alpha);
            callback.onProgressChanged(alpha);
        }
    }

    /** Top and bottom alphas for the list, over the two bars' heights. */
    public void updateBlur(RecyclerView view, View topView, View bottomView, View extraView, boolean horizontal,
            BlurCallback2 callback) {
        updateOnScroll(view, topView, bottomView, extraView, horizontal, callback);
    }

    public void updateBlurByScroll(RecyclerView view, int offset, int bottomOffset, View topView, View bottomView,
            BlurCallback2 callback) {
        float progress = clamp(scrolled(view) / (float) threshold(offset, bottomOffset, topView));
        dispatchProgress(view, progress, callback);
    }

    /** As updateBlurByScroll, with the distance scrolled given. */
    public void updateBlurByProgress(RecyclerView view, int offset, int bottomOffset, View topView, View bottomView,
            float verticalOffset, BlurCallback2 callback) {
        float progress = clamp(verticalOffset / threshold(offset, bottomOffset, topView));
        dispatchProgress(view, progress, callback);
    }

    private void dispatchProgress(RecyclerView view, float progress, BlurCallback2 callback) {
        blurAlpha = progress;
        if (callback == null) {
            return;
        }
        callback.onBlurProgress(progress);
        if (idle(view)) {
            callback.onBlurEnd(progress);
        }
    }

    /** The header and the secondary header under it, over the vertical padding. */
    public void updateBlurOnScroll(RecyclerView view, int paddingHorizontal, int paddingVertical,
            View secondaryHeader, View header, float dx, BlurCallback2 callback) {
        dispatchHeaders(view, paddingVertical, secondaryHeader, header, callback);
    }

    public void updateBlurOnScrollEnd(RecyclerView view, int paddingHorizontal, int paddingVertical,
            View secondaryHeader, View header, BlurCallback2 callback) {
        dispatchHeaders(view, paddingVertical, secondaryHeader, header, callback);
    }

    private void dispatchHeaders(RecyclerView view, int paddingVertical, View secondaryHeader, View header,
            BlurCallback2 callback) {
        int offset = scrolled(view);
        float headerAlpha = clamp(offset / (float) threshold(paddingVertical, 0, header));
        float secondaryAlpha = clamp(offset / (float) threshold(paddingVertical, 0, secondaryHeader));
        blurAlpha = headerAlpha;
        if (callback != null) {
            callback.onSecondaryBlurChanged(secondaryAlpha);
            callback.onHeaderBlurChanged(headerAlpha);
        }
    }

    /** The top bar by the scroll under it, the bottom bar by the content left below it. */
    public void updateOnScroll(RecyclerView view, View topView, View bottomView, View extraView, boolean horizontal,
            BlurCallback2 callback) {
        float top = clamp(scrolled(view) / (float) threshold(0, 0, topView));
        float bottom = clamp(remaining(view) / (float) threshold(0, 0, bottomView));
        blurAlpha = top;
        bottomAlpha = bottom;
        if (callback != null) {
            callback.onScrollTopCalculated(top);
            callback.onScrollBottomCalculated(bottom);
        }
    }

    /**
     * The top bar while the list is pulled down by dragY px from scrollOffset: pulling brings the
     * content back out from under the bar.
     */
    public void updateOnDrag(RecyclerView view, View bottomView, View topView, float dragY, int scrollOffset,
            BlurCallback2 callback) {
        calculateScroll(view, bottomView, topView, dragY, scrollOffset, callback);
    }

    public void calculateScroll(RecyclerView view, View bottomView, View topView, float overScroll, int scrollOffset,
            BlurCallback2 callback) {
        float top = clamp((scrollOffset - overScroll) / threshold(0, 0, topView));
        blurAlpha = top;
        if (callback != null) {
            callback.onScrollTopCalculated(top);
        }
    }

    public void setBlurAlpha(float alpha) {
        blurAlpha = alpha;
    }

    public void setBottomAlpha(float alpha) {
        bottomAlpha = alpha;
    }

    public void setBottomColor(int color) {
        bottomColor = color;
    }
}
