/*
 * Wraps a canvas made by createCanvas in a full-size frame and forwards most CanvasApi calls to
 * that delegate. Listener registration, lifecycle, size, touch and generic motion events go to a
 * CanvasHelper created on first use instead. The view itself keeps a changed flag, whether a touch
 * is in progress and when the last event arrived. A ScrollModelListener set through
 * setOnScrollModelChangeListener is asked about each event both when it is dispatched and in
 * onInterceptTouchEvent, so it can take the gesture away from the canvas child.
 */
package com.android.notes.tuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.notes.utils.LogUtils2;

public abstract class AbsAdapterCanvasView extends FrameLayout implements CanvasApi {
    /**
     * shouldIgnore is asked first, and when it returns true shouldIntercept is never called for
     * that event.
     */
    public interface ScrollModelListener {
        boolean shouldIgnore(MotionEvent ev);

        boolean shouldIntercept(MotionEvent ev);
    }

    /**
     * The scroll view's side of a gesture on the canvas: it takes the cancel that ends a stroke
     * it cut off, and the touches it turns into a scroll.
     */
    public interface ScrollModelChangeListener extends ScrollModelListener {
        boolean interceptCancel(MotionEvent ev);

        boolean handleTuyaTouch(MotionEvent ev);

        @Override
        default boolean shouldIgnore(MotionEvent ev) {
            return false;
        }

        @Override
        default boolean shouldIntercept(MotionEvent ev) {
            // Short-circuits, so handleTuyaTouch is not called for an event that interceptCancel
            // already claimed.
            return interceptCancel(ev) || handleTuyaTouch(ev);
        }
    }

    private CanvasHelper canvasHelper;
    private CanvasApi canvasDelegate;
    private boolean changed;
    /**
     * Volatile so a read of isTouching from another thread sees the latest value written on the UI
     * thread.
     */
    private volatile boolean touching = false;
    /**
     * Set on every dispatched event, moves included, not only on down.
     */
    private long touchTime;
    private ScrollModelListener scrollListener;

    public AbsAdapterCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCanvas(context);
    }

    public AbsAdapterCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCanvas(context);
    }

    private void initCanvas(Context context) {
        // Runs inside the constructor, so a subclass's createCanvas runs before that subclass's
        // own field initializers have.
        canvasDelegate = createCanvas(context);
        addView(canvasDelegate.getCanvasView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * One helper is created on first use and then reused, so listeners added earlier and later
     * lifecycle calls reach the same instance.
     */
    private CanvasHelper getHelperLazy() {
        if (canvasHelper == null) {
            canvasHelper = new CanvasHelper();
        }
        return canvasHelper;
    }

    private void setIsTouching(MotionEvent ev) {
        // getAction() is compared whole, so moves leave the flag unchanged. So do multi-touch
        // pointer actions, which carry a pointer index in the upper bits.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touching = false;
                break;
            }
        }

    }

    public abstract CanvasApi createCanvas(Context context);

    @Override
    public void removeOperationListener(OperationListener listener) {
        getHelperLazy().removeOperationListener(listener);
    }

    @Override
    public void removeCanvasCallback(CanvasCallback callback) {
        canvasDelegate.removeCanvasCallback(callback);
    }

    @Override
    public boolean canRedo() {
        return canvasDelegate.canRedo();
    }

    @Override
    public boolean canUndo() {
        return canvasDelegate.canUndo();
    }

    @Override
    public void clearAll() {
        canvasDelegate.clearAll();
        // The flag is reset after the delegate clears; nothing in this class sets it to true
        // except setChange.
        changed = false;
    }

    @Override
    public void clearLassoMode() {
        canvasDelegate.clearLassoMode();
    }

    @Override
    public void clearStep() {
        canvasDelegate.clearStep();
    }

    @Override
    public boolean isContentEmpty() {
        RectF contentRange = getContentRange();
        // Empty needs both no visible content and no base layer, so a zero-size range with a base
        // layer set still returns false.
        return (contentRange == null || contentRange.isEmpty()) && !hasBaseLayer();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchTime = System.currentTimeMillis();
        // Time and touch state are recorded before the listener is asked, so even events it claims
        // update them.
        setIsTouching(ev);
        // When the listener claims the event it is consumed here: parents may no longer intercept
        // and children never see it.
        if (scrollListener != null && !scrollListener.shouldIgnore(ev)) {
            if (scrollListener.shouldIntercept(ev)) {
                requestDisallowInterceptTouchEvent(true);
                LogUtils2.debug("AbsAdapterCanvasView", "dispatchTouchEvent true");
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void removeInputListener(InputListener listener) {
        getHelperLazy().removeInputListener(listener);
    }

    @Override
    public void addOperationListener(OperationListener listener) {
        getHelperLazy().addOperationListener(listener);
    }

    @Override
    public View getCanvasView() {
        return canvasDelegate.getCanvasView();
    }

    @Override
    public RectF getContentRange() {
        return canvasDelegate.getContentRange();
    }

    @Override
    public Pair<Long, PointF> getLastOperateInfo() {
        return getHelperLazy().getLastOperateInfo();
    }

    public long getTouchTime() {
        return touchTime;
    }

    @Override
    public int getVisibleMaxSize() {
        return canvasDelegate.getVisibleMaxSize();
    }

    @Override
    public float getVisibleTop() {
        return canvasDelegate.getVisibleTop();
    }

    @Override
    public abstract View getVivoCanvas();

    @Override
    public void addCanvasCallback(CanvasCallback callback) {
        canvasDelegate.addCanvasCallback(callback);
    }

    @Override
    public boolean hasBaseLayer() {
        return canvasDelegate.hasBaseLayer();
    }

    @Override
    public void addInputListener(InputListener listener) {
        getHelperLazy().addInputListener(listener);
    }

    @Override
    public boolean isStylusTouching() {
        return getHelperLazy().isStylusTouching();
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    public void load(String path) {
        canvasDelegate.load(path);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getHelperLazy().onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHelperLazy().onDetachedFromWindow(this);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The helper only observes the event; the result comes from the superclass.
        getHelperLazy().onGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollListener != null && !scrollListener.shouldIgnore(ev)) {
            // Returning true here makes the framework send children a cancel and route the rest of
            // the gesture to this view's onTouchEvent, where the helper sees it.
            if (scrollListener.shouldIntercept(ev)) {
                LogUtils2.debug("AbsAdapterCanvasView", "onInterceptTouchEvent true");
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getHelperLazy().onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees the event before the superclass decides whether it is consumed.
        getHelperLazy().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void redo() {
        canvasDelegate.redo();
    }

    @Override
    public void release() {
        canvasDelegate.release();
    }

    @Override
    public void save(String path) {
        canvasDelegate.save(path);
    }

    @Override
    public Bitmap screenshot(RectF range) {
        return canvasDelegate.screenshot(range);
    }

    @Override
    public void setBaseLayer(Bitmap ground) {
        canvasDelegate.setBaseLayer(ground);
    }

    public void setChange(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void setHandWritingEnable(boolean enable) {
        canvasDelegate.setHandWritingEnable(enable);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // After this view's params change, the canvas child is reset so that it fills this view
        // again.
        canvasDelegate.getCanvasView().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollModelChangeListener(ScrollModelListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void setVisibleTop(float top) {
        canvasDelegate.setVisibleTop(top);
    }

    @Override
    public void stretchCanvasBottom(int heightOffset) {
        // Adds to the current pixel height, so layout params must already be set with a concrete
        // height; with MATCH_PARENT (-1), an offset of 100 would give 99.
        this.getLayoutParams().height = this.getLayoutParams().height + heightOffset;
        requestLayout();
        // The delegate is then changed by the same offset, so frame and canvas move together.
        canvasDelegate.stretchCanvasBottom(heightOffset);
    }

    @Override
    public void stretchCanvasTop(int heightOffset) {
        this.getLayoutParams().height = this.getLayoutParams().height + heightOffset;
        requestLayout();
        // Same height change as stretchCanvasBottom; only the delegate call differs.
        canvasDelegate.stretchCanvasTop(heightOffset);
    }

    @Override
    public void undo() {
        canvasDelegate.undo();
    }
}
