/*
 * Stores the ids of rotated strokes with the rotation angle and the centre's x and y coordinates;
 * it only holds the values and applies no rotation itself.
 */
package com.vivo.penengine.engine.entity.step;

import java.util.List;

/**
 * 描述：笔画可以旋转，该步骤记录了需要旋转的笔画列表，以及旋转的角度，旋转的中心点的X坐标和Y坐标
 *
 */
public class RotateStep extends BaseStep {
    private List<Long> strokeIdList;
    /**
     * The angle is kept exactly as set; no unit or range is enforced, and it defaults to 0.
     */
    private float rotateAngle;
    /**
     * Centre coordinates default to 0 and are stored independently of the strokes; nothing checks
     * that the centre lies near them.
     */
    private float centerPointX;
    private float centerPointY;

    @Override
    public List<Long> getAffectStrokeIdList() {
        // Returns the stored list itself, not a copy, and null until setStrokeIdList is called.
        return strokeIdList;
    }

    /**
     * 获取旋转中心点的X坐标
     *
     * @return 旋转中心点的X坐标
     */
    public float getCenterPointX() {
        return centerPointX;
    }

    /**
     * 获取旋转中心点的Y坐标
     *
     * @return 旋转中心点的Y坐标
     */
    public float getCenterPointY() {
        return centerPointY;
    }

    /**
     * 获取旋转角度
     *
     * @return 旋转角度
     */
    public float getRotateAngle() {
        return rotateAngle;
    }

    @Override
    public int getStepType() {
        return STEP_ROTATE;
    }

    /**
     * 获取需要旋转的笔画id列表
     *
     * @return 需要旋转的笔画id列表
     */
    public List<Long> getStrokeIdList() {
        return strokeIdList;
    }

    /**
     * 设置旋转中心点的X坐标
     *
     * @param centerPointX 旋转中心点的X坐标
     */
    public void setCenterPointX(float centerPointX) {
        this.centerPointX = centerPointX;
    }

    /**
     * 设置旋转中心点的Y坐标
     *
     * @param centerPointY 旋转中心点的Y坐标
     */
    public void setCenterPointY(float centerPointY) {
        this.centerPointY = centerPointY;
    }

    /**
     * 设置旋转角度
     *
     * @param rotateAngle 旋转角度
     */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /**
     * 设置选中笔画列表
     *
     * @param strokeIdList 需要旋转的笔画列表
     */
    public void setStrokeIdList(List<Long> strokeIdList) {
        // Stores the caller's list reference, so later edits to that list change this step.
        this.strokeIdList = strokeIdList;
    }

    @Override
    public String toString() {
        return "RotateStep{"
                + "strokeIdList=" + strokeIdList
                + ", rotateAngle=" + rotateAngle
                + ", centerPointX=" + centerPointX
                + ", centerPointY=" + centerPointY
                + '}';
    }
}
