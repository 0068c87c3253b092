/*
 * Holds the tool views of one picker menu and pushes shared state to them. A subclass fills
 * mToolViewList in initMenuTool, wires each view's click to handleToolOperate, and needs
 * registerToolOperateCallback to have been called so its overrides can report actions. Night mode,
 * parameter refreshes and style refreshes go to the views in list order. handleToolOperate records
 * whether the clicked view was already selected before it recomputes selection, so overrides that
 * call it first read mIsRepeatOperate from the state before the click.
 */
package com.vivo.penengine.easypicker.menu;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;

import com.vivo.penengine.easypicker.helper.EasyPickerUtils;
import com.vivo.penengine.easypicker.listener.ToolOperateCallback;
import com.vivo.penengine.easypicker.toolview.BaseToolView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择显示的菜单项
 */
public class BaseMenu {

    protected Context mContext;

    /**
     * Subclasses own and refill this list. The base methods only iterate it, so with an empty list
     * they do nothing. getToolViewList returns this same list, so callers see later clears and
     * reorders.
     */
    protected final List<BaseToolView> mToolViewList = new ArrayList<>();

    protected ToolOperateCallback mToolOperateCallback;

    /**
     * Set by handleToolOperate from the clicked view's selection before selection is recomputed.
     * True means the click landed on a tool that was already selected.
     */
    protected boolean mIsRepeatOperate;

    public BaseMenu(Context context) {
        mContext = context;
    }

    /**
     * 获取当前菜单下的所有功能区域视图
     *
     * @return 功能区域视图集合
     */
    public List<BaseToolView> getToolViewList() {
        return mToolViewList;
    }

    /**
     * 切换日间夜间模式
     * @param isNightMode true-夜间模式 false-日间模式
     */
    public void handleNightModeChange(boolean isNightMode) {
        for (BaseToolView toolView : mToolViewList) {
            toolView.setNightMode(isNightMode);
        }
        // Runs only after every view has received the new night-mode flag.
        updateMenuStyle();
    }

    /**
     * 菜单下的工具操作点击
     *
     * @param operateToolView 操作的工具区域视图
     */
    protected void handleToolOperate(BaseToolView operateToolView) {
        // This must be read before the loop below changes selection; read afterwards, it would
        // reflect the new state instead.
        mIsRepeatOperate = operateToolView.isToolSelected();

        int currentBrushType = EasyPickerUtils.getCurrentBrushType();
        for (BaseToolView toolView : mToolViewList) {
            // 画笔类工具按当前画笔选中，其余工具按本次操作选中
            if (toolView.getToolType() < 8) {
                toolView.setToolSelected(currentBrushType == toolView.getToolType());
            } else {
                toolView.setToolSelected(operateToolView.getToolType() == toolView.getToolType());
            }
        }
    }

    /**
     * 初始化菜单下各工具的显示样式
     */
    public void initMenuStyle() {
        for (BaseToolView toolView : mToolViewList) {
            VReflectionUtils.setNightMode(toolView, 0);
            // The fixed style is applied before the unfixed one; updateMenuStyle later reapplies
            // only the unfixed part.
            toolView.setFixedViewStyle();
            toolView.setUnFixedViewStyle();
        }
    }

    /**
     * 根据各个菜单耦合加载工具显示
     */
    public void initMenuTool() {

    }

    /**
     * 注册消息回调监听器
     *
     * @param toolOperateCallback 消息回调监听器
     */
    public void registerToolOperateCallback(ToolOperateCallback toolOperateCallback) {
        // Only one listener is kept, so a later registration replaces the earlier one. Subclass
        // click handlers call it directly, so it must be registered before clicks arrive.
        mToolOperateCallback = toolOperateCallback;
    }

    /**
     * 释放资源
     */
    public void release() {

    }

    /**
     * 根据修改后的属性参数，更新到装饰视图组件参数的显示
     */
    public void updateMenuParams() {
        for (BaseToolView toolView : mToolViewList) {
            toolView.updateToolParams();
        }
    }

    /**
     * 刷新当前归属工具栏上的工具区域选中样式
     */
    public void updateMenuStyle() {
        for (BaseToolView toolView : mToolViewList) {
            toolView.setUnFixedViewStyle();
        }
    }
}
