/*
 * Turns each RecyclerView row into a swipe-to-reveal item: the row's foreground view slides
 * sideways by a width chosen from the row's tag, exposing a menu behind it, and a picker of five
 * color checkboxes can be animated open inside that menu. Touch events from both RecyclerView
 * callbacks go through one handler. A down records the row and closes any other open row, moves
 * translate the foreground within the allowed width, and an up or cancel settles the row open or
 * closed from distance and fling speed. Only one open row is tracked, through rowOpen,
 * openPosition and openedForeground, which the animation methods and closeVisibleBackground keep
 * in step. setViewIds supplies the view ids and turns swiping on, and a SwipeHelper must be set
 * before any row animates, since opening and closing notify it without a null check.
 */
package com.android.notes.todo.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.todo.ToDoConstants;
import com.android.notes.utils.CloudSyncDisplayUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.torviria.widget.selection.VCheckBox;

import java.util.ArrayList;
import java.util.List;

import feedback.FeedbackUtils;
import touchstate.TouchStateUtils;

/**
 * Both touch callbacks share one handler, so returning true from a swiping move in
 * onInterceptTouchEvent hands the rest of the gesture to onTouchEvent.
 */
public class ItemSwipeMenuListener implements RecyclerView.OnItemTouchListener {
    private static final String TAG = "ItemSwipeMenuListener";

    /**
     * Pixel distance the foreground slides when open, chosen again on each down: colorMenuWidth
     * for rows tagged 1, otherwise openWidth or collapsedWidth depending on lastAnimation, and 1
     * for rows without a tag.
     */
    private int swipeWidth = 1;
    /**
     * The open-slide animation still running, so closeVisibleBackground can cancel it before
     * sliding the row back; its own listener clears it only if it is still the current one.
     */
    private ObjectAnimator currentAnimator = null;
    private int collapsedWidth = 1;
    private int colorMenuWidth = 1;
    /**
     * Stays 1 unless the constructor takes the new-style branch, which is the only branch that
     * reads openWidth.
     */
    private int openWidth = 1;
    /**
     * Last color menu action; while it is OPEN, a down on a row not tagged 1 uses openWidth
     * instead of collapsedWidth.
     */
    private Animation lastAnimation = Animation.CLOSE;
    /**
     * Set once a horizontal move passes the slop test, cleared on up and on a swipeable cancel;
     * together with rowOpen it answers isSwipeActive.
     */
    private boolean swiping;
    /**
     * Raw screen coordinates of the down, so deltas stay correct even though the row itself moves
     * under the finger.
     */
    private float downX;
    private float downY;
    /**
     * Whether a row is slid open; one row at a time, identified by openPosition and
     * openedForeground.
     */
    private boolean rowOpen;
    /**
     * The touched row's views, looked up by the ids from setViewIds on each swipeable down.
     */
    private View foregroundView;
    private View menuView;
    private View backgroundView;
    /**
     * Kept after the gesture ends so closeVisibleBackground can still slide the open row back when
     * another row is touched.
     */
    private View openedForeground;
    /**
     * Computed on a down over an open row and read by settleSwipe when the finger lifts without
     * swiping, to close the row on a tap.
     */
    private boolean touchOnOpenedRow;
    /**
     * Obtained on a swipeable down and recycled on up or cancel; a null tracker makes move events
     * do nothing.
     */
    private VelocityTracker velocityTracker;
    /**
     * Signed touchSlop taken off the delta so the foreground starts moving from 0 at the point
     * swiping begins. Example: touchSlop 8 and deltaX -30 give swipeSlop -8 and a translation of
     * -22.
     */
    private int swipeSlop;
    /**
     * Color menu container of the row under the last down, or null when that row has none;
     * openColorMenu acts on it.
     */
    private View colorMenuView;
    /**
     * The five color checkboxes, fetched again from the current colorMenuView on each open.
     */
    private VCheckBox colorCheckBox0;
    private VCheckBox colorCheckBox1;
    private VCheckBox colorCheckBox2;
    private VCheckBox colorCheckBox3;
    private VCheckBox colorCheckBox4;
    /**
     * Open animations kept so closeColorMenu can play them in reverse.
     */
    private ObjectAnimator deleteViewAnimator;
    private ObjectAnimator noticeViewAnimator;
    private AnimatorSet colorViewAnimator;
    private AnimatorSet colorCheckBox0Set;
    private AnimatorSet colorCheckBox1Set;
    private AnimatorSet colorCheckBox2Set;
    private AnimatorSet colorCheckBox3Set;
    private AnimatorSet colorCheckBox4Set;
    /**
     * True from the end of an open in showOrHideColorMenu until closeColorMenu runs; it stops a
     * second open from replaying the animations unless forced.
     */
    private boolean colorMenuShowing;
    /**
     * Background of the last opened row, made visible again by closeVisibleBackground.
     */
    private View openedBackground;

    /**
     * Notified with the row view on every open and close; it is used without a null check.
     */
    private SwipeHelper swipeHelper;

    List pendingItems;
    /**
     * Time in milliseconds to animate the expand/collapse of swiped view
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * List of color checkbox
     */
    private List colorCheckBoxes = new ArrayList();
    /**
     * Zero means not yet set; setViewIds refuses to change the foreground id once it is nonzero.
     */
    private int foregroundViewId;
    private int menuViewId;
    private int backgroundViewId;
    /**
     * True while the list is being dragged, touch events are then ignored
     */
    private boolean dragging;
    private boolean autoCloseEnabled = false;
    /**
     * False until setViewIds or setSwipeable(true); while false, no velocity tracker is obtained
     * and moves are ignored.
     */
    private boolean swipeable = false;
    /**
     * Adapter position of the touched row, or -1 when none; RecyclerView.NO_POSITION and
     * ListView.INVALID_POSITION are both -1, so either reads as invalid.
     */
    private int touchedPosition;
    private View touchedView;
    /**
     * Extra width of the foreground that still counts as tappable beside an open menu, used in the
     * tap hit test on down.
     */
    private int contentPadding;
    private int touchSlop;
    /**
     * Sixteen times the system minimum fling speed, so a fling has to be much faster than usual to
     * settle a swipe. Example: a system minimum of 50 px/s gives 800 px/s.
     */
    private int flingVelocityMin;
    private int flingVelocityMax;
    /**
     * Adapter position of the open row, -1 when none; a down on any other position closes the open
     * row first.
     */
    private int openPosition;
    /**
     * True while the list scrolls or settles, so the auto-close tap branch in settleSwipe does not
     * run during a scroll.
     */
    private boolean scrollActive;
    private RecyclerView recyclerView;

    /**
     * Initialize variables used in the class
     *
     * @param recyclerView the list whose items can be swiped
     */
    public ItemSwipeMenuListener(RecyclerView recyclerView) {
        // New style with a large screen, new style otherwise, and the old style each read their
        // own set of dimensions; the old style sets collapsedWidth equal to colorMenuWidth and
        // leaves openWidth at 1.
        if (CloudSyncDisplayUtils.isNewStyle()) {
            if (DeviceUtils3.isLargeScreen()) {
                contentPadding = recyclerView.getContext().getResources().getDimensionPixelSize(2131168799);
                collapsedWidth = recyclerView.getContext().getResources().getDimensionPixelSize(2131168800);
                colorMenuWidth = recyclerView.getContext().getResources().getDimensionPixelSize(2131168784);
                openWidth = recyclerView.getContext().getResources().getDimensionPixelSize(2131168785);
            } else {
                contentPadding = recyclerView.getContext().getResources().getDimensionPixelSize(2131168781);
                collapsedWidth = recyclerView.getContext().getResources().getDimensionPixelSize(2131168783);
                colorMenuWidth = recyclerView.getContext().getResources().getDimensionPixelSize(2131168782);
                openWidth = recyclerView.getContext().getResources().getDimensionPixelSize(2131168785);
            }
        } else {
            colorMenuWidth = recyclerView.getContext().getResources().getDimensionPixelSize(2131168782);
            collapsedWidth = recyclerView.getContext().getResources().getDimensionPixelSize(2131168782);
            contentPadding = recyclerView.getContext().getResources().getDimensionPixelSize(2131168781);
        }

        // Slop and fling limits come from the system configuration, so they scale with screen
        // density.
        final ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        flingVelocityMin = vc.getScaledMinimumFlingVelocity() * 16;
        flingVelocityMax = vc.getScaledMaximumFlingVelocity();
        this.recyclerView = recyclerView;
        this.rowOpen = false;
        this.openPosition = -1;
        this.openedForeground = null;
        this.touchOnOpenedRow = false;
        this.pendingItems = new ArrayList();
        this.scrollActive = false;
        // Keeps dragging and scrollActive in step with the list's scroll state, so touches that
        // start while the user drags the list are ignored.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                LogUtils2.debug(TAG, "recyclerview onScrollStateChanged:" + state);
                // Passes false only in SCROLL_STATE_DRAGGING, and updateDragState stores the
                // negation, so dragging is true exactly while the list is being dragged.
                updateDragState(RecyclerView.SCROLL_STATE_DRAGGING != state);
                // True for both dragging and settling; only IDLE clears it.
                scrollActive = (RecyclerView.SCROLL_STATE_IDLE != state);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    public void setSwipeable(boolean swipeable) {
        LogUtils2.debug(TAG, "setSwipeable() called with: mSwipeable = [" + swipeable + "]");
        // Only switches the flag; a row already open or a swipe in progress keeps its state.
        this.swipeable = swipeable;
    }

    /**
     * Read only through isDragEnabled; nothing in this class checks it.
     */
    private boolean dragEnabled = true;

    /** Whether a long-press may drag a row (off while a row is edited or rows are selected). */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Enum representing the possible animations
     */
    private enum Animation {OPEN, CLOSE}

    /**
     * Sets the IDs of the foreground, menu and background views inside each item and enables swiping.
     */
    public ItemSwipeMenuListener setViewIds(int foregroundID, int menuID,
                                            int backgroundID) {
        // Turns swiping on even when the call then throws for a changed foreground id.
        swipeable = true;
        // The menu and background ids may be replaced freely, but a nonzero foreground id may not
        // change.
        if ((foregroundViewId != 0) && (foregroundID != foregroundViewId)) {
            throw new IllegalArgumentException(
                    "foregroundID does not match previously set ID");
        }
        foregroundViewId = foregroundID;
        menuViewId = menuID;
        backgroundViewId = backgroundID;
        return this;
    }

    public ItemSwipeMenuListener setSwipeHelper(SwipeHelper swipeHelper) {
        this.swipeHelper = swipeHelper;
        return this;
    }

    // RecyclerView.OnItemTouchListener
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        // The handler's result is dropped here; only onInterceptTouchEvent reports it.
        handleTouchEvent(event);
    }

    /**
     * Returns true only for a move while swiping, which makes the RecyclerView intercept; every
     * other path returns false so taps still reach the row.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Downs that arrive while the list is being dragged leave all gesture state as it
                // was.
                if (!this.dragging) {
                    Rect parentviewRect = new Rect();
                    int childCount = recyclerView.getChildCount();
                    int[] listViewCoords = new int[2];
                    recyclerView.getLocationOnScreen(listViewCoords);

                    // Hit testing uses coordinates local to the RecyclerView, while the swipe
                    // deltas below use raw screen coordinates.
                    touchedView = recyclerView.findChildViewUnder(event.getX(), event.getY());

                    if (null != touchedView) {
                        colorMenuView = touchedView.findViewById(R.id.ll_select_color);
                    }

                    if (null != touchedView) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Can be -1 for a row with no adapter position; such a gesture is never
                        // settled on up, because settling needs a position of 0 or more.
                        touchedPosition = recyclerView.getChildAdapterPosition(touchedView);

                        TouchStateUtils.onTouchDown(touchedView);

                        LogUtils2.debug(TAG, "handleTouchEvent mTouchedPosition is:" + touchedPosition);

                        if (this.swipeable) {
                            // A new tracker on each swipeable down; up and cancel recycle it.
                            velocityTracker = VelocityTracker.obtain();
                            velocityTracker.addMovement(event);

                            foregroundView = touchedView.findViewById(foregroundViewId);
                            menuView = touchedView.findViewById(menuViewId);
                            backgroundView = touchedView.findViewById(backgroundViewId);

                            // The tag is cast straight to int, so a tag that is not an Integer
                            // throws ClassCastException here.
                            if (touchedView.getTag() != null) {
                                if ((int) touchedView.getTag() == 1) {
                                    swipeWidth = colorMenuWidth;
                                } else {
                                    if (lastAnimation == Animation.OPEN) {
                                        swipeWidth = openWidth;
                                    } else {
                                        swipeWidth = collapsedWidth;
                                    }
                                }
                            } else {
                                // Untagged rows get a width of 1, so they can move at most one
                                // pixel.
                                swipeWidth = 1;
                            }

                            // Decides whether a tap on an open row lands on the part of the
                            // foreground still visible beside the menu. Example in LTR: width
                            // 1000, swipeWidth 200 and contentPadding 16 give x from 0 to 816. In
                            // RTL the same numbers give x from 184 to 1000.
                            if (rowOpen && foregroundView != null) {
                                int touchedX = (int) event.getX();
                                int touchedY = (int) event.getY();
                                int[] foregroundLocation = new int[2];
                                foregroundView.getLocationInWindow(foregroundLocation);
                                if (DisplayUtils.isRtl()) {
                                    parentviewRect.set(swipeWidth - contentPadding, 0, foregroundView.getWidth(),
                                            foregroundView.getHeight() + foregroundLocation[1]);
                                } else {
                                    parentviewRect.set(0, 0, foregroundView.getWidth() - swipeWidth + contentPadding,
                                            foregroundView.getHeight() + foregroundLocation[1]);
                                }
                                // Local coordinates of the touch are tested against a rectangle
                                // built from the foreground's own width; the result matters only
                                // when the finger lifts without swiping.
                                touchOnOpenedRow = parentviewRect.contains(touchedX, touchedY);
                            } else {
                                touchOnOpenedRow = false;
                            }
                        }
                    } else {
                        LogUtils2.debug(TAG, "handleTouchEvent mTouchedView is null:");
                    }

                    float rawSwipingX = event.getRawX();
                    float rawSwipingY = event.getRawY();
                    recyclerView.getHitRect(parentviewRect);
                    // Touching a different row while one is open closes the open one first; for
                    // rows not tagged 1 it also resets lastAnimation so the new row uses
                    // collapsedWidth.
                    if (this.swipeable && this.rowOpen && touchedPosition != openPosition) {
                        closeVisibleBackground(null);
                        if ((null != touchedView) && (null != touchedView.getTag())) {
                            if ((int) touchedView.getTag() == 1) {
                                swipeWidth = colorMenuWidth;
                            } else {
                                lastAnimation = Animation.CLOSE;
                                swipeWidth = collapsedWidth;
                            }
                        } else {
                            swipeWidth = collapsedWidth;
                        }
                    }
                }
                // A down is never intercepted, so child views still receive it for clicks and long
                // presses.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // Without a tracker, as after a down skipped while dragging or on a row that is
                // not swipeable, moves pass through untouched.
                if ((velocityTracker == null) || dragging || !this.swipeable) {
                    break;
                }

                velocityTracker.addMovement(event);

                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;

                // Swiping starts when the horizontal distance exceeds touchSlop and the vertical
                // distance is under half of it. Example: touchSlop 8, deltaX -20 and deltaY 9
                // start a swipe, because 9 is less than 10; deltaY 11 would not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    // Swiping towards the closed side of a closed row is not handled
                    if (foregroundView != null && (DisplayUtils.isRtl() ? ((deltaX < 0) && foregroundView.getTranslationX() == 0) : ((deltaX > 0) && foregroundView.getTranslationX() == 0))) {
                        // Returns before setting swiping, so each later move tests again and a
                        // reversed drag can still start a swipe.
                        return false;
                    }
                    swiping = true;
                    swipeSlop = (deltaX > 0 ? touchSlop : -touchSlop);
                }

                if (swipeable && swiping) {
                    // Looks the menu up again if the down did not find it, and shows it for the
                    // drag.
                    if (menuView == null && touchedView != null) {
                        menuView = touchedView.findViewById(menuViewId);
                        if (menuView != null) {
                            menuView.setVisibility(View.VISIBLE);
                        }
                    }

                    // For rows tagged 0 the background is hidden during the drag; closing a row
                    // through animateForeground shows it again.
                    if (backgroundView != null && backgroundView.getVisibility() == View.VISIBLE && null != touchedView && null != touchedView.getTag() && (int) touchedView.getTag() == 0) {
                        backgroundView.setVisibility(View.GONE);
                    }

                    // In RTL the foreground opens with a positive translation, so the signs mirror
                    // the LTR branch below.
                    if (DisplayUtils.isRtl()) {
                        if ((deltaX > touchSlop) && !rowOpen) {
                            float resetXX = deltaX - swipeSlop;
                            if (colorMenuView != null) {
                                LogUtils2.debug(TAG, "reset colorMenu Alpha");
                                View colorMenuAlphaView = colorMenuView.findViewById(R.id.iv_color_menu_alpha);
                                if (null != colorMenuAlphaView && colorMenuAlphaView.getAlpha() != 1) {
                                    colorMenuAlphaView.setAlpha(1);
                                }
                            }
                            if (null != this.foregroundView) {
                                // Clamped to 0 through swipeWidth. Example: swipeWidth 200, deltaX
                                // 250 and swipeSlop 8 give 242, which is cut to 200; a value below
                                // 0 is reset to 0 on the next line.
                                this.foregroundView.setTranslationX(Math.abs(resetXX) > this.swipeWidth ? this.swipeWidth : resetXX);
                                if (this.foregroundView.getTranslationX() < 0) {
                                    this.foregroundView.setTranslationX(0);
                                }
                            }
                        } else if (deltaX < 0 && rowOpen) {
                            if (null != this.foregroundView) {
                                // An open RTL row starts at +swipeWidth and moves back by the
                                // leftward drag, stopping at 0.
                                this.foregroundView.setTranslationX((deltaX - swipeSlop + this.swipeWidth) < 0 ? 0 : (deltaX - swipeSlop + this.swipeWidth));
                            }
                        }
                    } else {
                        // The test is deltaX < touchSlop rather than < 0, so a small rightward
                        // jitter reaches this branch, and the check below pins it at 0.
                        if ((deltaX < touchSlop) && !rowOpen) {
                            float offsetX = deltaX - swipeSlop;
                            if (colorMenuView != null) {
                                LogUtils2.debug(TAG, "reset colorMenu Alpha");
                                View colorMenuAlphaView = colorMenuView.findViewById(R.id.iv_color_menu_alpha);
                                if (null != colorMenuAlphaView && colorMenuAlphaView.getAlpha() != 1) {
                                    colorMenuAlphaView.setAlpha(1);
                                }
                            }
                            if (null != this.foregroundView) {
                                // Example: swipeWidth 200, deltaX -120 and swipeSlop -8 give -112;
                                // past -200 it stays at -swipeWidth.
                                this.foregroundView.setTranslationX(Math.abs(offsetX) > this.swipeWidth ? -this.swipeWidth : offsetX);
                                if (this.foregroundView.getTranslationX() > 0) {
                                    this.foregroundView.setTranslationX(0);
                                }
                            }
                        } else if (deltaX > 0 && rowOpen) {
                            // An open LTR row starts at -swipeWidth and follows the rightward
                            // drag, capped at 0. Example: deltaX 58, swipeSlop 8 and swipeWidth
                            // 200 give -150.
                            boolean offsetXX = deltaX - swipeSlop - this.swipeWidth > 0 ? false : true;
                            float resetXX = deltaX - swipeSlop - this.swipeWidth;
                            if (null != this.foregroundView) {
                                this.foregroundView.setTranslationX(offsetXX ? resetXX : 0);
                            }
                        }
                    }
                    // Claims the event so the RecyclerView does not scroll and later events of the
                    // gesture come through onTouchEvent.
                    return true;
                }
                break;
            }
            // A cancelled swipe always snaps the row closed and clears the open row state.
            case MotionEvent.ACTION_CANCEL:
                if (null != touchedView) {
                    TouchStateUtils.onTouchUp(touchedView);
                }
                // Position and coordinates are reset only when a tracker exists; otherwise they
                // stay as the last down left them.
                if (velocityTracker != null) {
                    if (this.swipeable) {
                        if (null != touchedView && swiping) {
                            animateForeground(this.touchedView, Animation.CLOSE, ANIMATION_DURATION);
                            rowOpen = false;
                            openedForeground = null;
                            openPosition = ListView.INVALID_POSITION;
                        }
                        velocityTracker.recycle();
                        velocityTracker = null;
                        swiping = false;
                        menuView = null;
                    }
                    downX = 0;
                    downY = 0;
                    touchedView = null;
                    touchedPosition = ListView.INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_UP: {
                if (null != touchedView) {
                    TouchStateUtils.onTouchUp(touchedView);
                }
                // Rows that are not swipeable still reach settleSwipe with every flag false, where
                // only the tap branch can apply.
                if ((velocityTracker != null || !swipeable) && touchedPosition >= 0) {
                    float deltaX = event.getRawX() - downX;
                    boolean swipingLeft = false, swipingRight = false;
                    boolean swipingFast = false, swipingRightFast = false;

                    // Direction counts only if the slop test started a swipe; a plain tap leaves
                    // both flags false.
                    if (swiping) {
                        swipingLeft = (deltaX < 0);
                        swipingRight = (deltaX > 0);
                    }
                    // Going past half the width counts as decisive. Integer division makes half of
                    // 1 equal 0, so on an untagged row any swipe distance at all qualifies.
                    // Example: swipeWidth 200 and deltaX -120 set the left flag.
                    if ((Math.abs(deltaX) > swipeWidth / 2) && swiping) {
                        swipingFast = (deltaX < 0);
                        swipingRightFast = (deltaX > 0);
                    } else if (swipeable) {
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                        float velocityX = velocityTracker.getXVelocity();
                        float absVelocityX = Math.abs(velocityX);
                        float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                        if ((flingVelocityMin <= absVelocityX)
                                && (absVelocityX <= flingVelocityMax)
                                && (absVelocityY < absVelocityX) && swiping) {
                            // The flags depend on whether the fling's sign matches the
                            // displacement's sign, not on its direction alone.
                            swipingFast = ((velocityX < 0) == (deltaX < 0));
                            swipingRightFast = ((velocityX > 0) == (deltaX > 0));
                        }
                    }
                    settleSwipe(swipingLeft, swipingRight, swipingFast, swipingRightFast);
                }
                // Runs whether or not the gesture was settled, so the next down always starts with
                // a fresh tracker.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                downX = 0;
                downY = 0;
                touchedView = null;
                touchedPosition = ListView.INVALID_POSITION;
                swiping = false;
                // Cleared so the next move looks the menu up again from the newly touched row.
                menuView = null;
                break;
            }
        }
        return false;
    }

    /**
     * Opens or closes the touched row when the finger is lifted.
     */
    private void settleSwipe(boolean swipingLeft, boolean swipingRight, boolean swipingLeftFast, boolean swipingRightFast) {
        // Swapping the direction flags in RTL lets the branches below be written in LTR terms
        // only.
        if (DisplayUtils.isRtl()) {
            boolean swipingLeftTemp = swipingLeft;
            swipingLeft = swipingRight;
            swipingRight = swipingLeftTemp;
            boolean swipingLeftFastTemp = swipingLeftFast;
            swipingLeftFast = swipingRightFast;
            swipingRightFast = swipingLeftFastTemp;
        }

        // The first matching branch wins; a decisive leftward swipe on a closed row opens it and
        // records it as the open row.
        if (this.swipeable && (!swipingRight && swipingLeftFast)
                && (touchedPosition != ListView.INVALID_POSITION) &&
                !rowOpen) {
            animateForeground(touchedView, Animation.OPEN, ANIMATION_DURATION);
            rowOpen = true;
            openedForeground = foregroundView;
            openedBackground = backgroundView;
            openPosition = touchedPosition;
        } else if (this.swipeable && (!swipingLeft && swipingRightFast)
                && (touchedPosition != ListView.INVALID_POSITION)
                && rowOpen) {
            animateForeground(touchedView, Animation.CLOSE, ANIMATION_DURATION);
            rowOpen = false;
            openedForeground = null;
            openPosition = ListView.INVALID_POSITION;
        } else if (this.swipeable && swipingLeft && !rowOpen) {
            final View menu = menuView;
            animateForegroundWithCallback(this.touchedView, Animation.CLOSE, ANIMATION_DURATION, new SwipeCallback() {
                @Override
                public void onSwipeClosed() {
                    if (menu != null) {
                        menu.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSwipeOpened() {
                }
            });
            rowOpen = false;
            openedForeground = null;
            openPosition = ListView.INVALID_POSITION;
        } else if (this.swipeable && swipingRight && rowOpen) {
            animateForeground(touchedView, Animation.OPEN, ANIMATION_DURATION);
            rowOpen = true;
            openedForeground = foregroundView;
            openedBackground = backgroundView;
            openPosition = touchedPosition;
        } else if (this.swipeable && swipingRight && !rowOpen) {
            animateForeground(touchedView, Animation.CLOSE, ANIMATION_DURATION);
            rowOpen = false;
            openedForeground = null;
            openPosition = ListView.INVALID_POSITION;
        } else if (this.swipeable && swipingLeft && rowOpen) {
            animateForeground(touchedView, Animation.OPEN, ANIMATION_DURATION);
            rowOpen = true;
            openedForeground = foregroundView;
            openedBackground = backgroundView;
            openPosition = touchedPosition;
        } else if (!swipingLeft && !swipingRight) {
            // A tap with no swipe closes an open row when it landed on the visible part of its
            // foreground.
            if (this.swipeable && touchOnOpenedRow) {
                animateForeground(touchedView, Animation.CLOSE, ANIMATION_DURATION);
                rowOpen = false;
                openedForeground = null;
                openPosition = ListView.INVALID_POSITION;
            } else if (autoCloseEnabled && !rowOpen && touchedPosition >= 0 && !scrollActive) {
                throw new NullPointerException();
            }
        }
    }

    /**
     * Animate the foreground view according to type
     */
    private void animateForeground(final View downView, Animation animationType, long animationDuration) {
        LogUtils2.debug(TAG, "animateFG 1");
        // Returns before notifying the swipe helper, so a row without a foreground is neither
        // animated nor reported.
        if (null == foregroundView) {
            LogUtils2.debug(TAG, "mFgView is null");
            return;
        }
        if (animationType == Animation.OPEN) {
            // Slides left by swipeWidth in LTR and right in RTL.
            float targetTranslation = -swipeWidth;
            if (DisplayUtils.isRtl()) {
                targetTranslation = swipeWidth;
            }
            swipeHelper.onItemOpened(downView);
            ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(foregroundView, View.TRANSLATION_X, targetTranslation);
            translationAnimation.setDuration(animationDuration);
            translationAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
            // Stored so a later closeVisibleBackground can cancel this slide before sliding the
            // row back.
            currentAnimator = translationAnimation;

            translationAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    // Clears the field only if no newer animation has replaced it in the meantime.
                    if (currentAnimator == animation) {
                        currentAnimator = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animation.removeAllListeners();
                    if (currentAnimator == animation) {
                        currentAnimator = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            translationAnimation.start();
            // Plays swipe feedback picked by the tag: tag 1 maps to 1 and any other number to 0; a
            // tag that does not parse as a number is only logged.
            if (null != touchedView && null != touchedView.getTag()) {
                try {
                    int view_type = Integer.parseInt(touchedView.getTag().toString());
                    FeedbackUtils.performSwipeFeedback(view_type == 1 ? 1 : 0);
                } catch (NumberFormatException e) {
                    LogUtils2.error(TAG, "animateFG: number wrong " + e.getMessage());
                }

            }
        } else if (animationType == Animation.CLOSE) {
            if (backgroundView != null) {
                // Shows the background that the drag hid on rows tagged 0.
                backgroundView.setVisibility(View.VISIBLE);
            }
            swipeHelper.onItemClosed(downView);
            PathInterpolator quadInterpolator = new PathInterpolator(0.25f, 0.10f, 0.25f, 1);
            ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(foregroundView, View.TRANSLATION_X, 0);
            translationAnimation.setDuration(animationDuration);
            translationAnimation.setInterpolator(quadInterpolator);
            translationAnimation.start();
            // Closing a row also closes its color menu, without waiting for the slide to finish.
            closeSwipeMenu(false);
        }
    }

    /**
     * Animate the foreground view according to type and call back
     *
     * @param downView          identifies the currently swiped/pressed view
     * @param animationType     indicates the type of animation
     * @param animationDuration indicates the duration of the animation
     * @param swipeUndoCallback indicates the callback to be made
     */
    private void animateForegroundWithCallback(final View downView, Animation animationType,
                                               long animationDuration, final SwipeCallback swipeUndoCallback) {
        // Same animations as animateForeground, but a callback is involved and the close path also
        // clears the swipe flags.
        LogUtils2.debug(TAG, "animateFG 2");
        if (null == foregroundView) {
            LogUtils2.debug(TAG, "mFgView is null");
            return;
        }
        if (animationType == Animation.OPEN) {
            float targetTranslation = -swipeWidth;
            if (DisplayUtils.isRtl()) {
                targetTranslation = swipeWidth;
            }
            swipeHelper.onItemOpened(downView);
            ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(foregroundView, View.TRANSLATION_X, targetTranslation);
            translationAnimation.setDuration(animationDuration);
            translationAnimation.setInterpolator(new PathInterpolator(0.33f, 0, 0.33f, 1));

            // The listener reports only OPEN animations at their end; closing callbacks run right
            // after start, further down.
            attachCloseCallback(animationType, swipeUndoCallback, translationAnimation);

            translationAnimation.start();
        } else {
            swipeHelper.onItemClosed(downView);
            if (null != backgroundView) {
                backgroundView.setVisibility(View.VISIBLE);
            }

            ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(foregroundView, View.TRANSLATION_X, 0);
            translationAnimation.setDuration(animationDuration);
            translationAnimation.setInterpolator(new PathInterpolator(0.33f, 0, 0.33f, 1));

            attachCloseCallback(animationType, swipeUndoCallback, translationAnimation);

            translationAnimation.start();
        }

        // onSwipeClosed runs as soon as the close animation starts. When closeSwipeMenu(true) is
        // the caller, its callback closes the color menu first, and the closeSwipeMenu(false) here
        // then finds colorMenuShowing false and does nothing.
        if (swipeUndoCallback != null && animationType == Animation.CLOSE) {
            swipeUndoCallback.onSwipeClosed();
            closeSwipeMenu(false);
            rowOpen = false;
            swiping = false;
        }
    }

    /**
     * Calls onSwipeOpened at the end only for OPEN animations and then drops all listeners; a
     * cancelled animation keeps its listener.
     */
    private static void attachCloseCallback(Animation animation, final SwipeCallback callback, ObjectAnimator transAnimate) {
        transAnimate.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {

                if (callback != null) {

                    if (animation == Animation.OPEN) {
                        callback.onSwipeOpened();
                    }
                }
                transAnimate.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    /**
     * Plays the color menu animation without forcing it.
     */
    private void animateColorMenu(Animation animation, String colorKey) {
        showOrHideColorMenu(animation, colorKey, false);
    }

    /**
     * Open or close color menu when animation
     *
     * @param animationType open or close
     * @param colorKey      key of the color to check, may be null
     * @param isClickChange runs the animation even if the menu is already in the requested state
     */
    private void showOrHideColorMenu(Animation animationType, String colorKey, boolean isClickChange) {
        LogUtils2.info(TAG, "colorSelectorAnimator animateType:" + animationType + " colorKey:" + colorKey + " mColorMenuView:" + colorMenuView + " mShowingColorMenu:" + colorMenuShowing);
        // Opens when the menu is hidden, or when forced; a forced open of a showing menu reverses
        // the current animations before replaying.
        if (Animation.OPEN == animationType && (!colorMenuShowing || isClickChange)) {
            if (colorMenuShowing) {
                closeColorMenu();
            }
            if (null == colorMenuView) {
                // With no color menu in the touched row, nothing more happens, though a forced
                // call has already closed the showing menu.
                return;
            }
            // Recording OPEN makes the next down on a row not tagged 1 use openWidth.
            lastAnimation = animationType;
            ImageView deleteView = colorMenuView.findViewById(R.id.iv_delete);
            ImageView noticeView = colorMenuView.findViewById(R.id.iv_notice);
            ImageView colorMenuAlphaView = colorMenuView.findViewById(R.id.iv_color_menu_alpha);
            colorCheckBox0 = colorMenuView.findViewById(2131296849);
            colorCheckBox1 = colorMenuView.findViewById(2131296846);
            colorCheckBox2 = colorMenuView.findViewById(2131296845);
            colorCheckBox3 = colorMenuView.findViewById(2131296847);
            colorCheckBox4 = colorMenuView.findViewById(2131296848);
            // Rebuilt on every open so the list always holds the checkboxes of the current row.
            colorCheckBoxes.clear();
            colorCheckBoxes.add(colorCheckBox0);
            colorCheckBoxes.add(colorCheckBox1);
            colorCheckBoxes.add(colorCheckBox2);
            colorCheckBoxes.add(colorCheckBox3);
            colorCheckBoxes.add(colorCheckBox4);

            // Each listener clears the other four when its box is checked, so at most one color is
            // checked; unchecking a box clears nothing.
            colorCheckBox0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        colorCheckBox1.setChecked(false);
                        colorCheckBox2.setChecked(false);
                        colorCheckBox3.setChecked(false);
                        colorCheckBox4.setChecked(false);
                    }
                }
            });

            colorCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        colorCheckBox0.setChecked(false);
                        colorCheckBox2.setChecked(false);
                        colorCheckBox3.setChecked(false);
                        colorCheckBox4.setChecked(false);
                    }
                }
            });

            colorCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        colorCheckBox0.setChecked(false);
                        colorCheckBox1.setChecked(false);
                        colorCheckBox3.setChecked(false);
                        colorCheckBox4.setChecked(false);
                    }
                }
            });

            colorCheckBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        colorCheckBox0.setChecked(false);
                        colorCheckBox1.setChecked(false);
                        colorCheckBox2.setChecked(false);
                        colorCheckBox4.setChecked(false);
                    }
                }
            });

            colorCheckBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        colorCheckBox0.setChecked(false);
                        colorCheckBox1.setChecked(false);
                        colorCheckBox2.setChecked(false);
                        colorCheckBox3.setChecked(false);
                    }
                }
            });

            // Made visible again because closing the menu sets them GONE.
            colorCheckBox0.setVisibility(View.VISIBLE);
            colorCheckBox1.setVisibility(View.VISIBLE);
            colorCheckBox2.setVisibility(View.VISIBLE);
            colorCheckBox3.setVisibility(View.VISIBLE);
            colorCheckBox4.setVisibility(View.VISIBLE);

            // The list holds five entries, so more than five color keys would throw here. A null
            // or unknown key leaves every box unchecked.
            for (int i = 0; i < ToDoConstants.colorKeys.length; i++) {
                if (ToDoConstants.colorKeys[i].equals(colorKey)) {
                    VCheckBox curCheckBox = (VCheckBox) colorCheckBoxes.get(i);
                    curCheckBox.setChecked(true);
                    curCheckBox.setScaleX(1);
                    curCheckBox.setScaleY(1);
                } else {
                    ((VCheckBox) colorCheckBoxes.get(i)).setChecked(false);
                }
            }
            float deleteViewOffset = 0;
            float noticeViewOffset = 0;
            float colorMenuViewOffset = 0;
            float greenCbOffset = 0;
            float blueCbOffset = 0;
            float whiteCbOffset = 0;
            float purpleCbOffset = 0;
            PathInterpolator quadInterpolator = new PathInterpolator(0.33f, 0, 0.33f, 1);

            // Each box slides from 0 to a slot counted from the menu's end edge: an 18dp margin,
            // 24dp per box and 20dp gaps, relative to the alpha view's x, so neighbouring slots
            // sit 44dp apart. Example in LTR, in dp: width 300 and alpha x 250 put box 4 at 8, box
            // 3 at -36, box 2 at -80, box 1 at -124 and box 0 at -168.
            colorCheckBox4Set = new AnimatorSet();
            blueCbOffset = colorMenuView.getWidth() - DisplayUtils.dpToPx(18f) - DisplayUtils.dpToPx(24f) - colorMenuAlphaView.getX();
            if (DisplayUtils.isRtl()) {
                blueCbOffset = DisplayUtils.dpToPx(18f) - colorMenuAlphaView.getX() - DisplayUtils.dpToPx(24f);
            }
            ObjectAnimator blueCbAnim = ObjectAnimator.ofFloat(colorCheckBox4, View.TRANSLATION_X, 0, blueCbOffset).setDuration(350);
            blueCbAnim.setInterpolator(quadInterpolator);
            // The fade-in takes 217 ms while the slide takes 350 ms, so each box is fully visible
            // before it stops.
            ObjectAnimator alphaBlueCbyAnim = ObjectAnimator.ofFloat(colorCheckBox4, View.ALPHA, 0, 1).setDuration(217);
            colorCheckBox4Set.playTogether(blueCbAnim, alphaBlueCbyAnim);
            colorCheckBox4Set.start();

            colorCheckBox3Set = new AnimatorSet();
            greenCbOffset = colorMenuView.getWidth() - DisplayUtils.dpToPx(18f) - DisplayUtils.dpToPx(24f) * 2 - DisplayUtils.dpToPx(20f) - colorMenuAlphaView.getX();
            if (DisplayUtils.isRtl()) {
                greenCbOffset = DisplayUtils.dpToPx(18f) + DisplayUtils.dpToPx(20f) - colorMenuAlphaView.getX();
            }
            ObjectAnimator greenCbAnim = ObjectAnimator.ofFloat(colorCheckBox3, View.TRANSLATION_X, 0, greenCbOffset).setDuration(350);
            greenCbAnim.setInterpolator(quadInterpolator);
            ObjectAnimator alphaGreenCbyAnim = ObjectAnimator.ofFloat(colorCheckBox3, View.ALPHA, 0, 1).setDuration(217);
            colorCheckBox3Set.playTogether(greenCbAnim, alphaGreenCbyAnim);
            colorCheckBox3Set.start();

            colorCheckBox2Set = new AnimatorSet();
            whiteCbOffset = colorMenuView.getWidth() - DisplayUtils.dpToPx(18f) - DisplayUtils.dpToPx(24f) * 3 - DisplayUtils.dpToPx(20f) * 2 - colorMenuAlphaView.getX();
            if (DisplayUtils.isRtl()) {
                whiteCbOffset = DisplayUtils.dpToPx(18f) + DisplayUtils.dpToPx(24f) + DisplayUtils.dpToPx(20f) * 2 - colorMenuAlphaView.getX();
            }
            ObjectAnimator whiteCbAnim = ObjectAnimator.ofFloat(colorCheckBox2, View.TRANSLATION_X, 0, whiteCbOffset).setDuration(350);
            whiteCbAnim.setInterpolator(quadInterpolator);
            ObjectAnimator alphaWhiteCbyAnim = ObjectAnimator.ofFloat(colorCheckBox2, View.ALPHA, 0, 1).setDuration(217);
            colorCheckBox2Set.playTogether(whiteCbAnim, alphaWhiteCbyAnim);
            colorCheckBox2Set.start();

            colorCheckBox1Set = new AnimatorSet();
            purpleCbOffset = colorMenuView.getWidth() - DisplayUtils.dpToPx(18f) - DisplayUtils.dpToPx(24f) * 4 - DisplayUtils.dpToPx(20f) * 3 - colorMenuAlphaView.getX();
            if (DisplayUtils.isRtl()) {
                purpleCbOffset = DisplayUtils.dpToPx(18f) + DisplayUtils.dpToPx(24f) * 2 + DisplayUtils.dpToPx(20f) * 3 - colorMenuAlphaView.getX();
            }
            ObjectAnimator purpleCbAnim = ObjectAnimator.ofFloat(colorCheckBox1, View.TRANSLATION_X, 0, purpleCbOffset).setDuration(350);
            purpleCbAnim.setInterpolator(quadInterpolator);
            ObjectAnimator alphaPurpleCbyAnim = ObjectAnimator.ofFloat(colorCheckBox1, View.ALPHA, 0, 1).setDuration(217);
            colorCheckBox1Set.playTogether(purpleCbAnim, alphaPurpleCbyAnim);
            colorCheckBox1Set.start();

            colorCheckBox0Set = new AnimatorSet();
            colorMenuViewOffset = colorMenuView.getWidth() - DisplayUtils.dpToPx(18f) - DisplayUtils.dpToPx(24f) * 5 - DisplayUtils.dpToPx(20f) * 4 - colorMenuAlphaView.getX();
            if (DisplayUtils.isRtl()) {
                colorMenuViewOffset = DisplayUtils.dpToPx(18f) + DisplayUtils.dpToPx(24f) * 3 + DisplayUtils.dpToPx(20f) * 4 - colorMenuAlphaView.getX();
            }
            ObjectAnimator noneCbAnim = ObjectAnimator.ofFloat(colorCheckBox0, View.TRANSLATION_X, 0, colorMenuViewOffset).setDuration(350);
            noneCbAnim.setInterpolator(quadInterpolator);
            ObjectAnimator alphaNoneCbyAnim = ObjectAnimator.ofFloat(colorCheckBox0, View.ALPHA, 0, 1).setDuration(217);
            colorCheckBox0Set.playTogether(noneCbAnim, alphaNoneCbyAnim);
            colorCheckBox0Set.start();

            // Moves the delete and notice icons by the menu width minus their own x, which pushes
            // them to the menu's far edge; there is no RTL variant of this offset.
            deleteViewOffset = colorMenuView.getWidth() - deleteView.getX();
            deleteViewAnimator = ObjectAnimator.ofFloat(deleteView, View.TRANSLATION_X, 0f, deleteViewOffset).setDuration(350);
            deleteViewAnimator.setInterpolator(quadInterpolator);
            deleteViewAnimator.start();
            noticeViewOffset = colorMenuView.getWidth() - noticeView.getX();
            noticeViewAnimator = ObjectAnimator.ofFloat(noticeView, View.TRANSLATION_X, 0f, noticeViewOffset).setDuration(350);
            noticeViewAnimator.setInterpolator(quadInterpolator);
            noticeViewAnimator.start();

            colorViewAnimator = new AnimatorSet();
            // The alpha view travels with box 0's offset and fades out over 200 ms while the boxes
            // fade in.
            ObjectAnimator colorTransitionAnim = ObjectAnimator.ofFloat(colorMenuAlphaView, View.TRANSLATION_X, 0, colorMenuViewOffset).setDuration(350);
            ObjectAnimator colorAlphaAnim = ObjectAnimator.ofFloat(colorMenuAlphaView, View.ALPHA, 1, 0).setDuration(200);
            colorAlphaAnim.setInterpolator(quadInterpolator);
            colorViewAnimator.playTogether(colorTransitionAnim, colorAlphaAnim);
            colorViewAnimator.start();

            // The foreground widens its slide from collapsedWidth to openWidth, mirrored in RTL,
            // to make room for the color row.
            float contentTransAnim = -collapsedWidth;
            float contentTargetTranslation = -openWidth;
            if (DisplayUtils.isRtl()) {
                contentTransAnim = collapsedWidth;
                contentTargetTranslation = openWidth;
            }

            ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(foregroundView, View.TRANSLATION_X, contentTransAnim, contentTargetTranslation);
            translationAnimation.setDuration(350);
            translationAnimation.setInterpolator(quadInterpolator);
            translationAnimation.start();
            colorMenuShowing = true;
            LogUtils2.info(TAG, "show color selector blueCbOffset:" + whiteCbOffset + " greenCbOffset:" + purpleCbOffset
                    + " deleteViewOffset:" + deleteViewOffset + " noticeViewOffset:" + noticeViewOffset
            );
        } else if (Animation.CLOSE == animationType && (colorMenuShowing || isClickChange)) {
            closeColorMenu();
            lastAnimation = animationType;
        }
    }

    /**
     * Close color menu
     */
    public void closeColorMenu() {
        if (null != deleteViewAnimator) {
            deleteViewAnimator.reverse();
        }
        if (null != noticeViewAnimator) {
            noticeViewAnimator.reverse();
        }
        if (null != colorViewAnimator) {
            colorViewAnimator.reverse();
        }
        if (null != colorCheckBox4Set) {
            colorCheckBox4Set.reverse();
        }
        if (null != colorCheckBox3Set) {
            colorCheckBox3Set.reverse();
        }
        if (null != colorCheckBox2Set) {
            colorCheckBox2Set.reverse();
        }
        if (null != colorCheckBox1Set) {
            colorCheckBox1Set.reverse();
        }

        if (colorCheckBox0Set != null) {
            colorCheckBox0Set.reverse();
            // The boxes are set GONE only after box 0 has faded fully out; a cancelled reversal
            // hides them if box 0 is even partly faded.
            colorCheckBox0Set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (colorCheckBox0 != null && colorCheckBox0.getAlpha() == 0f) {
                        hideColorCheckBoxes();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (colorCheckBox0 != null && colorCheckBox0.getAlpha() < 1f) {
                        hideColorCheckBoxes();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            hideColorCheckBoxes();
        }
        // Cleared right away, before the reverse animations finish, so an open requested during
        // the close is allowed.
        colorMenuShowing = false;
        LogUtils2.info(TAG, "close color selector");
    }

    /**
     * Hide color checkbox
     */
    private void hideColorCheckBoxes() {
        // Before the first open the list is empty and nothing is hidden.
        for (int i = 0; i < colorCheckBoxes.size(); i++) {
            VCheckBox curCheckBox = (VCheckBox) colorCheckBoxes.get(i);
            if (null != curCheckBox) {
                curCheckBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback for the end of a swipe animation
     */
    public interface SwipeCallback {
        void onSwipeClosed();

        void onSwipeOpened();
    }

    public interface SwipeProgressListener {
        void onSwipeProgress(View foreground, int position, int touchSlopX);
    }

    // RecyclerView.OnItemTouchListener
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        return handleTouchEvent(e);
    }

    /**
     * Requests from children to stop interception are ignored, so a started swipe keeps going.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * With animation, slides the current foreground back and closes the color menu through the
     * callback; without it, only the color menu is closed.
     */
    public void closeSwipeMenu(boolean withAnimator) {
        if (withAnimator) {
            animateForegroundWithCallback(touchedView, Animation.CLOSE, ANIMATION_DURATION, new SwipeCallback() {
                @Override
                public void onSwipeClosed() {
                    animateColorMenu(Animation.CLOSE, null);
                }

                @Override
                public void onSwipeOpened() {
                }
            });
        } else {
            animateColorMenu(Animation.CLOSE, null);
        }
    }

    /**
     * Shows the color menu of the touched item with the given color checked.
     */
    public void openColorMenu(final String colorKey, final boolean isClickChange) {
        showOrHideColorMenu(Animation.OPEN, colorKey, isClickChange);
    }

    /**
     * Close the opened background animatedly
     */
    public void closeVisibleBackground(final SwipeCallback callback) {
        LogUtils2.debug(TAG, "closeVisibleBG 2");
        // Shows the last opened background even when no row is open.
        if (null != openedBackground) {
            openedBackground.setVisibility(View.VISIBLE);
        }
        if (null == openedForeground) {
            LogUtils2.error(TAG, "No rows found for which background options are visible");
            return;
        } else {
            swipeHelper.onItemClosed(openedForeground);
            // Cancelling the open slide first keeps two translations from fighting over the same
            // view.
            if (currentAnimator != null) {
                currentAnimator.cancel();
                currentAnimator = null;
            }
            final PathInterpolator quadInterpolator = new PathInterpolator(0.25f, 0.10f, 0.25f, 1);
            final ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(openedForeground, View.TRANSLATION_X, 0);
            translationAnimation.setDuration(ANIMATION_DURATION);
            translationAnimation.setInterpolator(quadInterpolator);

            translationAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    if (callback != null) {
                        // The caller's callback and the color menu close both wait for the slide
                        // back to finish; a cancelled slide runs neither.
                        callback.onSwipeClosed();
                    }
                    translationAnimation.removeAllListeners();
                    closeSwipeMenu(false);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            translationAnimation.start();
            // State is cleared as soon as the slide starts, so a down during the animation already
            // sees no open row.
            rowOpen = false;
            openedForeground = null;
            openPosition = ListView.INVALID_POSITION;
        }
    }

    /**
     * @return If there is any swipe open or opening
     */
    public boolean isSwipeActive() {
        // True both for a row settled open and for a drag still in progress.
        return rowOpen || swiping;
    }

    /**
     * Blocks touch handling while the list is being dragged.
     */
    public void updateDragState(boolean isScrolling) {
        // Stores the negation of its argument; the scroll listener passes false only in
        // SCROLL_STATE_DRAGGING. Example: a drag state gives isScrolling false, so dragging
        // becomes true and new downs are ignored.
        dragging = !isScrolling;
    }
}
