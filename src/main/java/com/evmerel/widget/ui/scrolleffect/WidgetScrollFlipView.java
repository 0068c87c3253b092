/*
 * Hosts a paged horizontal WidgetPagedRecycleView and an Indicator inside one FrameLayout, and is
 * marked as a RemoteView so app widget layouts may use it. Every constructor funnels into init,
 * which inflates the list layout, wires a horizontal LinearLayoutManager, registers this view as
 * the page-change listener and hands the indicator to the list. The setters forward scroll effect
 * and indicator settings to the owned children. setAdapter keeps the indicator's page count in
 * step with the adapter's item count.
 */
package com.evmerel.widget.ui.scrolleffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmerel.widget.ui.R;

/**
 * <p>
 * 桌面小部件 {@link RemoteViews} 分页支持视图，支持设置 Adapter 内容、切换动画效果、指示器。
 * </p>
 */
@RemoteViews.RemoteView
public class WidgetScrollFlipView extends FrameLayout implements OnPageChangeListener {
    public static final String TAG = "WidgetScrollFlipView";
    public Indicator mIndicator;
    public WidgetPagedRecycleView mWidgetPagedRecycleView;
    public LinearLayoutManager mLinearLayoutManager;

    /**
     * 无参布局视图加载方法
     *
     * @param context 上下文
     */
    public WidgetScrollFlipView(Context context) {
        super(context, null, 0);
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout as a child and returns this view itself,
        // so the cast holds and findViewById searches the newly attached content.
        final FrameLayout frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.recycle_view, this);
        mWidgetPagedRecycleView = frameLayout.findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWidgetPagedRecycleView.setOnPageChangeListener(this);
        mWidgetPagedRecycleView.setLayoutManager(mLinearLayoutManager);
        // The indicator is added after the inflated list, and FrameLayout draws later children on
        // top, so the indicator appears above the pages.
        mIndicator = new Indicator(context, null, 0);
        setBackgroundColor(0x9AFFFFFF);
        mWidgetPagedRecycleView.setIndicator(mIndicator);
        addView(mIndicator);
    }

    /**
     * Empty body: a child's request to stop interception is neither stored here nor forwarded to
     * ancestors, so this view and its parents keep intercepting touches as usual.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * 带参布局视图加载方法
     *
     * @param context 上下文
     * @param attrs   资源属性
     */
    public WidgetScrollFlipView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    /**
     * 带参布局视图加载方法
     *
     * @param context 上下文
     * @param attrs   资源属性
     */
    public WidgetScrollFlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 设置切换动画效果
     *
     * @param scrollEffect 传入切换效果值
     */
    public void setScrollEffect(WidgetPagedRecycleView.ScrollEffect scrollEffect) {
        mWidgetPagedRecycleView.setScrollEffect(scrollEffect);
    }

    /**
     * 设置指示器位置
     *
     * @param indicatorPosition 传入指示器位置值
     */
    public void setIndicatorPosition(Indicator.IndicatorPosition indicatorPosition) {
        mIndicator.setIndicatorPosition(indicatorPosition);
    }

    /**
     * 设置指示器类型
     *
     * @param indicatorType {@link Indicator.IndicatorType} 的指示器类型值
     */
    public void setIndicatorType(Indicator.IndicatorType indicatorType) {
        mIndicator.setIndicatorType(indicatorType);
    }

    /**
     * 设置适配器
     *
     * @param adapter     adapter实例
     */
    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        mWidgetPagedRecycleView.setAdapter(adapter);
        // The adapter must be non-null. Its item count is read once, at this call, so the
        // indicator shows one page per item as of now; for example, 4 items give 4 pages.
        final int itemCount = adapter.getItemCount();
        mIndicator.setPageCount(itemCount);
    }

    /**
     * 获取指示器实例
     *
     * @return 指示器实例
     */
    public Indicator getIndicator() {
        return mIndicator;
    }

    @Override
    public void onPageChange(int newPageIndex) {
    }

}
