package com.vivo.rxui.view.splitview.impl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.responsivecore.b_2;
import com.vivo.rxui.view.sideview.SideView;

import priority.LayoutPriority;
import split.ISplitView;
import splitcallback.SplitViewListenerAdapter;
import splitstack.SplitStack;

/**
 * A container with a main pane and a sub pane. On a wide window both panes stand side by side,
 * sharing the width by the strategy's proportion, with a thin divider between them; on a narrow
 * window, or in full mode, the sub pane takes the whole width. An empty view can cover the sub
 * pane while it has nothing to show. Its stack puts fragments in the panes; on a narrow window the
 * main pane is the one shown while the stack's focus is on level 1, the sub pane once a fragment
 * there has the focus (level 2). A side view's content side may host one.
 */
public class SplitView extends FrameLayout implements ISplitView {

    private static final long FULL_MODE_MILLIS = 300L;

    private final FrameLayout mainPane;
    private final FrameLayout subPane;
    private final View divider;
    private final d_2 holder = new d_2();
    private final c_2 strategy = new c_2();
    private View emptyContentView;
    private boolean fullMode;
    /** 0 while the panes stand side by side, 1 in full mode; animated in between. */
    private float fullProgress;
    private ValueAnimator fullAnimator;
    private final SplitStack splitStack;
    private SplitViewListenerAdapter splitViewListener;
    private final LayoutPriority uiLayoutPriority = new LayoutPriority();
    private boolean supportBackContent = true;

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainPane = new FrameLayout(context);
        subPane = new FrameLayout(context);
        divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        // Fragments are put into the panes by id.
        mainPane.setId(View.generateViewId());
        subPane.setId(View.generateViewId());
        addView(mainPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(subPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(divider, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        holder.f = mainPane;
        holder.k = subPane;
        splitStack = new SplitStack(this, mainPane.getId(), subPane.getId());
    }

    public SplitView(Context context, AttributeSet attrs, SideView sideView) {
        this(context, attrs);
    }

    public SplitStack getISplitStack() {
        return splitStack;
    }

    public void setOnSplitViewListener(SplitViewListenerAdapter listener) {
        splitViewListener = listener;
    }

    /** Back goes to the stack: it leaves the sub pane for the main pane on a narrow window. */
    public boolean doKeyEvent(int keyCode, KeyEvent event) {
        if (supportBackContent && keyCode == KeyEvent.KEYCODE_BACK && !a() && splitStack.getFocusLevel() != 1) {
            splitStack.setFocusLevel(1);
            return true;
        }
        return false;
    }

    public void setSupportBackContent(boolean support) {
        supportBackContent = support;
    }

    public LayoutPriority getUiLayoutPriority(int sizeLevel) {
        return uiLayoutPriority;
    }

    public void onDisplayChanged(DeviceInfo2 deviceInfo) {
        requestLayout();
    }

    /** Follows a side sliding over it. */
    public void onSideMove(float percent, float sideTranslationX, int sideWidth) {
        setTranslationX(sideTranslationX + sideWidth);
    }

    public void resetSideMove() {
        setTranslationX(0f);
    }

    public d_2 getSplitViewHolder() {
        return holder;
    }

    /** Both panes are shown side by side. */
    public boolean a() {
        return holder.splitMode && fullProgress < 1f;
    }

    /** Full mode: the sub pane alone fills the view. */
    public boolean b() {
        return fullMode;
    }

    /** Only one pane is shown (a narrow window or full mode). */
    public boolean G() {
        return !a();
    }

    /** Width of the main pane while it is shown, else 0. */
    public int getMainWidth() {
        return a() ? mainPane.getWidth() : 0;
    }

    public void setFullMode(boolean full) {
        if (fullAnimator != null) {
            fullAnimator.cancel();
        }
        boolean changed = fullMode != full;
        fullMode = full;
        fullProgress = full ? 1f : 0f;
        requestLayout();
        if (changed) {
            notifyFullMode();
        }
    }

    private void notifyFullMode() {
        if (splitViewListener == null) {
            return;
        }
        if (fullMode) {
            splitViewListener.onEnterFullMode();
        } else {
            splitViewListener.onExitFullMode();
        }
    }

    /** Enters full mode with the main pane sliding away. */
    public void w() {
        animateFullMode(true);
    }

    /** Leaves full mode, animated or at once. */
    public void B(boolean animate) {
        if (animate) {
            animateFullMode(false);
        } else {
            setFullMode(false);
        }
    }

    private void animateFullMode(boolean full) {
        if (fullAnimator != null) {
            fullAnimator.cancel();
        }
        boolean changed = fullMode != full;
        fullMode = full;
        if (changed) {
            notifyFullMode();
        }
        fullAnimator = ValueAnimator.ofFloat(fullProgress, full ? 1f : 0f);
        fullAnimator.setDuration(FULL_MODE_MILLIS);
        fullAnimator.addUpdateListener(animation -> {
            fullProgress = (Float) animation.getAnimatedValue();
            if (splitViewListener != null) {
                splitViewListener.onFullMove(fullProgress);
            }
            requestLayout();
        });
        fullAnimator.start();
    }

    /** Covers the sub pane while it has no content. */
    public void setEmptyContentView(View view) {
        if (emptyContentView != null) {
            subPane.removeView(emptyContentView);
        }
        emptyContentView = view;
        if (view != null) {
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            subPane.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        holder.splitMode = strategy.checkResponse(b_2.l().f(getContext()));
        holder.proportion = strategy.getSplitProportion(b_2.l().f(getContext()));
        int mainWidth = 0;
        if (holder.splitMode) {
            mainWidth = Math.round(width / (1f + holder.proportion) * (1f - fullProgress));
        } else if (!fullMode && splitStack.getFocusLevel() == 1) {
            mainWidth = width;
        }
        int subWidth = width - mainWidth;
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mainPane.measure(MeasureSpec.makeMeasureSpec(mainWidth, MeasureSpec.EXACTLY), exactHeight);
        subPane.measure(MeasureSpec.makeMeasureSpec(subWidth, MeasureSpec.EXACTLY), exactHeight);
        divider.measure(MeasureSpec.makeMeasureSpec(mainWidth > 0 ? 1 : 0, MeasureSpec.EXACTLY), exactHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = right - left;
        int mainWidth = mainPane.getMeasuredWidth();
        if (rtl) {
            mainPane.layout(width - mainWidth, 0, width, height);
            subPane.layout(0, 0, width - mainWidth, height);
            divider.layout(width - mainWidth - divider.getMeasuredWidth(), 0, width - mainWidth, height);
        } else {
            mainPane.layout(0, 0, mainWidth, height);
            subPane.layout(mainWidth, 0, width, height);
            divider.layout(mainWidth, 0, mainWidth + divider.getMeasuredWidth(), height);
        }
        mainPane.setVisibility(mainWidth > 0 ? VISIBLE : INVISIBLE);
    }
}
