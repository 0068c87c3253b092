package com.vivo.penengine.engine.listener;

import android.graphics.Path;

/**
 * 套索状态改变，从draw回调给engine
 */
public interface LassoOperationListener {

    /**
     * 套索模式改变回调
     * @param on 是否开关
     */
    void onLassoStateChanged(boolean on);

    /**
     * 通知套索状态变化，如果draw view中已有footer path则更新新路径，创建或取消footer path
     * @param lassoPath footer path 或NULL。NULL：取消；非NULL：更新或创建
     */
    void onLassoPathChange(Path lassoPath);

    /**
     * 套索选中一篇富文本 显示菜单
     */
    void onLassoSelectSingleRichText();

    /**
     * 删除套索内容
     */
    void onDelete(long selectRectId);

    /**
     * 剪切
     * @param id id
     */
    void onCut(long id);

    /**
     * 粘贴
     * @param id id
     */
    void onPaste(int x , int y, long id);

    /**
     * 复制
     */
    void onCopy();

    /**
     * 套索粘贴 显示菜单
     */
    void onShowPasteLassoMenu();

    /**
     * 套索区域移动，移动菜单
     * @param x x
     * @param y y
     */
    void onMoving(float x, float y);

    /**
     * 套索区域移动结束
     */
    void onMoved(long id);

    /**
     * 套索AI生成 显示菜单
     */
    void onAiCreate();
}
