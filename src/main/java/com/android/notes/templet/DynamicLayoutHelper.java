/*
 * Draws the template spans of a lined editor onto a canvas, skipping spans far from the scroll
 * viewport. Text changes clear a loaded flag, so the next draw queries, sorts and binds the
 * SpanItem spans again. Each draw passes spans to a SpanDrawer between beginDraw and endDraw. A
 * span is passed if it is already loaded, lies in a window derived from the scroll view's scroll
 * offset and size, or showAll is set. Alpha, enabled and force flags go along with each drawSpan
 * call.
 */
package com.android.notes.templet;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.notes.templet.viewdata.BaseSpanViewData;
import com.android.notes.utils.LogUtils2;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;

import java.util.ArrayList;
import java.util.List;

public class DynamicLayoutHelper implements android.text.TextWatcher {
    private boolean forceFlag;
    private SpanItem[] imageSpans;
    private TextView editText;
    /**
     * Cleared by onTextChanged or setSpansLoaded(false). Set after every load attempt, even one
     * that yields null, so a failing load is not repeated each frame.
     */
    private boolean spansLoaded;
    private ViewGroup scrollView;
    private final boolean showAll;
    private final SpanDrawer drawer;

    private boolean enabled;

    private float alpha = 1.0f;

    /**
     * Factors are multiples of the scroll view height: top widens the window above scrollY, and
     * bottom places its lower edge below scrollY. DEFAULT on a 1000 px view at scrollY 2000 covers
     * rows 1500 to 3000.
     */
    public enum PreloadStrategy {
        NO_PRELOAD(0f, 0f),
        DEFAULT(0.5f, 1f),
        SHORTHAND(0.5f, 2f);

        private final float topPreloadFactor;
        private final float bottomPreloadFactor;

        PreloadStrategy(float topFactor, float bottomFactor) {
            this.topPreloadFactor = topFactor;
            this.bottomPreloadFactor = bottomFactor;
        }
    }

    List visibleSpans;

    public DynamicLayoutHelper(CustomScrollView animationScrollView, LinedEditText linedEditText, boolean showAll) {
        this.editText = linedEditText;
        linedEditText.addTextChangedListener(this);
        cachedRect = new Rect();
        this.spansLoaded = false;
        this.scrollView = animationScrollView;
        this.showAll = showAll;
        this.drawer = new SpanDrawer(animationScrollView, linedEditText, showAll);
        this.visibleSpans = new ArrayList();
    }

    /**
     * Span rects are measured within the editor. Adding the editor's top and top padding moves
     * them into scroll view coordinates so they can be compared with the windows; left and right
     * are kept.
     */
    private Rect toEditorRect(Rect rect) {
        if (editText == null) {
            return new Rect();
        }
        return new Rect(rect.left, editText.getPaddingTop() + editText.getTop() + rect.top, rect.right, editText.getPaddingTop() + editText.getTop() + rect.bottom);
    }

    /**
     * On a reload the array is sorted and bound to the editor in place. If that throws, the error
     * is logged and the previously cached array is returned. Non-spannable text yields null.
     */
    private SpanItem[] loadImageSpans() {
        SpanItem[] spans;
        if (this.spansLoaded) {
            return this.imageSpans;
        }
        if (editText.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) editText.getText();
            try {
                spans = (SpanItem[]) spannable.getSpans(0, spannable.length(), SpanItem.class);
                imageSpans = spans;
                SpanUtils.sortSpans(spans);
                TempletUtils.bindSpans((EditText) editText, spans);
            } catch (Exception e) {
                LogUtils2.error("DynamicLayoutHelper", "", e);
            }
            spans = imageSpans;
        } else {
            spans = null;
        }
        spansLoaded = true;
        if (spans == null) {
            LogUtils2.warn("DynamicLayoutHelper", "mImageSpans == null");
        }
        return spans;
    }

    private boolean isLoaded(BaseSpanViewData spanViewData) {
        // Only span state 2 counts as loaded, and such spans pass checkVisible wherever they are.
        if (spanViewData == null || spanViewData.getSpanState() != 2) {
            return false;
        }
        return true;
    }

    private synchronized boolean isVisible(SpanItem spanItem) {
        return checkVisible(spanItem, false);
    }

    private Rect cachedRect;


    /**
     * isVisible is the only caller and passes false, so spans without their own strategy are
     * tested against the visible rect alone.
     */
    private synchronized boolean checkVisible(SpanItem spanItem, boolean useFullRect) {
        if (spanItem == null) {
            return false;
        }
        if (isLoaded(spanItem.getViewData())) {
            return true;
        }
        Rect spanRect = spanItem.getRect();
        if (spanRect == null) {
            return false;
        }

        // Spans with their own strategy use it; otherwise either the default preload area or the visible area.
        if (spanItem.getPreloadStrategy() != PreloadStrategy.NO_PRELOAD) {
            return Rect.intersects(getPreloadRect(spanItem.getPreloadStrategy()), toEditorRect(spanRect));
        } else if (useFullRect) {
            return Rect.intersects(getPreloadRect(PreloadStrategy.DEFAULT), toEditorRect(spanRect));
        } else {
            return Rect.intersects(getVisibleRect(), toEditorRect(spanRect));
        }
    }


    public void setTemplateAlpha(float val){
        LogUtils2.debug("DynamicLayoutHelper","alphaTemplateSpan " +val);
        alpha = val;
        scrollView.invalidate();
    }

    public void afterTextChanged(Editable s) {
    }

    public int[] getSpanPositions() {
        return drawer.getPositions();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Returns the shared cachedRect, which is overwritten on every call. The top edge moves up
     * only when scrollY is at least topPreloadFactor times the height; otherwise it stays at
     * scrollY. Example: height 1000, DEFAULT, scrollY 300 gives top 300 and bottom 1300.
     */
    public Rect getPreloadRect(PreloadStrategy strategy) {
        int scrollY = this.scrollView.getScrollY();
        float height = (float) this.scrollView.getHeight();
        int topY = (int) (strategy.topPreloadFactor * height);
        int startY = scrollY >= topY ? scrollY - topY : scrollY;
        cachedRect.set(0, startY, this.scrollView.getWidth(),
                scrollY + ((int) (height * strategy.bottomPreloadFactor)));
        return cachedRect;
    }

    /**
     * Midpoint of the visible window: scrollY 400 and height 1000 give (1000 + 400 + 400) / 2 =
     * 900.
     */
    public int getCenterY() {
        int realTop = this.scrollView.getScrollY();
        return (((this.scrollView.getHeight() + realTop) + realTop) / 2) + 0;
    }

    public Rect getVisibleRect() {
        int realTop = this.scrollView.getScrollY();
        return new Rect(0, realTop, this.scrollView.getWidth(), this.scrollView.getHeight() + realTop);
    }

    public synchronized void draw(Canvas canvas, boolean forDrag) {
        // Loading first picks up any text change since the last frame. beginDraw and endDraw
        // bracket every frame, even one with no spans.
        SpanItem[] imageSpanArr = loadImageSpans();
        this.drawer.beginDraw();
        this.visibleSpans.clear();
        if (imageSpanArr != null && imageSpanArr.length > 0) {
            int length = imageSpanArr.length;
            for (int i = 0; i < length; i++) {
                SpanItem imageSpan = imageSpanArr[i];
                if (this.showAll || isVisible(imageSpan)) {
                    // Each drawn span gets the current skin background just before drawing.
                    imageSpan.getViewData().setSkinBg(TempletUtils.getSkinBg());
                    this.drawer.drawSpan(imageSpan, forDrag, this.visibleSpans,enabled,alpha,forceFlag);
                }
            }
        }
        this.drawer.endDraw();
    }

    public void setForceFlag(boolean forceFlag) {
        this.forceFlag = forceFlag;
    }

    public void setPositions(int[] iArr) {
        this.drawer.setPositions(iArr);
    }

    public void setSpansLoaded(boolean z) {
        this.spansLoaded = z;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils2.debug("DynamicLayoutHelper", "onTextChanged()..");
        // Any edit may add, remove or move spans, so the next draw reloads them.
        this.spansLoaded = false;
    }

    public void release() {
        this.drawer.release();
    }
}
