/*
 * Holds the ids of moved strokes and the x and y offsets of the move as plain data; nothing here
 * applies the offsets.
 */
package com.vivo.penengine.engine.entity.step;

import java.util.List;

/**
 * 描述：笔画可以移动，该步骤记录了需要移动的笔画列表，以及X轴上移动的距离，Y轴上移动的距离
 *
 */
public class MoveStep extends BaseStep {
    private List<Long> strokeIdList;
    /**
     * Both offsets default to 0, which describes no movement.
     */
    private float offsetX;
    private float offsetY;

    @Override
    public List<Long> getAffectStrokeIdList() {
        // Returns the same list stored by setStrokeIdList, so affected and moved strokes are
        // always identical; it is null until that setter runs.
        return strokeIdList;
    }

    /**
     * 获取X轴上移动的距离
     *
     * @return X轴上移动的距离
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * 获取Y轴上移动的距离
     *
     * @return Y轴上移动的距离
     */
    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public int getStepType() {
        // Fixed to STEP_MOVE, unlike DrawStep and DeleteStep, whose type can be changed.
        return STEP_MOVE;
    }

    /**
     * 获取需要移动的笔画id列表
     *
     * @return 需要移动的笔画id列表
     */
    public List<Long> getStrokeIdList() {
        return strokeIdList;
    }

    /**
     * 设置X轴上移动的距离
     *
     * @param offsetX X轴上移动的距离
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * 设置Y轴上移动的距离
     *
     * @param offsetY Y轴上移动的距离
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * 设置需要移动的笔画id列表
     *
     * @param strokeIdList 需要移动的笔画id列表
     */
    public void setStrokeIdList(List<Long> strokeIdList) {
        this.strokeIdList = strokeIdList;
    }

    @Override
    public String toString() {
        return "MoveStep{"
                + "strokeIdList=" + strokeIdList
                + ", offsetX=" + offsetX
                + ", offsetY=" + offsetY
                + '}';
    }
}
