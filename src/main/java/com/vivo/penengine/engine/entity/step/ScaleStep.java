/*
 * Stores the ids of scaled strokes with a scale factor and the x and y coordinates of the scaling
 * centre, as plain data with nothing applied here.
 */
package com.vivo.penengine.engine.entity.step;

import java.util.List;

/**
 * 描述：笔画可以缩放，该步骤记录了需要缩放的笔画列表，以及缩放比例，缩放中心点的X坐标和Y坐标
 *
 */
public class ScaleStep extends BaseStep {
    private List<Long> strokeIdList;
    /**
     * Defaults to 0 until setScaleFactor runs; no range is enforced, so zero or negative factors
     * are kept as given.
     */
    private float scaleFactor;
    /**
     * Centre coordinates default to 0 and are stored without checks against the strokes'
     * positions.
     */
    private float centerPointX;
    private float centerPointY;

    @Override
    public List<Long> getAffectStrokeIdList() {
        // Returns the stored list itself rather than a copy; it is null until setStrokeIdList has
        // been called.
        return strokeIdList;
    }

    /**
     * 获取缩放中心点的X坐标
     *
     * @return 缩放中心点的X坐标
     */
    public float getCenterPointX() {
        return centerPointX;
    }

    /**
     * 获取缩放中心点的Y坐标
     *
     * @return 缩放中心点的Y坐标
     */
    public float getCenterPointY() {
        return centerPointY;
    }

    /**
     * 获取缩放比
     *
     * @return 缩放比
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public int getStepType() {
        return STEP_SCALE;
    }

    /**
     * 获取需要缩放的笔画id列表
     *
     * @return 需要缩放的笔画id列表
     */
    public List<Long> getStrokeIdList() {
        return strokeIdList;
    }

    /**
     * 设置缩放中心点的X坐标
     *
     * @param centerPointX 缩放中心点的X坐标
     */
    public void setCenterPointX(float centerPointX) {
        this.centerPointX = centerPointX;
    }

    /**
     * 设置缩放中心点的Y坐标
     *
     * @param centerPointY 缩放中心点的Y坐标
     */
    public void setCenterPointY(float centerPointY) {
        this.centerPointY = centerPointY;
    }

    /**
     * 设置缩放比
     *
     * @param scaleFactor 缩放比
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * 设置选中笔画列表
     *
     * @param strokeIdList 需要缩放的笔画列表
     */
    public void setStrokeIdList(List<Long> strokeIdList) {
        // Keeps the caller's list reference, so edits to that list afterwards also change this
        // step.
        this.strokeIdList = strokeIdList;
    }

    @Override
    public String toString() {
        return "ScaleStep{"
                + "strokeIdList=" + strokeIdList
                + ", scaleFactor=" + scaleFactor
                + ", centerPointX=" + centerPointX
                + ", centerPointY=" + centerPointY
                + '}';
    }
}
