/*
 * Moves this whole layout down with a vertical drag by changing its translationY, with more
 * resistance the closer it gets to maxTransY, and reports each step of the pull to a PullCallback.
 * onInterceptTouchEvent records the down point and takes over the gesture once a move passes the
 * touch slop vertically, setting pullingState. onTouchEvent then moves the view on each move
 * event. On release it cancels, opens, or springs the translation back to 0 through SpringHelper.
 * setCallback must run before any touch is handled, because every reporting path calls the
 * callback directly.
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import spring.SpringHelper;
import spring.SpringListener;

import com.android.notes.utils.LayoutUtils;
import com.android.notes.utils.LogUtils2;

public class PullToDo extends RelativeLayout {
    private static final String LOG_TAG = "PullToDo";
    private int touchSlop;//支持拉动的slop
    private float pullThreshold;//下拉松手后触发拉取的阈值
    private float maxTransY;//最大可拉动距离
    private float touchY;//上次event的y值
    private float downX;//第一次按下的x值
    private float downY;//第一次按下的y值
    /**
     * Set to PULLING only in onInterceptTouchEvent and reset on ACTION_UP; while it is DEFAULT,
     * onTouchEvent refuses move events.
     */
    private int pullingState = PULLING_STATE_DEFAULT;//滑动状态
    private SpringHelper springHelper;//滑动动画
    public static final int PULLING_STATE_DEFAULT = 0;
    public static final int PULLING_STATE_PULLING = 1;

    public PullToDo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToDo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Divides each finger delta by a scale that grows with the square of the current offset: scale
     * = 4·(t/max)² + 2. At t = 0 a 20 px move shifts the view 10 px. At t = max/2 the scale is 3,
     * so the same move shifts it 6 px.
     */
    private void applyDamping(int dy) {
        float ratio = getTranslationY() / maxTransY;
        float scale = 4f * ratio * ratio + 2;
        // The int cast truncates toward zero, so a delta smaller than the scale adds nothing; with
        // dy = 1 and scale 2 the view stays put.
        float translationY = getTranslationY() + (int) (dy / scale);
        setTranslationY(translationY);
        // Runs on every applied step, so the callback receives GONE repeatedly during one drag.
        mCallback.setHomeUnReadCornerVisibilityForAnimation(View.GONE);
    }

    private void init(Context context) {
        int screenHeight = LayoutUtils.getInstance().getScreenHeight();
        // Integer division happens before the float assignment, so a screen height of 2341 gives
        // 585, not 585.25; setDoY and setMaxTransY can replace both defaults.
        pullThreshold = screenHeight / 4;
        maxTransY = screenHeight;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        springHelper = new SpringHelper(context);
        pullingState = PULLING_STATE_DEFAULT;
    }

    /**
     * Replaces the finger travel, measured from the down point, that ACTION_UP compares against to
     * decide on openPulling.
     */
    public void setDoY(float pullThreshold) {
        this.pullThreshold = pullThreshold;
    }

    public void setMaxTransY(float maxTransY) {
        this.maxTransY = maxTransY;
    }

    /**
     * Runs the spring from start to end; each update writes the spring's current value to
     * translationY, and stop reports cancelPulling once the return ends.
     */
    private void animateTo(int start, int end) {
        springHelper.start(start, end);
        springHelper.setSpringListener(new SpringListener() {
            @Override
            public void stop() {
                mCallback.cancelPulling();
            }

            @Override
            public void update() {
                setTranslationY(springHelper.getCurrentValue());
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        LogUtils2.debug(LOG_TAG, "onInterceptTouchEvent, action:" + event.getAction());
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touchY restarts at the down point, so the first move delta is measured from
                // here.
                touchY = event.getRawY();
                downY = event.getRawY();
                downX = event.getRawX();
                // 停止可能残留的上次动画
                springHelper.cancel();
                ret = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                float x = event.getRawX();
                // dy is the vertical travel since touchY, which before interception is still the
                // down point.
                float dy = event.getRawY() - touchY;
                //y轴滑动距离小于x轴
                if (Math.abs(x - downX) > Math.abs(y - touchY)){
                    return false;
                }
                //小于最小滑动距离, 不处理
                if (Math.abs(dy) < touchSlop) {
                    return false;
                }
                // A vertical drag past the slop is taken over as a pull, so the following moves
                // reach onTouchEvent, and the callback is told that the drag passed the slop.
                pullingState = PULLING_STATE_PULLING;
                mCallback.openPulling();
                return true;
            default:
                // UP, CANCEL and other actions leave the interception decision to the superclass.
                ret = super.onInterceptTouchEvent(event);
                break;
        }
        LogUtils2.debug(LOG_TAG, "onInterceptTouchEvent, ret:" + ret);
        return ret;
    }

    /**
     * A move is handled only while a pull is active and only while the new position stays below
     * maxTransY. A release picks one of three outcomes. Handled MOVE and UP events, and any other
     * action, then go to super.onTouchEvent, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils2.debug(LOG_TAG, "onTouchEvent, action:" + event.getAction() + ", mPullingState = " + pullingState);
        float dy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (pullingState == PULLING_STATE_DEFAULT) {
                    // A move without an intercepted pull cancels and declines the event.
                    mCallback.cancelPulling();
                    return false;
                }
                float y = event.getRawY();
                dy = y - touchY;

                // Compares magnitudes, so maxTransY works by its absolute value. With max 2000 and
                // translation 1990, a 15 px move is refused and touchY is not advanced, so the
                // next delta still counts from the older point.
                if (Math.abs(getTranslationY() + dy) >= Math.abs(maxTransY)) {
                    LogUtils2.debug(LOG_TAG, "onTouchEvent has been pull max");
                    return false;
                } else {
                    LogUtils2.debug(LOG_TAG, "onTouchEvent:" + dy);
                    applyDamping((int) dy);
                    //拉动后更新Y值
                    touchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The state resets before the outcome is chosen, so the next gesture must pass the
                // slop again.
                pullingState = PULLING_STATE_DEFAULT;
                float currentTransY = getTranslationY();
                // Exactly zero means no damped step ever moved the view.
                if (currentTransY == 0) {
                    //回到初始状态
                    mCallback.cancelPulling();
                } else if (event.getRawY() - downY >= pullThreshold) {
                    // The threshold is checked against raw finger travel from the down point, not
                    // the damped translation. With a threshold of 585, a 600 px drag opens even
                    // though the view moved far less.
                    mCallback.openPulling();
                } else {
                    // Any other release springs the view from its current offset back to 0; the
                    // int cast drops the fraction.
                    animateTo((int) currentTransY, 0);
                }
                break;
        }
        boolean ret = super.onTouchEvent(event);
        LogUtils2.debug(LOG_TAG, "onTouchEvent, ret:" + ret);
        return ret;
    }

    /**
     * Read directly by applyDamping, the spring listener and both touch handlers, so it must be
     * set through setCallback first.
     */
    private PullCallback mCallback;

    /**
     * openPulling fires when a drag first passes the slop and again on a release past the
     * threshold. cancelPulling fires on an unpulled move, on a release at zero offset, and when
     * the spring back stops.
     */
    public interface PullCallback {

        /**
         * 捕获了一个刷新事件；
         */
        void openPulling();

        /**
         * 需要取消拉取操作；
         */
        void cancelPulling();

        /**
         * Called with View.GONE on each damped move.
         */
        void setHomeUnReadCornerVisibilityForAnimation(int msg_show);
    }

    public void setCallback(PullCallback callback) {
        mCallback = callback;
    }
}
