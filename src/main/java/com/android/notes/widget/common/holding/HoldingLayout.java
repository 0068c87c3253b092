/*
 * Places a pull-down header above a ListView and reveals it by scrolling this layout to negative
 * Y, so the reveal distance is the absolute value of getScrollY. dispatchTouchEvent feeds every
 * event to a velocity tracker and decides whether interception is allowed; onInterceptTouchEvent
 * and onTouchEvent then take vertical drags while the list is at its top, and moveHeader scrolls
 * the header, slowing it past the image bottom. On release a HoldingScroller animates to the held
 * position, back to the top, or by a fling, and reports back through onAnimationUpdate and
 * onAnimationEnd. Those set the header state and notify listeners with 0 for reset, 1 for scroll
 * and 2 for hold. Every limit comes from the header's image bottom, read after the first layout.
 */
package com.android.notes.widget.common.holding;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.notes.utils.NoteLog;
import com.android.notes.widget.common.holding.scroll.HoldingScroller;
import com.android.notes.widget.common.holding.scroll.ScrollAnimationCallback;

import java.util.ArrayList;
import java.util.Map;

import vivo.util.VLog;

public class HoldingLayout extends LinearLayout implements ScrollAnimationCallback {
    private Context context;
    private boolean interceptEnabled = true;
    //Ensure headerLayout not null
    private BaseHeaderLayout header;
    private boolean headerHeld;
    private ListView listView;
    private HoldingScroller scroller;

    //TouchSlop size
    private int touchSlop;
    //Top guard coefficient
    private int overScrollLimit = -50;
    //Fling threshold
    private int flingThreshold = 2000;
    //Max value for fling
    private int maxFlingVelocity = 25000;
    //View movement offset
    private int headerOffset = 0;
    //Top critical point for zooming in on holding
    private int zoomRange = 100;
    //Runtime retention data
    private int startScrollY;
    /**
     * Reveal distance at finger up, used to choose between hold, fling and spring back.
     */
    private int currentScrollY;
    //Retention of the bottom of the current HeaderLayout image
    private int headerBottom;
    //Top padding for listView
    private int listViewPaddingTop;
    //Maximum offset bottom
    private int maxScroll;
    //Zoom scale
    private float zoomScale;
    //Velocity for tracking finger movement
    private VelocityTracker velocityTracker;
    //Value for fling velocity
    private int flingVelocity;
    //primary pointer Id
    private int activePointerId;
    //pointer Id
    private int dispatchPointerId;
    //TouchEvent
    private float lastY;
    private float lastX;
    /**
     * Y of the pointer this layout tracks for its own drags, kept apart from lastY, which
     * dispatchTouchEvent updates for every event.
     */
    private float lastTouchY;
    private boolean flinging;
    private boolean intercepting;
    /**
     * True when the gesture began with the header revealed at least to the image bottom; an upward
     * release then sets needsReset.
     */
    private boolean wasAtTop;
    /**
     * Set by an upward release that began held; the next touch with the list scrolled off its top
     * cancels the running animation instead of starting a drag.
     */
    private boolean needsReset;
    //Zoom effect in HeaderView
    private boolean zoomEffect;

    //Dynamic header
    private HeaderType headerType = HeaderType.BS;

    //(dp)
    private int topMargin = 12;
    private int extraMargin = 0;
    //Maximum height for HeaderLayout
    private int maxHeaderHeight = 200;

    /**
     * Listeners are called in the order added; null entries are skipped.
     */
    private ArrayList<ScrollListener> scrollListeners = new ArrayList<>();
    private WindowManager windowManager;
    //Screen height for calculating zoom effect
    private int screenHeight;

    public HoldingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoldingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical, so the header added in createHeader sits above the ListView.
        setOrientation(LinearLayout.VERTICAL);
        // Order matters: initConfig scales dimensions first, and createHeader adds the header as
        // child 0 before the XML children arrive, which is why onFinishInflate looks at child 1.
        initConfig(context);
        createHeader(context);
        createScroller(context);
    }

    private void initConfig(final Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        //scale all dimensions base on info
        headerOffset = dpToPx(headerOffset);
        topMargin = dpToPx(topMargin);
        extraMargin = dpToPx(extraMargin);
        // Stays negative after scaling, for example -150 px at density 3; it is handed to
        // springBack on release.
        overScrollLimit = dpToPx(overScrollLimit);
        maxHeaderHeight = dpToPx(maxHeaderHeight);

        // The tracker is also recreated lazily in dispatchTouchEvent after onDetachedFromWindow
        // recycles it.
        if (velocityTracker == null) {
            //velocity tracker for fling event
            velocityTracker = VelocityTracker.obtain();
        }
        //init
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //window height
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    private void createHeader(Context context) {
        // The header keeps a reference back to this layout so its image click can call
        // smoothResetToTop.
        header = new BSHeaderLayout(context);
        // HeaderLayout init data for BaseHeaderLayout
        header.setHoldingLayout(this);
        headerType = HeaderType.BS;

        // header should always have view in HoldingLayout
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(header, headerLp);
    }

    private void createScroller(Context context) {
        scroller = new HoldingScroller(context);
        //Default Push range
        zoomRange = dpToPx(zoomRange);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //check views
        if (getChildAt(1) instanceof ListView) {
            // Child 1 is the first view from XML, since child 0 is the header; setListView can
            // supply the list instead.
            listView = (ListView) getChildAt(1);
        }else {
            logDebug("please check HoldingLayout, this layout need ListView");
        }
        //run after layout layouted
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutReady();
                // Removed after its first call, so the limits are taken from the first complete
                // layout only.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void onLayoutReady() {
        if (header == null){
            throw new IllegalStateException("please check HoldingLayout, HeaderLayout");
        }
        //save listView paddingTop
        if (listView != null) {
            //top padding
            listViewPaddingTop = listView.getPaddingTop();
        }
        header.setState(BaseHeaderLayout.State.RESET);
        // Example at density 3: zoomRange is 300 px, so an image bottom of 900 and a screen height
        // of 2340 give maxScroll 1200 and zoomScale floor(1440 / 300) = 4; the negative top
        // padding then lifts the image out of view.
        notifyScrollListeners(0);
        //get critic value for header layout bottom
        headerBottom = header.getImageViewBottom();
        //get max value for scroller bottom
        maxScroll = headerBottom + zoomRange;
        //calculation zoom scale
        zoomScale = divFloor(screenHeight - headerBottom, zoomRange);
        //Move to top
        setPadding(getPaddingLeft(), -headerBottom, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Codes used across this class are 0 for reset, 1 for scroll and 2 for hold.
     */
    private void notifyScrollListeners(int in) {
        for (ScrollListener listener : scrollListeners) {
            if (listener != null) {
                listener.onScroll(in);
            }
        }
    }

    public void resetScrollState() {
        notifyScrollListeners(0);
    }


    /**
     * Integer division rounded toward negative infinity: 7 / 2 gives 3, while -7 / 2 gives -4
     * instead of Java's -3. The result is an int, so zoomScale is always a whole number.
     */
    private int divFloor(int num1, int num2) {
        int div;
        div = num1 / num2;
        // Only when the signs differ and there is a remainder does Java's truncation land one
        // above the floor.
        if ((num1 ^ num2) < 0 && (div * num2 != num1)) {
            div = div - 1;
        }
        return div;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //srollView mode
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();

        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event passes here before the children see it, so the tracker records the whole
        // gesture even when the ListView handles it.
        velocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                //primary pointer down
                dispatchPointerId = ev.getPointerId(0);
                // The first finger becomes the pointer followed during dispatch.
                lastY = ev.getY(0);
                break;
            }
            // 来自子View事件
            case MotionEvent.ACTION_MOVE: {
                //get 'pointer' index
                int oldIndex = ev.findPointerIndex(dispatchPointerId);

                // A lost pointer ends dispatch here with false, so neither this layout nor its
                // children get this move.
                if (-1 == dispatchPointerId || -1 == oldIndex) {
                    return false;
                }

                float offsetY = ev.getY(oldIndex) - lastY;
                Math.abs(offsetY);
                lastY = ev.getY(oldIndex);

                // Called on the layout itself, this clears or sets its own disallow flag and
                // passes the request up: when the drag should move the header, interception is
                // allowed so onInterceptTouchEvent can claim it; otherwise the ListView keeps the
                // events.
                if (shouldInterceptDrag(offsetY)) {
                    //blocked by father view
                    requestDisallowInterceptTouchEvent(false);
                }
                else {
                    //deliver touch event
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            //more pointer down
            case MotionEvent.ACTION_POINTER_DOWN: {
                int id = ev.getPointerId(actionIndex);
                dispatchPointerId = id;
                lastY = ev.getY(actionIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int id = ev.getPointerId(actionIndex);
                if (dispatchPointerId == id) {
                    // Another finger takes over: index 1 if the lifted one was at 0, else index 0.
                    final int newPointerIndex = actionIndex == 0 ? 1 : 0;
                    dispatchPointerId = ev.getPointerId(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptEnabled) {
            return false;
        }
        final int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                //get primary id
                activePointerId = ev.getPointerId(0);
                //cancel scroller
                if (null != scroller && null != listView && !isListViewAtTop()
                        && needsReset) {
                    // A touch while a reset animation runs and the list is off its top stops the
                    // animation and leaves the touch to the list.
                    needsReset = false;
                    scroller.cancel();
                    intercepting = false;
                }
                else {
                    //get ACTION_DOWN event X Y
                    lastX = ev.getX(0);
                    lastTouchY = ev.getY(0);
                    // Kept so the release can tell whether the gesture ended further down than it
                    // started.
                    startScrollY = Math.abs(getScrollY());
                    //reset
                    flingVelocity = 0;
                    int absScrollY = Math.abs(getScrollY());
                    // With headerBottom 900, a reveal of 900 or more at touch down counts as
                    // starting from the held position.
                    if (absScrollY >= headerBottom) {
                        wasAtTop = true;
                    } else {
                        wasAtTop = false;
                    }
                    // A header caught part way, neither hidden nor exactly held, is intercepted at
                    // once so the drag carries on moving it.
                    if (absScrollY != 0 && headerBottom != absScrollY && !headerHeld && isListViewAtTop()) {
                        //intercept scrolling
                        intercepting = true;
                    }
                    else {
                        //transmits ACTION_MOVE
                        intercepting = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //get current index
                int oldIndex = actionIndex;
                //get MOVE event offsetX offsetY
                float offsetX = ev.getX(oldIndex) - lastX;
                float offsetY = ev.getY(oldIndex) - lastTouchY;
                float absX = Math.abs(offsetX);
                float absY = Math.abs(offsetY);
                //new X, Y
                lastX = ev.getX(oldIndex);
                lastTouchY = ev.getY(oldIndex);
                //return if move event is horizontal
                if (absX > absY) {
                    // Mostly horizontal moves stay with the children.
                    intercepting = false;
                }
                else if (0 != absY) {
                    //return true mean block this MOVE event, call onTouchEvent in this class
                    intercepting = shouldInterceptDrag(offsetY);
                }
                break;
            }
        }
        //return intercept param
        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        final int actionIndex = ev.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // get and record for zoom effect
                startScrollY = Math.abs(getScrollY());
                // Returning true keeps the rest of the gesture coming to this layout.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                //release
                if (null != scroller && null != listView && !isListViewAtTop() && needsReset) {
                    needsReset = false;
                    scroller.cancel();
                    // The event is turned into a DOWN and re-dispatched, so the gesture restarts
                    // from here and the list can take it.
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    dispatchTouchEvent(ev);
                }
                else {
                    //cancel look:cancel scroller if forbid touch
                    if (null != scroller) {
                        // A finger drag stops any running animation so the header follows the
                        // finger.
                        scroller.abortAnimation();
                    }

                    int oldIndex = ev.findPointerIndex(activePointerId);
                    if (-1 == dispatchPointerId || -1 == oldIndex) {
                        return false;
                    }

                    //calculate offset
                    float offsetY = ev.getY(oldIndex) - lastTouchY;
                    lastTouchY = ev.getY(oldIndex);
                    //screen move
                    if (shouldInterceptDrag(offsetY)) {
                        // Moves the header by the finger offset, with resistance past the image
                        // bottom.
                        moveHeader(offsetY);
                    }
                    else {
                        // The drag no longer pulls the header, for example back at zero and moving
                        // up: the state returns to RESET, listeners hear 0, and a re-dispatched
                        // DOWN lets the ListView pick up the scroll.
                        header.setState(BaseHeaderLayout.State.RESET);
                        notifyScrollListeners(0);
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                //record more touchevent,called after primary touchevent
                activePointerId = ev.getPointerId(actionIndex);
                lastTouchY = ev.getY(actionIndex);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int id = ev.getPointerId(actionIndex);
                if (activePointerId == id) {
                    final int newPointerIndex = actionIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                // Velocity is in pixels per second, capped at maxFlingVelocity, which is not
                // scaled by density.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int currentY = getScrollY();
                currentScrollY = Math.abs(currentY);
                //When the value reaches headerBottom, scroll to HOLD
                if (currentScrollY >= headerBottom) {
                    // Scroller positions are reveal distances, the negation of scrollY; any pull
                    // past the image bottom settles back to exactly headerBottom, the HOLD
                    // position.
                    scroller.startScroll(-currentY, headerBottom);
                }
                else {
                    float velocityY = velocityTracker.getYVelocity();
                    // Negative velocity means the finger moved up.
                    if (velocityY < 0 && wasAtTop) {
                        needsReset = true;
                    }
                    // Only a fifth of the speed counts: a downward release faster than 10000 px/s
                    // passes the 2000 threshold and flings.
                    float flingSpeed = velocityY * 0.2f;
                    // fling event
                    if (flingSpeed > flingThreshold) {
                        scroller.fling(-currentY, (int) flingSpeed, 0, headerBottom, zoomRange);
                    }
                    else {
                        // calculate scroller or reset
                        boolean toHold = currentScrollY > headerBottom / 2 &&
                                currentScrollY - startScrollY > 0;
                        // Holds when more than half is revealed and the reveal grew during the
                        // gesture: with headerBottom 900 and a start of 0, releasing at 500 holds,
                        // while 400 springs back.
                        if (toHold) {
                            //HOLD
                            scroller.startScroll(-getScrollY(), headerBottom);
                        } else {
                            // Kept for onAnimationEnd, which passes an upward release above 1700
                            // px/s on to the ListView.
                            flingVelocity = (int) -velocityY;
                            flinging = true;
                            scroller.springBack(-getScrollY(), overScrollLimit, (int) velocityY);
                        }
                    }
                }
                // Every branch above has set up the scroller, which is started here with this
                // layout as its callback.
                scroller.start(this);
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Move the header by offsetY and update the holding drawable.
     */
    private void moveHeader(float offsetY) {
        int oldScrollY = getScrollY();
        int absScroll = Math.abs(oldScrollY);
        //offset + absScroll = new offsetY
        int distance = (int) (absScroll + offsetY);
        //Holding state, deal with header HoldingDrawable
        if (BaseHeaderLayout.State.SCROLL != header.getState()) {
            // Switches to SCROLL only on the first move of a drag, so listeners hear 1 once.
            header.setState(BaseHeaderLayout.State.SCROLL);
            notifyScrollListeners(1);
        }
        //Determine if the bottom position is reached
        boolean beyondHeader = distance > headerBottom;
        // Past the image bottom the finger offset is divided by zoomFactor for resistance and the
        // drawable gets the distance beyond the bottom within zoomRange; below it, the drawable
        // gets the full reveal within headerBottom.
        if (beyondHeader) {
            // zoom
            offsetY = offsetY / zoomFactor(absScroll - headerBottom);
            //new location
            distance = (int) (absScroll + offsetY) - headerBottom;
            //HoldingDrawable Deal
            header.updateHoldingOffset(distance, zoomRange, true);
        }
        else {
            //HoldingDrawable Deal
            header.updateHoldingOffset(distance, headerBottom, false);
        }
        // moving
        if (offsetY < 0 && (oldScrollY - offsetY >= 0)) {
            // Moving up past zero clamps at the top: scrollY -20 with an offset of -30 would reach
            // +10, so it stops at 0.
            scrollTo(0, 0);
        }
        else if (offsetY > 0 && (absScroll + offsetY >= maxScroll)) {
            // Moving down is capped at maxScroll.
            scrollTo(0, -maxScroll);
        }
        else {
            scrollBy(0, -(int) offsetY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            try {
                // Recycling frees the tracker; the null makes dispatchTouchEvent obtain a new one
                // later.
                velocityTracker.recycle();
                velocityTracker = null;
            } catch (Exception e) {
                NoteLog.d("HoldingLayout", "<onDetachedFromWindow> "+"exception, " + e.toString());
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (header != null) {
            // A held header snaps back without animation whenever window visibility changes.
            if (BaseHeaderLayout.State.HOLD == header.getState()) {
                resetToTop();
            }
        }
    }

    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }


    private boolean shouldInterceptDrag(float offsetY) {
        logDebug("isListViewInTopEdge:" + isListViewAtTop() + " scrollY:" + getScrollY() + " deltaY:" + offsetY);
        // A drag moves the header only when the list is at its top and the header is already
        // pulled, or is at rest with the finger moving down.
        return isListViewAtTop() && ((getScrollY() < 0) || (getScrollY() == 0 && offsetY > 0));
    }

    /**
     * animation update
     */
    @Override
    public void onAnimationUpdate() {
        int delta = scroller.getCurrentPosition();
        // Positions at or below zero end the animation at the top.
        if (delta <= 0) {
            scroller.abortAnimation();
            delta = 0;
        }
        // A positive shift means the animation is past the image bottom, in the zoom range.
        int shift = delta - headerBottom;
        boolean reachUp = shift > 0;
        if (reachUp) {
            header.updateHoldingOffset(shift, zoomRange, reachUp);
        }
        else {
            header.updateHoldingOffset(delta, headerBottom, reachUp);
        }
        // Scrolling is capped at maxScroll and negated because the header shows at negative
        // scrollY.
        int offset = delta >= maxScroll ? maxScroll : delta;
        scrollTo(0, -offset);
        postInvalidateOnAnimation();
    }

    /**
     * end
     */
    @Override
    public void onAnimationEnd() {
        // Cleared here so the stored velocity is passed to the list only once.
        if (flinging && flingVelocity > 1700) {
            flinging = false;
            if (listView != null) {
                listView.fling(flingVelocity);
            }
        }
        int currentScrollY = getScrollY();
        int absScrollY = Math.abs(currentScrollY);

        // Within one pixel of the top counts as reset.
        if (currentScrollY >= -1) {
            notifyScrollListeners(0);
            header.setState(BaseHeaderLayout.State.RESET);
        }
        // Only an exact match with headerBottom gives HOLD; any other resting spot leaves the
        // state unchanged.
        if (headerBottom == absScrollY) {
            notifyScrollListeners(2);
            header.setState(BaseHeaderLayout.State.HOLD);
        }
    }

    private boolean isListViewAtTop() {
        if (null != listView && null != listView.getChildAt(0)){
            // The list is at its top when the first item shows and its top sits at the saved
            // padding; a missing or empty list counts as at top.
            return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == listViewPaddingTop;
        }
        return true;
    }

    private float zoomFactor(int distance) {
        //whether execute zoom effect or not
        if (0 != zoomRange && distance >= 0) {
            // Grows linearly from 1 at the image bottom to zoomScale at zoomRange beyond it: with
            // zoomScale 4 and zoomRange 300, 150 px past gives 2.5, so a 30 px move becomes 12 px.
            return 1 + (zoomScale - 1) / zoomRange * distance;
        }
        else {
            return 1.0f;
        }
    }

    /**
     * replace with new header
     */
    private void replaceHeader(final BaseHeaderLayout newLayout, final BaseHeaderLayout oldLayout) {
        if (null == newLayout || null == oldLayout) {
            return;
        }
        // The new header takes the old one's index in the same parent and receives this layout and
        // the current zoom flag.
        ViewGroup parent = (ViewGroup) oldLayout.getParent();
        int oldIndex = parent.indexOfChild(oldLayout);
        parent.removeView(oldLayout);
        header = newLayout;
        header.setHoldingLayout(this);
        header.setZoomEffect(zoomEffect);
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(newLayout, oldIndex, headerLp);
    }

    private void logDebug(String msg) {
        if (isDebugEnabled()) {
            VLog.d("HoldingLayout", msg);
        }
    }

    private static boolean isDebugEnabled() {
        // The system property is read on every call.
        return SystemProperties.getBoolean("debug.holdingLayout.vigour", false);
    }

    // -- Public API method -- //

    /**
     * Set interceptEnabled
     */
    public void setInterceptEnabled(boolean enabled) {
        // When false, onInterceptTouchEvent claims nothing, though dispatchTouchEvent still tracks
        // events.
        interceptEnabled = enabled;
    }

    /**
     * Get Header subView
     */
    public Map<String, Object> getHeaderSubViews() {
        return header.getSubViews();
    }

    /**
     * Puts the screen's own title bar at the top of the header, above the pull-down image.
     */
    public void addHeaderView(View view) {
        header.addHeaderView(view);
    }

    /**
     * Set listView
     */
    public void setListView(ListView listView) {
        // Replaces the list found in onFinishInflate; the saved top padding is read only in
        // onLayoutReady.
        this.listView = listView;
    }

    /**
     * Animate the scroll position back to the reset state
     */
    public void smoothResetToTop() {
        int currentScrollY = getScrollY();
        if (null != scroller && currentScrollY != 0) {
            // Animates from the current reveal distance down to 0.
            scroller.startScroll(-currentScrollY, 0);
            scroller.start(this);
        }
    }

    /**
     * Reset the scroll position immediately
     */
    public void resetToTop() {
        int scrollY = getScrollY();
        // Jumps at once and sets RESET without notifying listeners.
        if (scrollY != 0) {
            scrollTo(0, 0);
            header.setState(BaseHeaderLayout.State.RESET);
        }
    }

    /**
     * Set header type
     */
    public void setHeaderLayoutType(HeaderType headerType) {
        // A matching type leaves the current header in place.
        if (headerType == this.headerType) {
            return;
        }
        this.headerType = headerType;
        BaseHeaderLayout newLayout = header;
        switch (headerType) {
            case BS:
                newLayout = new BSHeaderLayout(context);
                break;
        }
        replaceHeader(newLayout, header);
    }

    /**
     * Customization Header Layout
     */
    public void setHeaderLayout(BaseHeaderLayout layout) {
        // This check fails only for null.
        if (!(layout instanceof BaseHeaderLayout)) {
            return;
        }
        replaceHeader(layout, header);
    }

    /**
     * Add a scroll notification
     */
    public void addScrollListener(ScrollListener callback) {
        // Duplicates are kept, and each entry is called once per notification.
        scrollListeners.add(callback);
    }

    /**
     * Enable zoom effect for header
     */
    public void setZoomEffect(boolean zoomEffect) {
        this.zoomEffect = zoomEffect;
        // Also stored so replaceHeader can pass it to a new header.
        header.setZoomEffect(zoomEffect);
    }

    /**
     * Get current Header
     *
     * @return View
     */
    public View getHeaderLayout() {
        return header;
    }

    /**
     * HeaderLayout Type
     */
    public enum HeaderType {
        BS
    }

    /**
     * Scrollnotice listening
     */
    public interface ScrollListener {
        void onScroll(int state);
    }

}
