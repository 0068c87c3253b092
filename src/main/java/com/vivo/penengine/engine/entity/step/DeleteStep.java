package com.vivo.penengine.engine.entity.step;

import java.util.List;

/**
 * Type starts as STEP_DELETE, but setStepType can replace it, so getStepType does not always
 * return STEP_DELETE.
 */
public class DeleteStep extends BaseStep {
    private List<Long> strokeIdList;
    private int stepType = STEP_DELETE;
    /**
     * One-way flag: only setIsCancel changes it, and only to true.
     */
    private boolean isCancel = false;
    private boolean isClearCanvas;

    // 文档是否有底图
    private boolean hasBaseLayer;

    @Override
    public List<Long> getAffectStrokeIdList() {
        // Returns the stored list itself, null until setStrokeIdList runs.
        return strokeIdList;
    }

    @Override
    public int getStepType() {
        return stepType;
    }

    /**
     * 获取删除步骤对应的笔画 id 列表
     *
     * @return 删除步骤对应笔画 id 列表
     */
    public List<Long> getStrokeIdList() {
        return strokeIdList;
    }

    /**
     * 判断当前步骤是否已标记为取消
     *
     * @return 当前步骤是否已标记为取消
     */
    public boolean isCancel() {
        return isCancel;
    }

    /**
     * 判断当前的删除是否是清空画布
     *
     * @return true 是清空画布
     */
    public boolean isClearCanvas() {
        return isClearCanvas;
    }

    /**
     * 判断当前文档是否有底图
     * @return true 是有底图
     */
    public boolean isHasBaseLayer() {
        return hasBaseLayer;
    }

    /**
     * 设置是否是清空画布
     *
     * @param clearCanvas 是否是清空画布, true 则清空
     */
    public void setClearCanvas(boolean clearCanvas) {
        isClearCanvas = clearCanvas;
    }

    /**
     * 设置当前文档中是否有底图
     * @param hasBaseLayer true 文档有底图
     */
    public void setHasBaseLayer(boolean hasBaseLayer) {
        this.hasBaseLayer = hasBaseLayer;
    }

    /**
     * 将当前步骤标记为取消步骤
     */
    public void setIsCancel() {
        isCancel = true;
    }

    /**
     * 修改当前步骤对应的步骤类型
     *
     * @param stepType 新的 stepType
     */
    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    /**
     * 设置删除步骤对应的笔画列表
     *
     * @param list 需要删除的笔画列表
     */
    public void setStrokeIdList(List<Long> list) {
        strokeIdList = list;
    }

    @Override
    public String toString() {
        // Leaves out stepType and isCancel, so two steps with different types can print the same.
        return "DeleteStep{"
                + "strokeIdList=" + strokeIdList
                + ", isClearCanvas=" + isClearCanvas
                + ", hasBaseLayer=" + hasBaseLayer
                + '}';
    }
}
