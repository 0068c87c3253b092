/*
 * Receives touch events forwarded from another view and replays them to its children in its own
 * coordinates. dispatchFromView maps an event and sends it on straight away, and it adds a
 * synthetic DOWN when a gesture enters the bounds mid-stream. dispatchFromEventView instead keeps
 * events in a cache while the size is unknown, the path is not loaded, or the point lies outside
 * the bounds. It releases them in order before later events or when setPathLoad(true) is called.
 * Every dispatchTouchEvent call first flushes and clears that cache and then notifies the optional
 * listener.
 */
package com.android.notes.tuya.editnote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.LinearLayout;

import stylus.StylusTouchUtils;

import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditTuyaView extends LinearLayout {
    /**
     * Holds copies that are still in eventView coordinates, since superDispatchMotion converts
     * them. Access goes through synchronized methods, and the cache is emptied on each DOWN passed
     * to dispatchFromEventView.
     */
    private final List cachedMotions = new ArrayList();
    /**
     * Source view used for coordinate conversion. It is set by dispatchFromEventView and cleared
     * on detach, and while it is null events are passed on without an offset.
     */
    private View eventView;
    private DispatchTouchEventListener dispatchListener;
    /**
     * Zero until the first size change. While either value is zero, shouldCacheEvent caches every
     * event.
     */
    private int viewWidth, viewHeight;
    private boolean logEnabled = LogUtils2.isLoggable("EditTuyaView");
    private volatile boolean pathLoaded = false;
    /**
     * True when the next in-bounds non-DOWN event must be preceded by a synthetic DOWN. Any
     * in-bounds DOWN clears it, and any UP sets it again.
     */
    private boolean downPending = true;

    public EditTuyaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public EditTuyaView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public void initialize(final Context context) {

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public boolean dispatchFromView(final View eventView, final MotionEvent event) {
        // Works on a copy, so the caller's event keeps its own coordinates.
        final MotionEvent copied = MotionEvent.obtain(event);
        convertEventLocation(eventView, copied);

        // USE VIEW COORD
        if (copied.getY() >= 0 && copied.getY() <= viewHeight) {
            // When Y is in range but X is not, the event skips the DOWN and CANCEL handling below
            // yet is still dispatched unchanged. A point outside on Y returns false without any
            // dispatch.
            if (copied.getX() >= 0 && copied.getX() <= viewWidth) {
                if (copied.getAction() == MotionEvent.ACTION_DOWN) {
                    downPending = false;
                    dispatchTouchEvent(copied);
                    return true;
                }

                // The first in-bounds non-DOWN event of a gesture, such as a MOVE entering from
                // above, is preceded by a DOWN copy at the same point. The children then receive a
                // gesture that starts with a DOWN.
                if (downPending) {
                    downPending = false;
                    MotionEvent downEvent = MotionEvent.obtain(copied);
                    downEvent.setAction(MotionEvent.ACTION_DOWN);
                    dispatchTouchEvent(downEvent);
                }

                // A CANCEL inside the bounds is delivered as an UP, so children see a normal
                // gesture end.
                if (copied.getAction() == MotionEvent.ACTION_CANCEL) {
                    copied.setAction(MotionEvent.ACTION_UP);
                }
            }
        } else {
            return false;
        }

        // This also covers a CANCEL turned into UP above. The next gesture then gets a synthetic
        // DOWN again if it starts with a move.
        if (copied.getAction() == MotionEvent.ACTION_UP) {
            downPending = true;
        }

        boolean res = dispatchTouchEvent(copied);

        // Stylus events are reported as handled whatever the children returned.
        if (StylusTouchUtils.isStylusEvent(copied)) {
            return true;
        }
        return res;
    }

    public void dispatchFromEventView(final View eventView, final MotionEvent event) {
        this.eventView = eventView;

        MotionEvent copied = MotionEvent.obtain(event);
        // Decided on the raw copy before the action checks. shouldCacheEvent converts its own copy
        // for the bounds test.
        boolean shouldCache = shouldCacheEvent(copied);

        // 如果MotionEvent.ACTION_DOWN,先清空所有缓存
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture discards any events still cached from an earlier one.
            clearCache();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 需要缓存时丢弃ACTION_CANCEL
            if (shouldCache) {
                return;
            }
        }

        if (shouldCache) { // 缓存MotionEvent

            cacheMotion(copied);
        } else if (isCacheEmpty()) { // 缓存为空， 直接分发
            // With an empty cache the event goes straight to the children. If no child takes it,
            // it is cached so a later flush can retry it.
            if (!superDispatchMotion(copied)) {
                cacheMotion(copied); //分发失败后，重新缓存
            }
        } else { // 缓存不为空
            // 缓存不为空时丢弃ACTION_CANCEL
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                return;
            }

            // 先分发缓存
            dispatchRemainingCached();

            // 直接分发
            if (!superDispatchMotion(copied)) {
                cacheMotion(copied); //分发失败后，重新缓存
            }
        }

    }

    /**
     * Converts a second copy and sends it through the ViewGroup dispatch directly. That skips this
     * class's override, so no cache flush recurses and the listener is not called. The given copy
     * is recycled only on success, so a refused event stays valid for caching.
     */
    private boolean superDispatchMotion(final MotionEvent copied) {
        final MotionEvent converted = MotionEvent.obtain(copied);
        convertEventLocation(eventView, converted);
        boolean result = super.dispatchTouchEvent(converted);
        converted.recycle();
        if (result){
            copied.recycle();
        }
        if (!result) {
            if (logEnabled) {
                if (copied.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtils2.warn("EditTuyaView", "" +
                            "superDispatchMotion(), failed to dispatch ACTION_DOWN, width:" + viewWidth + ""
                            + ",  height:" + viewHeight);
                }
                LogUtils2.debug("EditTuyaView", "superDispatchMotion(), result:" + result + ",  event:" + copied);

            }
        }
        return result;
    }

    /**
     * Offsets by the difference of window positions. For example, an eventView at y=200 and this
     * view at y=500 give deltaY -300, so y=350 in the source becomes 50 here.
     */
    private void convertEventLocation(final View eventView, final MotionEvent event) {
        if (eventView == null) {
            LogUtils2.warn("EditTuyaView", "convertMotionEvent eventView is null");
            return;
        }

        final int[] eventViewOffset = new int[2];
        eventView.getLocationInWindow(eventViewOffset);

        final int[] editTuyaOffset = new int[2];
        this.getLocationInWindow(editTuyaOffset);

        final int deltaX = eventViewOffset[0] - editTuyaOffset[0];
        final int deltaY = eventViewOffset[1] - editTuyaOffset[1];

        event.offsetLocation(deltaX, deltaY);

    }

    /**
     * Flushes the cache before each event, including those from dispatchFromView, so earlier held
     * events reach the children first.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // 分发前， 先把缓存的MotionEvent都分发出去
        dispatchCachedMotions();

        // The listener sees each event after the flush and before the children.
        if (dispatchListener != null) {
            dispatchListener.onTouchDispatch(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Sends every cached event regardless of result and then empties the list, so refused events
     * are dropped here rather than kept.
     */
    private synchronized void dispatchCachedMotions() {
        if (cachedMotions.isEmpty()) {
            return;
        }

        LogUtils2.debug("EditTuyaView", "dispatchAndClearCachedMotion size=" + cachedMotions.size());

        for (Iterator<MotionEvent> iterator = cachedMotions.iterator(); iterator.hasNext(); ) {
            MotionEvent cached = iterator.next();
            superDispatchMotion(cached);
        }

        cachedMotions.clear();

    }

    /**
     * Unlike dispatchCachedMotions, this keeps refused events in the cache for a later retry.
     */
    private synchronized void dispatchRemainingCached() {
        if (cachedMotions.isEmpty()) {
            return;
        }

        for (Iterator<MotionEvent> iterator = cachedMotions.iterator(); iterator.hasNext(); ) {
            MotionEvent cached = iterator.next();
            boolean result = superDispatchMotion(cached);
            // we need to remove it from cache
            if (result) {
                iterator.remove();
            }
        }

    }

    private synchronized boolean isCacheEmpty() {
        return cachedMotions.isEmpty();
    }

    private synchronized void cacheMotion(final MotionEvent event) {
        cachedMotions.add(event);
    }

    /**
     * Caches while the size is unknown, while the path is not loaded, or while the converted point
     * lies outside the bounds.
     */
    private boolean shouldCacheEvent(final MotionEvent event) {
        if (viewWidth == 0 || viewHeight == 0) {
            return true; //只在宽高未被赋值前,缓存所有Event, 并不对其进行分发
        }

        if (!isPathLoaded()) { //此时可以先不分发
            return true;
        }

        // The bounds check uses a converted copy. The cached event keeps eventView coordinates,
        // which superDispatchMotion converts later.
        MotionEvent e = MotionEvent.obtain(event);
        convertEventLocation(eventView, e);

        // Only points with 0 ≤ x < width and 0 ≤ y < height are passed through. With width 1080,
        // x=1080 is cached.
        if (e.getX() < 0 || e.getY() < 0) {
            return true;
        }
        return e.getX() >= viewWidth || e.getY() >= viewHeight;
    }

    private synchronized void clearCache() {
        cachedMotions.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Stops ancestors from intercepting, so a scrolling parent does not take over the
        // forwarded gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onHoverEvent(final MotionEvent event) {
        // Without accessibility the hover is consumed here, so children never receive hover
        // events.
        if (AccessibilityUtils.accessibilityEnabled) {
            return super.onHoverEvent(event);
        }
        return true;
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // Hides the pointer icon for a stylus and shows the arrow for other input.
        return PointerIcon.getSystemIcon(getContext(),
                StylusTouchUtils.isStylusEvent(event) ? PointerIcon.TYPE_NULL : PointerIcon.TYPE_ARROW);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the source view so conversion stops once this view leaves the window.
        eventView = null;
    }

    public void setDispatchTouchEventListener(final DispatchTouchEventListener dispatchListener) {
        this.dispatchListener = dispatchListener;
    }

    public interface DispatchTouchEventListener {
        void onTouchDispatch(MotionEvent event);
    }

    @Override
    public void setY(float y){
        super.setY(y);

    }

    public boolean isPathLoaded() {
        return pathLoaded;
    }

    /**
     * Setting true flushes the cache and keeps any refused events. Setting false only makes new
     * events cache again.
     */
    public void setPathLoad(final boolean pathLoaded) {
        this.pathLoaded = pathLoaded;
        if (pathLoaded) {
            dispatchRemainingCached();
        }
    }
}
