/*
 * A LinearLayoutManager base that asks subclasses for a base amount of extra layout space and
 * multiplies it by an overridable scale, so items beyond the viewport are laid out ahead of time.
 * It also lets callers switch vertical scrolling off at runtime and gives children full-size
 * default layout params.
 */
package com.android.notes.handwritten.ui.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class HandwrittenLayoutManager extends LinearLayoutManager {

    /**
     * Starts true so the list scrolls until a caller disables it; canScrollVertically returns it
     * directly.
     */
    private boolean verticalScrollEnabled = true;

    public HandwrittenLayoutManager(Context context) {
        this(context, null);
    }

    public HandwrittenLayoutManager(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HandwrittenLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HandwrittenLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 子类可重写该方法来改变附加缓存区域的倍率。
     * @return    扩展区域的倍率。
     */
    protected int getExtraSpaceScale(){
        // The default scale of 1 leaves the subclass base unchanged.
        return 1;
    }

    /**
     * 抽象方法，让子类定义附加缓存区域的基准值。
     * @return  基准值。
     */
    protected abstract int getExtraSpaceBase();

    public void setVerticalScrollEnabled(boolean enabled) {
        verticalScrollEnabled = enabled;
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // The same product is used at both ends: with a base of 800 and a scale of 2, 1600 pixels
        // are laid out before the viewport and 1600 after it.
        int extraSpaceScale = getExtraSpaceScale();
        extraLayoutSpace[0] = getExtraSpaceBase() * extraSpaceScale;
        extraLayoutSpace[1] = extraLayoutSpace[0];
    }

    /**
     * 检查是否可以水平滚动。
     *
     * @return 父类 {@code canScrollHorizontally()} 的结果。
     */
    @Override
    public boolean canScrollHorizontally() {
        return super.canScrollHorizontally();
    }

    /**
     * 检查是否可以垂直滚动。
     *
     * @return 是否允许垂直滚动。
     */
    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled;
    }

    /**
     * 生成 RecyclerView.LayoutParams 对象，用于 RecyclerView 的子项。
     *
     * @return 返回一个宽度和高度都为 MATCH_PARENT 的 RecyclerView.LayoutParams。
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

}
