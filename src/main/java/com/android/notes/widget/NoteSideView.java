/*
 * Extends a side-panel container with opening and closing of its side area and with touch,
 * back-key and keyboard routing that depends on whether the side is shown. openSide, closeSide and
 * updateSide all go through animateSideTo, which records the new state in sideShown. It then
 * either fades a colour foreground over the main layout (narrow screens) or slides the content and
 * side containers and resizes the side (wide screens). sideShown then decides how mask clicks,
 * touch interception, the back key and refreshes after configuration changes behave. The views and
 * the inherited refresh handler are found in init; until then they are null, and most methods
 * check for that.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DeviceUtils4;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.ResourceUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.widget.common.pulltorefresh.ViewLayoutHelper;
import com.vivo.responsivecore.b_2;
import com.vivo.rxui.view.sideview.SideView;
import com.vivo.rxui.view.splitview.impl.SplitView;

public class NoteSideView extends SideView {
    /**
     * The requested state, set as soon as an animation starts or the side is already at its
     * target, not when the animation ends.
     */
    private boolean sideShown = false;
    /**
     * Only one side animation runs at a time; animateSideTo cancels a running one before building
     * the next.
     */
    private ValueAnimator mSideAnimator;
    /**
     * The base class's handler, read by reflection in init; if it can't be read it stays null and
     * the per-frame refresh during drags never starts.
     */
    private Handler refreshHandler;
    private View mRootView;
    private View divider;
    private View mainLayout;
    /**
     * Easing curve shared by both the fade and the slide animation.
     */
    private static final PathInterpolator INTERPOLATOR = new PathInterpolator(0.42f, 0.73f, 0.15f, 0.99f);
    /**
     * Width of the content container at the last animation or refresh; refreshSideWidth compares
     * it to tell whether the content was actually resized.
     */
    private int mLastContentWidth;

    /**
     * Receives the back key while the side is shown; its return value becomes the result of
     * onKeyDown.
     */
    private BackKeyListener mBackKeyListener;

    /**
     * The pending one-shot listener from tryFixFoldFreeformSide, kept so the next configuration
     * change can remove it before adding a new one.
     */
    private View.OnLayoutChangeListener mFoldLayoutListener;

    public interface BackKeyListener {
        boolean handleBackKey();
    }

    public NoteSideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteSideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Non-forced path: a request for the state already held in sideShown does nothing.
     */
    private void animateSide(final boolean showSide) {
        animateSideTo(showSide, false);
    }

    private void animateSideTo(boolean showSide, boolean force) {
        // The containers come from the base class and can still be null, in which case there is
        // nothing to animate.
        if (mMainSideContainer == null || mMainSide == null || mContentContainer == null) {
            return;
        }
        // With force, an unchanged state still runs through the rest of the method;
        // updateSide(true, true) relies on this to reapply an open side after a size change.
        if (sideShown == showSide && !force) {
            return;
        } else {
            if (mMainSide.getWidth() == 0 || mContentContainer.getWidth() == 0) {
                // Unmeasured views would give a zero target, so the request is retried after the
                // side is laid out. The retry goes through animateSide and is never forced, even
                // if this call was.
                ViewLayoutHelper.runAfterLayout(mMainSide, () -> deferAnimateSide(showSide));
                return;
            }
        }

        if (mSideAnimator != null && mSideAnimator.isRunning()) {
            mSideAnimator.cancel();
        }

        float contentTrans = mMainSideContainer.getTranslationX();

        // Target x offset of the side container: the content width when showing, otherwise
        // getMainSideWidth().
        float targetTrans = showSide ? (float) mContentContainer.getWidth() : (float) getMainSideWidth();
        // Within one pixel of the target, a non-forced call only records the state and skips the
        // animation; a forced call goes on.
        if (Math.abs(contentTrans - targetTrans) < 1) {
            if (!force) {
                sideShown = showSide;
                return;
            }
        }
        sideShown = showSide;
        mLastContentWidth = mContentContainer.getWidth();
        int sideWidth = (int) targetTrans;
        // Narrow screens: nothing moves. The main layout's foreground fades from the mask colour
        // to the plain one when showing and back when hiding, and the divider is attached or
        // removed at once.
        if (!ScreenUtils.isWideScreen(NotesBaseApplication.getInstance().getTopActivity())) {
            int colorWithMaskLayer = ResourceUtils.getColor(2131101928);
            int colorWithoutMaskLayer = ResourceUtils.getColor(2131101629);
            int startColor = sideShown ? colorWithMaskLayer : colorWithoutMaskLayer;
            int endColor = sideShown ? colorWithoutMaskLayer : colorWithMaskLayer;
            mSideAnimator = ValueAnimator.ofArgb(startColor, endColor);
            mSideAnimator.setInterpolator(INTERPOLATOR);
            ColorDrawable foreground = new ColorDrawable(
                    sideShown ? colorWithMaskLayer : colorWithoutMaskLayer);
            mSideAnimator.addUpdateListener(animation -> updateForeground(foreground, animation));
            updateDividerView(sideShown);
        } else {
            // Wide screens: the animator runs from 0 to a displacement that is added to each
            // container's starting offset.
            final float fromXContent = mContentContainer.getTranslationX();
            float displacement = contentTrans + targetTrans;
            // Left to right, the displacement is target minus current; for example, an offset of 0
            // and a target of 720 give 720, so the side container ends at 720. Right to left, it
            // is the negated sum of both.
            if (DeviceUtils4.isRtl()) {
                displacement *= -1;
            } else {
                displacement = targetTrans - contentTrans;
            }
            float finalDisplacement = displacement;
            mSideAnimator = ValueAnimator.ofFloat(0, finalDisplacement);
            mSideAnimator.setInterpolator(INTERPOLATOR);
            mSideAnimator.addUpdateListener(animation -> updateTranslation(fromXContent, contentTrans, animation));
            mSideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Frame widths are truncated to whole pixels, so once the slide ends the
                    // side's width is set to the target exactly.
                    ViewGroup.LayoutParams lp = mMainSide.getLayoutParams();
                    if (lp.width != sideWidth) {
                        lp.width = sideWidth;
                        mMainSide.setLayoutParams(lp);
                    }
                }
            });
        }
        // Both animations last 350 ms.
        mSideAnimator.setDuration(350);
        mSideAnimator.start();
        // The foreground is cleared right after start; on narrow screens the next update sets it
        // again with the animated colour.
        if (mainLayout != null) {
            mainLayout.setForeground(null);
        }
    }

    /**
     * Called after layout for a deferred request; it goes back through the non-forced path, so
     * sizes and state are checked again.
     */
    private void deferAnimateSide(final boolean showSide) {
        animateSide(showSide);
    }

    /**
     * One ColorDrawable per animation is recoloured with the animated ARGB value and set again as
     * the foreground on each frame.
     */
    private void updateForeground(ColorDrawable foreground, ValueAnimator animation) {
        foreground.setColor((Integer) animation.getAnimatedValue());
        mainLayout.setForeground(foreground);
    }

    /**
     * Moves both containers by the same whole-pixel tick and sets the side width to the side
     * container's new offset, made positive if negative. For example, starting offsets of 0 and
     * 360 with a tick of 120 give 120 and 480, and a width of 480. Layout params change only when
     * the width differs.
     */
    private void updateTranslation(float fromXContent, float contentTrans, ValueAnimator animation) {
        int tick = (int) ((Float) animation.getAnimatedValue()).floatValue();
        mContentContainer.setTranslationX(fromXContent + tick);
        mMainSideContainer.setTranslationX(contentTrans + tick);
        final ViewGroup.LayoutParams lp = mMainSide.getLayoutParams();
        int width = (int) (contentTrans + tick);
        width = width <= 0 ? -1 * width : width;
        if (lp.width != width) {
            lp.width = width;
            mMainSide.setLayoutParams(lp);
        }
    }

    /**
     * Refits an open side on wide screens; scheduleSideRefresh calls it 30 ms after a
     * configuration change.
     */
    private void refreshSideWidth() {
        // Handle the case when the container layouts haven't been initialized
        if (mMainSideContainer == null || mMainSide == null || mContentContainer == null) {
            return;
        }
        if (!sideShown) {
            return;
        }
        int currentContentWidth = mContentContainer.getWidth();
        // Same content width: only the forced show runs again.
        if (mLastContentWidth == currentContentWidth) {
            updateSide(true, true);
            return;
        }
        LogUtils2.info("NoteSideView", "onConfigurationChanged: mLastContentWidth change = " + mLastContentWidth);
        mLastContentWidth = currentContentWidth;
        int contentTrans;
        // New width: jump without animation. On fold devices outside a freeform window, the
        // content sits getMainSideWidth() short of the new width (1000 and 400 give 600);
        // otherwise it sits at the full width. The side container and the side width take the full
        // width, then the forced update finishes the job.
        if (DeviceUtils3.isFoldDevice() && !ScreenUtils.isFreeformWindow(NotesBaseApplication.getInstance().getTopActivity())) {
            contentTrans = mLastContentWidth - getMainSideWidth();
        } else {
            contentTrans = mLastContentWidth;
        }
        mContentContainer.setTranslationX(contentTrans);
        mMainSideContainer.setTranslationX(mLastContentWidth);
        ViewGroup.LayoutParams lp = mMainSide.getLayoutParams();
        lp.width = mLastContentWidth;
        mMainSide.setLayoutParams(lp);
        updateSide(true, true);
    }

    /**
     * Sends a key to one of the split view's two panes and returns quietly if the argument is the
     * wrong type or the holder, f or k is missing. If a() is false, focus level 1 picks f and any
     * other level picks k. Otherwise the x value from a global setting (default 0) picks f when it
     * falls within f's horizontal span on screen, edges included, and k when it does not; with f
     * at 0 and 800 wide, 500 picks f and 900 picks k.
     */
    public static void dispatchKeyToSplitView(in.d_2 ISideView, KeyEvent event) {
        if (!(ISideView instanceof in.d_2)) {
            return;
        }
        SplitView splitView = (SplitView) ISideView;
        com.vivo.rxui.view.splitview.impl.d_2 stackViewHolder = splitView.getSplitViewHolder();
        if (stackViewHolder == null) {
            return;
        }
        if (splitView.getISplitStack() == null
                || stackViewHolder.f == null
                || stackViewHolder.k == null) {
            return;
        }
        if (!splitView.a()) {
            if (splitView.getISplitStack().getFocusLevel() == 1) {
                stackViewHolder.f.dispatchKeyEvent(event);
            } else {
                stackViewHolder.k.dispatchKeyEvent(event);
            }
            return;
        }
        float dividerX = Settings.Global.getFloat(splitView.getContext().getContentResolver(),
                "vivo_scroll_top_back_position", 0.0f);

        final int[] sLocationOnScreen = new int[2];
        stackViewHolder.f.getLocationOnScreen(sLocationOnScreen);

        if (dividerX >= sLocationOnScreen[0] && dividerX <= sLocationOnScreen[0] + stackViewHolder.f.getWidth()) {
            // first
            stackViewHolder.f.dispatchKeyEvent(event);
        } else {
            // second
            stackViewHolder.k.dispatchKeyEvent(event);
        }
    }

    /**
     * The 1dp divider at the main layout's right edge is made once and reused. It is removed every
     * time before being added, so repeated shows never add it twice, and its height follows the
     * main layout's height at that moment.
     */
    private void updateDividerView(boolean showSide) {
        if (mainLayout == null) {
            return;
        }
        if (divider == null) {
            divider = new View(getContext());
            divider.setBackgroundColor(ResourceUtils.getColor(2131101672));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.dpToPx(1.0f), mainLayout.getHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        divider.setLayoutParams(params);
        ((ViewGroup) mainLayout).removeView(divider);
        if (showSide) {
            ((ViewGroup) mainLayout).addView(divider);
        }
    }

    /**
     * Each configuration change on a fold device adds a one-shot listener, replacing any pending
     * one. Layouts that keep the same left and right edges are ignored. The first horizontal change
     * removes the listener, and the side is re-initialized only if its width is off by more than
     * 10px.
     */
    private void tryFixFoldFreeformSide() {
        if (DeviceUtils3.isFoldDevice()) {
            if (mFoldLayoutListener != null) {
                removeOnLayoutChangeListener(mFoldLayoutListener);
            }
            mFoldLayoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (oldLeft == left && oldRight == right) {
                        return;
                    }
                    removeOnLayoutChangeListener(this);
                    // Compares the side's width in its layout params with getMainSideWidth(); for
                    // example, 400 against 408 is within tolerance, while 400 against 420 calls
                    // initSide.
                    int sideWidth = mMainSide.getLayoutParams().width;
                    int mainWidth = getMainSideWidth();
                    if (Math.abs(sideWidth - mainWidth) <= 10) {
                        return;
                    }
                    initSide(b_2.l().f(getContext()));
                    LogUtils2.info("NoteSideView", "tryFixFoldFreeformSide onLayoutChange:"
                            + " sideWidth = " + sideWidth
                            + " getMainSideWidth() = " + mainWidth);
                }
            };
            addOnLayoutChangeListener(mFoldLayoutListener);
        }
    }

    /**
     * Only an open side is refreshed. Narrow screens rerun the forced show at once; wide screens
     * call refreshSideWidth after 30 ms, which reads the content width at that time.
     */
    private void scheduleSideRefresh() {
        if (!sideShown) {
            return;
        }
        if (!ScreenUtils.isWideScreen(NotesBaseApplication.getInstance().getTopActivity())) {
            updateSide(true, true);
        } else {
            postDelayed(this::refreshSideWidth, 30);
        }
    }

    /**
     * While a drag is on, it hands message 0 straight to the refresh handler each frame, drops any
     * queued copy and posts itself again; it stops once the handler is null or setBeingDragged
     * removes it.
     */
    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (refreshHandler != null) {
                refreshHandler.handleMessage(Message.obtain(refreshHandler, 0));
                refreshHandler.removeMessages(0);
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };

    /**
     * Views are looked up by resource name in the app's package; a failed lookup or reflection
     * call is only logged and leaves the field null.
     */
    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        try {
            mRootView = findViewById(getResIdByName("side_view"));
            mainLayout = findViewById(getResIdByName("main_layout"));
        } catch (Exception e) {
            LogUtils2.error("NoteSideView", "Resource ID could not be found");
        }

        try {
            refreshHandler = (Handler) ReflectUtils.getFieldValue(this, SideView.class,
                    "mRefreshHandler");
        } catch (NoSuchFieldException e) {
            LogUtils2.errorWithCause("NoteSideView", "getRefreshHandler: ", e);
        } catch (IllegalAccessException e) {
            LogUtils2.errorWithCause("NoteSideView", "getRefreshHandler: ", e);
        }
    }

    /**
     * Resolves an id name at runtime; getIdentifier returns 0 for an unknown name.
     */
    private int getResIdByName(String name) {
        Resources res = getResources();
        String pkg = getContext().getPackageName();
        return res.getIdentifier(name, "id", pkg);
    }

    public void openSide() {
        animateSide(true);
    }

    /**
     * Unlike openSide and closeSide, it can force another run when the state has not changed.
     */
    public void updateSide(boolean showSide, boolean force) {
        animateSideTo(showSide, force);
    }

    public void closeSide() {
        animateSide(false);
    }

    /**
     * While the side is shown, mask clicks are swallowed and never reach the base class.
     */
    @Override
    public void maskClick(View v) {
        if (sideShown) {
            LogUtils2.info("NoteSideView", "maskClick: return");
            return;
        }
        super.maskClick(v);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        scheduleSideRefresh();
        tryFixFoldFreeformSide();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        LogUtils2.info("NoteSideView", "onFocusChanged: gainFocus = " + gainFocus);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (mMainSideContainer == null || mMainSide == null || mContentContainer == null || mRootView == null) {
            return;
        }
        LogUtils2.info("NoteSideView", "onInitializeAccessibilityNodeInfo: mRootView = " + mRootView);
        mMainSideContainer.setFocusable(false);
        mContentContainer.setFocusable(false);
        mMainSide.setFocusable(false);
        mRootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mMainSide.setImportantForAccessibility((View.IMPORTANT_FOR_ACCESSIBILITY_NO));
        mContentContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mMainSideContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (sideShown) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && sideShown) {
            if (mBackKeyListener != null) {
                return mBackKeyListener.handleBackKey();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True if either container is missing; the side view itself is not checked.
     */
    public boolean areContainersNull() {
        return mContentContainer == null || mMainSideContainer == null;
    }

    @Override
    public void setBeingDragged(boolean beingDragged) {
        boolean isDraggedChanged = isBeingDragged() != beingDragged && refreshHandler != null;
        if (isDraggedChanged) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
            if (beingDragged) {
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        }
        super.setBeingDragged(beingDragged);
        if (isDraggedChanged) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        LogUtils2.info("NoteSideView", "setFocusable: focusable = " + focusable);
        super.setFocusable(focusable);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        LogUtils2.info("NoteSideView", "setFocusableInTouchMode: focusableInTouchMode = " + focusableInTouchMode);
        super.setFocusableInTouchMode(focusableInTouchMode);
    }

    public void setOnBackKeyDownListener(BackKeyListener listener){
        mBackKeyListener = listener;
    }

    /**
     * Only key code 542 is consumed, and it returns true even when no target received it. An open
     * side gets it through the side container; otherwise fold devices route it through
     * dispatchKeyToSplitView and other devices send it to the content container.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == 542) {
            if (isSideShow()) {
                if (mMainSideContainer != null) {
                    mMainSideContainer.dispatchKeyEvent(event);
                }
            } else {
                if (DeviceUtils3.isFoldDevice()) {
                    dispatchKeyToSplitView(getISplitView(), event);
                } else {
                    if (mContentContainer != null) {
                        mContentContainer.dispatchKeyEvent(event);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Moves both containers to the same offset without animating, leaving sideShown and the side
     * width untouched.
     */
    public void setContentTranslation(float translation) {
        if (mMainSideContainer == null || mContentContainer == null) {
            return;
        }
        mContentContainer.setTranslationX(translation);
        mMainSideContainer.setTranslationX(translation);
    }
}
