/*
 * Wraps an XYScrollView and two FreeScrollBar instances in a FrameLayout and keeps the bars in
 * step with the scroll view. The constructor inflates the bar layout into itself. onFinishInflate
 * then finds the three children, links each bar to the scroll view and routes scroll changes to
 * the bar of the changed axis. Bars are refreshed only while the widget is active, which is set
 * through onWidgetStateChange, and only after a layout pass, so both active and laidOut gate
 * updateScrollBars.
 */
package com.evmerel.widget.ui.freescrollbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.ui.R;

/**
 * 该类表示一个滑动组件FrameLayout.
 *
 */
@RemoteViews.RemoteView
public class WidgetScrollBarLayout extends FrameLayout {
    public static final String TAG = "WidgetScrollBarLayout";

    // 可滚动ScrollView视图
    public XYScrollView scrollView;
    // 水平滚动条
    public FreeScrollBar horizontalScrollBar;
    // 垂直滚动条
    public FreeScrollBar verticalScrollBar;
    // 滚动方向
    public int scrollOrientation = XYScrollView.BOTH;
    // 是否处于活跃状态
    public boolean active = false;
    // 是否完成过布局
    public boolean laidOut = false;

    public WidgetScrollBarLayout(Context context) {
        this(context, null, 0, 0);
    }

    public WidgetScrollBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public WidgetScrollBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors land here. The orientation attribute is read before inflating so
     * that onFinishInflate can pass it to the scroll view; if reading fails, the BOTH default
     * stays.
     */
    public WidgetScrollBarLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ScrollViewAttrs, defStyleAttr, defStyleRes);
        try {
            scrollOrientation = typedArray.getInteger(R.styleable.ScrollViewAttrs_scrollViewOrientation,
                    XYScrollView.BOTH);
        } catch (Exception e) {
            VivoLog.w(TAG, "TypedArray exception " + e.getMessage());
        } finally {
            typedArray.recycle();
            VivoLog.d(TAG, "scrollViewOrientation = " + scrollOrientation);
        }
        // 动态插入滑动条布局到Widget组件布局
        LayoutInflater.from(context).inflate(R.layout.custom_scroll_bar_layout, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (XYScrollView) findViewById(R.id.my_scrollview);
        verticalScrollBar = (FreeScrollBar) findViewById(R.id.freeScrollBarVertical);
        horizontalScrollBar = (FreeScrollBar) findViewById(R.id.freeScrollBarHorizontal);
        // 初始隐藏滚动条
        verticalScrollBar.setVisibility(View.INVISIBLE);
        horizontalScrollBar.setVisibility(View.INVISIBLE);
        // 将ScrollView注入到水平和垂直ScrollBar中
        verticalScrollBar.setScrollView(scrollView);
        horizontalScrollBar.setScrollView(scrollView);
        // 设置滚动方向
        scrollView.setOrientationMode(scrollOrientation);
        // Each axis change refreshes only its own bar, so a diagonal scroll refreshes both.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX,
                                       int scrollY, int oldScrollX, int oldScrollY) {
                // 当水平或垂直方向的滚动发生偏移时触发滚动条刷新
                if (scrollX != oldScrollX) {
                    horizontalScrollBar.onScrollPositionChanged(
                            v, scrollX, scrollY, oldScrollX, oldScrollY);
                }
                if (scrollY != oldScrollY) {
                    verticalScrollBar.onScrollPositionChanged(
                            v, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            }
        });
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // laidOut records that sizes exist. While active, every layout pass refreshes the bars so
        // that size changes show up.
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
        if ((active)) {
            updateScrollBars();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 重载该方法来响应接收到的状态变更.
     *
     * @param state  状态码
     * @param bundle 附加信息
     */
    public void onWidgetStateChange(int state, Bundle bundle) {
        // 状态10时置为活跃，状态11时置为不活跃，其他状态忽略
        boolean isChanged;
        // Codes 10 and 11 map to active and inactive; any other code returns without touching
        // state. The bundle is not read.
        switch (state) {
            case 10:
                isChanged = true;
                break;
            case 11:
                isChanged = false;
                break;
            default:
                return;
        }
        setActive(isChanged);
    }

    private void setActive(boolean newActive) {
        // Repeated requests for the current state do nothing. On a change from inactive to active
        // the bars refresh at once if a layout has happened; otherwise onLayout refreshes them
        // later, since active is stored either way.
        if (active == newActive) {
            return;
        }
        if (!active && newActive && laidOut) {
            // 如果可以, 当组件活跃时更新Scrollbars
            updateScrollBars();
        }
        active = newActive;
    }

    private void updateScrollBars() {
        // The views are found in onFinishInflate, which the framework calls only for XML
        // inflation, so a layout built in code leaves them null and the bars are not updated.
        if (verticalScrollBar == null || horizontalScrollBar == null || scrollView == null) {
            return;
        }
        // Vertical takes priority: the horizontal bar is tried only when the vertical one is not
        // shown, so at most one bar fades in per update.
        if (!verticalScrollBar.showIfScrollable(scrollView)) {
            // 垂直滚动条未显示时尝试显示水平滚动条
            horizontalScrollBar.showIfScrollable(scrollView);
        }
    }

    /**
     * 判断水平视图是否可滚动.
     *
     * @param vg 水平滚动容器
     * @return 容器是否能滚动
     */
    public static boolean isHorizontallyScrollable(ViewGroup vg) {
        // 容器的总宽度
        int scrollViewWidth = vg.getMeasuredWidth();
        // 容器内容的总宽度
        int scrollContentWidth = vg.getChildAt(0).getWidth();
        // The content width is that of the child at index 0, so the container needs at least one
        // child.
        return scrollContentWidth > scrollViewWidth;
    }

    /**
     * 判断垂直视图是否可滚动.
     *
     * @param vg 垂直滚动容器
     * @return 容器是否能滚动
     */
    public static boolean isVerticallyScrollable(ViewGroup vg) {
        // 容器的总高度
        int scrollViewHeight = vg.getMeasuredHeight();
        // 容器内容的总高度
        int scrollContentHeight = vg.getChildAt(0).getHeight();
        return scrollContentHeight > scrollViewHeight;
    }

    /**
     * 设置滚动滑块的颜色.
     *
     * @param thumbColor 滚动条滑块颜色
     * @param trackColor 滚动条通道颜色
     */
    public void setScrollBlockColor(int thumbColor, int trackColor) {
        // Tints are applied only to bars that were found, so calling this before onFinishInflate
        // has no effect.
        if (verticalScrollBar != null) {
            verticalScrollBar.setTints(thumbColor, trackColor, false);
        }
        if (horizontalScrollBar != null) {
            horizontalScrollBar.setTints(thumbColor, trackColor, false);
        }
    }

    /**
     * 设置滑动布局的内容布局.(该布局内容将作为滑动组件ScrollView的子View动态插入)
     *
     * @param id 滑动布局内容布局resId
     */
    public void setScrollContentView(int id) {
        if (scrollView != null) {
            // The inflated layout is attached to the scroll view, and its child at index 0 is what
            // the scrollability checks measure.
            LayoutInflater.from(getContext()).inflate(id, scrollView, true);
        } else {
            VivoLog.e(TAG, "error1 ScrollView == null!");
        }
    }

    /**
     * 设置滑动布局的内容布局.(该布局内容将作为滑动组件ScrollView的子View动态插入)
     *
     * @param view 滑动布局内容布局
     */
    public void setScrollContentView(View view) {
        if (scrollView != null) {
            // Adds the view as a child of the scroll view; the scrollability checks measure the
            // child at index 0.
            scrollView.addView(view);
        } else {
            VivoLog.e(TAG, "error2 ScrollView == null!");
        }
    }

    /**
     * 清空滑动布局内容布局视图.
     */
    public void clearContentView() {
        if (scrollView != null) {
            // After this the scroll view has no child at index 0, which the bar updates read, so
            // new content should be added before the next refresh.
            scrollView.removeAllViews();
        }
    }
}
