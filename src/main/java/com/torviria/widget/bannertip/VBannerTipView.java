/*
 * Measures and positions a banner row made of child views inherited from VBannerTipBase, with
 * horizontal insets taken from grid breakpoints. The constructor reads dimensions and styled
 * attributes, then binds a component grid rule to a GridContainerImpl, which reports breakpoint
 * changes back through onBreakPointChange to set the inset fields. onMeasure measures the visible
 * children, limits the title's width and scroll height, and derives a minimum height that becomes
 * the row's measured height. onLayout then centres each child vertically and mirrors the
 * horizontal offsets in RTL. setMaxHeight and setScrollTitleShow change the inputs of the next
 * measure.
 */
package com.torviria.widget.bannertip;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.responsive.grid.controller.BaseResponse;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.GridOp;

import responsive.GridContainer;
import responsive.GridContainerImpl;
import responsive.WindowInfo;

/**
 * 横幅信息提示控件
 */
public class VBannerTipView extends VBannerTipBase implements BaseResponse, BreakPointChangeListener {
    //标题文字的垂直间距
    private int textMarginVertical;
    //容器的最小高度
    private int minHeight;
    //计算标题可用宽度时额外预留的间距
    private int widgetEndSpacing;
    /**
     * Inset of 12dp added above and below both cardShadowLayout and favoriteEditButton when
     * updateMinimumHeight computes the required height.
     */
    private int verticalMargin;
    //结束图标的垂直边距
    private int smallVerticalMargin;
    //容器的最大高度
    private int maxHeight;
    /**
     * Set once setMaxHeight has been called, so that onMeasure stops reloading maxHeight from
     * resources on every pass.
     */
    private boolean maxHeightSet;
    //标题是否支持滚动
    private boolean scrollTitleShow = true;
    /**
     * Result of the last updateMinimumHeight call: true when scrolling is enabled and the content
     * would reach maxHeight.
     */
    private boolean titleScrollable;
    //断点类
    private GridContainerImpl penChangeListener;

    public VBannerTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBannerTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VBannerTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Must be created before bindGridRule runs, because bindGridRule does nothing while
        // getGridContainer() returns null.
        penChangeListener = new GridContainerImpl(this, true, context, attrs, defStyleAttr, 0);
        bindGridRule(new GridRule.Builder().reference("component").build());
        // This value is only the starting value; onMeasure overwrites textMarginVertical whenever
        // topHandleBar is visible and scrolling is enabled.
        textMarginVertical = viewContext.getResources().getDimensionPixelSize(BarAnchorHelper.getTextMarginVerticalDimen());
        verticalMargin = VPixelUtils.dp2Px(viewContext, 12);
        smallVerticalMargin = VPixelUtils.dp2Px(viewContext, 1);
        minHeight = viewContext.getResources().getDimensionPixelSize(BarAnchorHelper.getMinHeightDimen());
        widgetEndSpacing = viewContext.getResources().getDimensionPixelSize(BarAnchorHelper.getWidgetEndSpacingDimen());
        maxHeight = context.getResources().getDimensionPixelSize(BarAnchorHelper.getMaxHeightDimen());
        // 获取属性
        final TypedArray ta = viewContext.obtainStyledAttributes(attrs, R.styleable.VBannerTipView, defStyleAttr, 0);
        if (ta.hasValue(R.styleable.VBannerTipView_bannertip_icon)) {
            int imgId = ta.getResourceId(R.styleable.VBannerTipView_bannertip_icon, 0);
            setIcon(VResUtils.getDrawable(viewContext, imgId));
        }
        if (ta.hasValue(R.styleable.VBannerTipView_bannertip_iconSize)) {
            // The size is read as an int, and only values above zero are applied; with a missing
            // or non-positive value the base class keeps its own icon size.
            int size = ta.getInt(R.styleable.VBannerTipView_bannertip_iconSize, -1);
            if (size > 0) {
                setIconSize(size);
            }
        }
        if (ta.hasValue(R.styleable.VBannerTipView_bannertip_title)) {
            setTitle(ta.getText(R.styleable.VBannerTipView_bannertip_title));
        }
        if (ta.hasValue(R.styleable.VBannerTipView_bannertip_contentWidgetType)) {
            int widgetType = ta.getInt(R.styleable.VBannerTipView_bannertip_contentWidgetType, 1);
            // Type 4 is the only widget type that is applied together with a layout resource, and
            // it is skipped entirely when no layout is given; every other type goes through
            // setWidgetType.
            if (widgetType == 4) {
                if (ta.hasValue(R.styleable.VBannerTipView_bannertip_widgetLayout)) {
                    setWidgetLayout(widgetType, ta.getResourceId(R.styleable.VBannerTipView_bannertip_widgetLayout, 0));
                }

            } else {
                setWidgetType(widgetType);
            }
        }
        // The TypedArray is recycled after all reads, since it must not be used once returned.
        ta.recycle();
    }

    /**
     * Takes the tallest of minHeight and each non-GONE child's measured height plus its vertical
     * insets, then caps the result at maxHeight when scrolling is enabled. Example: minHeight 56,
     * title 40 with a margin of 12 gives 64, and a start icon of 24 gives 48, so h is 64; with
     * maxHeight 60, titleScrollable becomes true and the minimum height set is 60.
     */
    private void updateMinimumHeight(int max) {
        int topHeight = 0;
        int h = minHeight;
        // The title margin applies only when max exceeds the title's max width or the text matches
        // the pattern; matches() needs the whole text to fit, and '.' excludes line terminators,
        // so the pattern holds only for text with exactly one newline.
        int addTextMargin = null != nestedScrollLayout && (max > nestedScrollLayout.getMaxWidth() || nestedScrollLayout.getText().toString().matches(".*\\n.*")) ? textMarginVertical : 0;
        int addbottomMargin = verticalMargin;
        //按照文本、开始图标、结束图标、控件的顺序取最大高度
        if (null != nestedScrollLayout && nestedScrollLayout.getVisibility() != GONE) {
            topHeight = nestedScrollLayout.getMeasuredHeight() + addTextMargin + addTextMargin;
            h = h < topHeight ? topHeight : h;
        }
        if (null != cardShadowLayout && cardShadowLayout.getVisibility() != GONE) {
            topHeight = cardShadowLayout.getMeasuredHeight() + addbottomMargin + addbottomMargin;
            h = h < topHeight ? topHeight : h;

        }

        if (null != bottomContainer && bottomContainer.getVisibility() != GONE) {
            topHeight = bottomContainer.getMeasuredHeight() + (smallVerticalMargin) + (smallVerticalMargin);
            h = h < topHeight ? topHeight : h;
        }

        if (null != favoriteEditButton && favoriteEditButton.getVisibility() != GONE) {
            topHeight = favoriteEditButton.getMeasuredHeight() + addbottomMargin + addbottomMargin;
            h = h < topHeight ? topHeight : h;
        }

        // Uses >=, so content exactly as tall as maxHeight already counts as scrollable.
        titleScrollable = this.scrollTitleShow && h >= maxHeight;
        if (this.scrollTitleShow) {
            h = Math.min(h, maxHeight);
        }
        setMinimumHeight(h);
    }

    /**
     * Subtracts everything placed beside the title from the measured width. Example: width 1000,
     * scaleContainer 24, visible icon 48, favoriteScaleButton 8, widget 100 and widgetEndSpacing
     * 16 give 1000 - 196 = 804. An INVISIBLE icon adds only favoriteScaleButton, because the first
     * check requires VISIBLE. The result can be negative when the extras are wider than the row.
     */
    private int getTitleAvailableWidth() {
        int availableWidth = 0;
        if (null != cardShadowLayout && cardShadowLayout.getVisibility() == VISIBLE) {
            availableWidth = scaleContainer + cardShadowLayout.getMeasuredWidth();
        }
        if (null != cardShadowLayout && cardShadowLayout.getVisibility() != GONE) {
            availableWidth += favoriteScaleButton;
        } else {
            availableWidth += scaleContainer;
        }
        availableWidth += getWidgetWidth();
        availableWidth += widgetEndSpacing;
        availableWidth = this.getMeasuredWidth() - availableWidth;
        return availableWidth;
    }

    private void layoutEndButton() {
        int left;
        int paddingStart;
        int paddingEnd;
        int right;
        if (isLayoutRtl()) {
            //marginEnd
            paddingStart = getPaddingStart();
            left = paddingStart + maskViewTop;
            layoutCentered(recyclerView, left, left + recyclerView.getMeasuredWidth(), getMeasuredHeight());

        } else {
            paddingEnd = getPaddingEnd();
            // Uses the laid-out width instead of the measured width, so the right edge is taken
            // after the parent has assigned this view's bounds.
            right = (this.getWidth() - paddingEnd) - maskViewTop;
            layoutCentered(recyclerView, right - recyclerView.getMeasuredWidth(), right, this.getMeasuredHeight());
        }
    }

    /**
     * 子控件从start到end的区间垂直居中，bottom为当前布局的高度
     */
    private int layoutCentered(View child, int start, int end, int bottom) {
        int childHeight = child.getMeasuredHeight();
        int childWidth = child.getMeasuredWidth();
        // Integer division rounds down, so an odd remainder puts the extra pixel below the child;
        // for example bottom 64 and child 25 give childTop 19.
        final int childTop = (bottom - childHeight) / 2;
        child.layout(start, childTop, end, childTop + childHeight);
        return childWidth;
    }

    private void layoutEndIcon() {
        int left, paddingEnd, paddingStart, right;
        if (isLayoutRtl()) {
            paddingStart = getPaddingStart();
            left = paddingStart + maskViewBottom;
            layoutCentered(bottomContainer, left, left + bottomContainer.getMeasuredWidth(), getMeasuredHeight());
        } else {
            paddingEnd = getPaddingEnd();
            // maskViewBottom is 14dp smaller than maskViewTop after a breakpoint change, so the
            // end icon sits closer to the edge than the end button and the widget.
            right = (this.getWidth() - paddingEnd) - maskViewBottom;
            layoutCentered(bottomContainer, right - bottomContainer.getMeasuredWidth(), right, this.getMeasuredHeight());
        }
    }

    private void layoutWidget() {
        int left, paddingEnd, paddingStart, right;
        if (isLayoutRtl()) {
            paddingStart = getPaddingStart();
            left = paddingStart + maskViewTop;
            layoutCentered(favoriteEditButton, left, left + favoriteEditButton.getMeasuredWidth(), getMeasuredHeight());
        } else {
            paddingEnd = getPaddingEnd();
            right = (this.getWidth() - paddingEnd) - maskViewTop;
            layoutCentered(favoriteEditButton, right - favoriteEditButton.getMeasuredWidth(), right, this.getMeasuredHeight());
        }
    }

    private void layoutStartIcon() {
        int left, right, paddingEnd, paddingStart;
        if (isLayoutRtl()) {
            paddingEnd = getPaddingEnd();
            // In RTL the start icon is measured from the right edge, so that scaleContainer stays
            // the inset on the leading side.
            right = (this.getWidth() - paddingEnd) - scaleContainer;
            layoutCentered(cardShadowLayout, right - cardShadowLayout.getMeasuredWidth(), right, getMeasuredHeight());
        } else {
            paddingStart = getPaddingStart();
            left = paddingStart + scaleContainer;
            layoutCentered(cardShadowLayout, left, left + cardShadowLayout.getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private void layoutTitle() {
        int left;
        int paddingEnd;
        int paddingStart;
        int right;
        if (isLayoutRtl()) {
            paddingEnd = getPaddingEnd();
            right = (this.getWidth() - paddingEnd);
            if (null != cardShadowLayout && cardShadowLayout.getVisibility() != GONE) {
                // Reads cardShadowLayout.getLeft(), which is only valid because onLayout positions
                // the start icon before the title.
                right = cardShadowLayout.getLeft() - favoriteScaleButton;
            } else {
                right = right - scaleContainer;
            }
            // topHandleBar is placed in the slot sized by nestedScrollLayout's measured width.
            layoutCentered(topHandleBar, right - nestedScrollLayout.getMeasuredWidth(), right, this.getMeasuredHeight());
        } else {
            paddingStart = getPaddingStart();
            left = paddingStart;
            if (null != cardShadowLayout && cardShadowLayout.getVisibility() != GONE) {
                left = cardShadowLayout.getLeft() + cardShadowLayout.getMeasuredWidth();
                left += favoriteScaleButton;
            } else {
                left = left + scaleContainer;
            }
            layoutCentered(topHandleBar, left, left + nestedScrollLayout.getMeasuredWidth(), this.getMeasuredHeight());
        }
    }

    /**
     * Only VISIBLE children are measured here; an INVISIBLE child keeps whatever size it was
     * measured with before, although onLayout still places it.
     */
    private void measureVisibleChildren(int widthMeasureSpec, int heightMeasureSpec) {
        if (null != contentLayout && contentLayout.getVisibility() == VISIBLE) {
            measureChildView(contentLayout, widthMeasureSpec, heightMeasureSpec);
        }
        if (null != cardShadowLayout && cardShadowLayout.getVisibility() == VISIBLE) {
            measureChildView(cardShadowLayout, widthMeasureSpec, heightMeasureSpec);
        }
        if (null != topHandleBar && topHandleBar.getVisibility() == VISIBLE) {
            measureChildView(topHandleBar, widthMeasureSpec, heightMeasureSpec);
        }
        if (null != recyclerView && recyclerView.getVisibility() == VISIBLE) {
            measureChildView(recyclerView, widthMeasureSpec, heightMeasureSpec);
        }
        if (null != bottomContainer && bottomContainer.getVisibility() == VISIBLE) {
            measureChildView(bottomContainer, widthMeasureSpec, heightMeasureSpec);
        }
        if (null != favoriteEditButton && favoriteEditButton.getVisibility() == VISIBLE) {
            measureChildView(favoriteEditButton, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void bindGridRule(GridRule gridRule) {
        if (getGridContainer() != null && gridRule != null) {
            gridRule.setBreakPointChangeListener(getBreakPointChangeListener());
            getGridContainer().bindGridRule(gridRule);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A fully transparent banner neither handles touches nor passes them to its children, and
        // returning false lets the event reach the views underneath.
        if (getAlpha() == 0) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean filterBreakPoint(int maxCols, Configuration newConfig, WindowInfo windowInfo, Object o) {
        if (getGridContainer() == null) {
            return false;
        }
        return getGridContainer().filterBreakPoint(maxCols, newConfig, windowInfo, o);
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        return this;
    }

    @Override
    public GridContainer getGridContainer() {
        return penChangeListener;
    }

    protected boolean getTitleScrollable() {
        return this.titleScrollable;
    }

    @Override
    public void onBreakPointChange(GridOp gridOp) {
        // The grid margin is in dp and is converted once, then shared by the insets that the
        // layout methods read. For example, a margin of 24 makes maskViewTop and scaleContainer
        // dp2Px(24), and maskViewBottom dp2Px(24) - dp2Px(14).
        int level = gridOp.getGridInfo().getLevel();
        int gap = gridOp.getGridInfo().getMargin();
        int edge = VPixelUtils.dp2Px(viewContext, gap);
        maskViewTop = edge;
        scaleContainer = edge;
        maskViewBottom = edge - VPixelUtils.dp2Px(viewContext, 14);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d("VBannerTipBase", "onBreakPointChange level=" + level + ",mItemMarginStart=" + scaleContainer);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are forwarded only after a grid rule has been bound.
        if (getGridRule() != null) {
            penChangeListener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // contentLayout fills the whole row, and the remaining children are then laid out on top
        // of it.
        if (null != contentLayout && contentLayout.getVisibility() != GONE) {
            contentLayout.layout(0, 0, right - left, getMeasuredHeight());
        }
        // The start icon has to be laid out before the title, because layoutTitle reads its left
        // edge.
        if (null != cardShadowLayout && cardShadowLayout.getVisibility() != GONE) {
            layoutStartIcon();
        }

        if (null != recyclerView && recyclerView.getVisibility() != GONE) {
            layoutEndButton();
        }
        if (null != bottomContainer && bottomContainer.getVisibility() != GONE) {
            layoutEndIcon();
        }
        if (null != favoriteEditButton && favoriteEditButton.getVisibility() != GONE) {
            layoutWidget();
        }
        if (null != nestedScrollLayout && nestedScrollLayout.getVisibility() != GONE) {
            layoutTitle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure before the children are measured and the widths computed, so any
        // breakpoint update it triggers through onBreakPointChange sets the insets used below.
        filterBreakPoint(-2, null, null, null);
        // 测量所有可见的子View，得到子View的宽高
        measureVisibleChildren(widthMeasureSpec, heightMeasureSpec);

        int minWidth = 0;
        if (null != nestedScrollLayout && nestedScrollLayout.getVisibility() == VISIBLE) {
            // The title's text height is passed on to updateMinimumHeight as its max argument.
            minWidth = (int) measureTextHeight(nestedScrollLayout);
        }
        int maxWidth = getTitleAvailableWidth();
        if (null != nestedScrollLayout && nestedScrollLayout.getVisibility() == VISIBLE) {
            nestedScrollLayout.setMaxWidth(maxWidth);
            setTitleMaxWidth(nestedScrollLayout, maxWidth);
        }
        if (null != topHandleBar && topHandleBar.getVisibility() == VISIBLE) {
            if (this.scrollTitleShow) {
                int screenHeight = VDeviceUtils.getScreenHeight(getContext());
                // Screens taller than 205dp use the max-height dimension with the standard text
                // margin; shorter screens use the min-height dimension with a 7dp margin.
                boolean island = screenHeight > VPixelUtils.dp2Px(viewContext, 205);
                if (island) {
                    // These refresh maxHeight on every measure while scrolling is enabled, unless a
                    // value was given to setMaxHeight.
                    if (!maxHeightSet) {
                        maxHeight = viewContext.getResources().getDimensionPixelSize(BarAnchorHelper.getMaxHeightDimen());
                    }
                    textMarginVertical = viewContext.getResources().getDimensionPixelSize(BarAnchorHelper.getTextMarginVerticalDimen());
                } else {
                    if (!maxHeightSet) {
                        maxHeight = viewContext.getResources().getDimensionPixelSize(BarAnchorHelper.getMinHeightDimen());
                    }
                    textMarginVertical = VPixelUtils.dp2Px(viewContext, 7);
                }
                // The scroll area gets the smaller of screen height and maxHeight, minus the
                // margin on both sides. For example, a screen of 2000, maxHeight 200 and margin 12
                // give 176.
                setScrollHeight(topHandleBar, Math.min(screenHeight, maxHeight) - (textMarginVertical * 2));
            } else {
                setScrollHeight(topHandleBar, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        updateMinimumHeight(minWidth);

        // The height spec passed here is -2, whose mode bits match none of the three MeasureSpec
        // modes, so getDefaultSize returns getSuggestedMinimumHeight(): the value from
        // updateMinimumHeight, or the background's minimum if that is larger.
        setMeasuredDimension(getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec), ViewGroup.getDefaultSize(getSuggestedMinimumHeight(), -2));
    }

    /**
     * 设置容器的最大高度
     */
    public void setMaxHeight(int mxaHeight) {
        // Also marks the value as explicit, so that later measures keep it instead of reloading it
        // from resources.
        this.maxHeight = mxaHeight;
        this.maxHeightSet = true;
        requestLayout();
    }

    /**
     * 设置标题是否可以滚动
     */
    public void setScrollTitleShow(boolean scrollTitleShow) {
        // When false, the title's scroll height becomes MATCH_PARENT, titleScrollable stays false
        // and the height is no longer capped at maxHeight.
        this.scrollTitleShow = scrollTitleShow;
        requestLayout();
    }

    @Override
    protected void applyGlobalTheme() {
        // Stores whether the global theme applies in the inherited heightAnimator field.
        heightAnimator = VGlobalThemeUtils.isApplyGlobalTheme(viewContext);
    }
}
