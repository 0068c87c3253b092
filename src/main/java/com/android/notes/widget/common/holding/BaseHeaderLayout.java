package com.android.notes.widget.common.holding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * 基类 HeaderLayout
 * Header <- HoldingLayout <- ListView
 */
public abstract class BaseHeaderLayout extends FrameLayout {

    /**
     * HoldingLayout drives these states: SCROLL while a drag moves the header, RESET when it is
     * hidden, and HOLD when it rests exactly at the image bottom.
     */
    enum State {
        //scroll to up -> mountain; hill; sun;
        SCROLL,
        //Whole screen, search hide
        RESET,
        //Search view bottom
        HOLD
    }

    public BaseHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取临界位置
     */
    public abstract int getImageViewBottom();


    /**
     * 获取状态
     */
    public abstract State getState();

    /**
     * 设置状态
     */
    public abstract void setState(State state);

    /**
     * 更新Holding
     */
    public abstract void updateHoldingOffset(int y, int range, boolean up);

    /**
     * 获取Header中控件
     *
     * @return subView map
     */
    public abstract Map<String, Object> getSubViews();

    /**
     * 添加标题栏
     */
    public abstract void addHeaderView(View view);

    /**
     * 添加回调
     */
    public abstract void setHoldingLayout(HoldingLayout layout);

    /**
     * 图片和标题缩放
     * @param enabled true if need zoom effect
     */
    public abstract void setZoomEffect(boolean enabled);
}
