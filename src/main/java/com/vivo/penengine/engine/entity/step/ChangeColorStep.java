/*
 * Records a colour change: the ids of the changed strokes, a list of their earlier colours, the
 * target colour, and a changeColorId kept apart from the inherited stepId.
 */
package com.vivo.penengine.engine.entity.step;

import java.util.List;

public class ChangeColorStep extends BaseStep {
    private long changeColorId;
    // 变色的笔画列表
    private List<Long> strokeIdList;
    // 变色前的颜色
    private List<Integer> strokeColorList;
    // 目标颜色
    private int targetColor;

    @Override
    public List<Long> getAffectStrokeIdList() {
        // Returns the stored id list itself, not a copy, so changes made through it alter this
        // step.
        return strokeIdList;
    }

    /**
     * 获取步骤 Id
     */
    public long getChangeColorId() {
        return changeColorId;
    }

    @Override
    public int getStepType() {
        return STEP_CHANGE_COLOR;
    }

    /**
     * 获取变色步骤对应的笔画颜色列表
     *
     * @return 变色步骤对应的笔画颜色列表
     */
    public List<Integer> getStrokeColorList() {
        return strokeColorList;
    }

    /**
     * 获取变色步骤对应的笔画id列表
     *
     * @return 变色步骤对应的笔画id列表
     */
    public List<Long> getStrokeIdList() {
        return strokeIdList;
    }

    /**
     * 获取目标颜色
     *
     * @return 目标颜色
     */
    public int getTargetColor() {
        return targetColor;
    }

    public void setChangeColorId(long changeColorId) {
        this.changeColorId = changeColorId;
    }

    /**
     * Nothing here ties this list's length or order to strokeIdList; any pairing by position is
     * left to the code that fills both lists.
     */
    public void setStrokeColorList(List<Integer> strokeColorList) {
        this.strokeColorList = strokeColorList;
    }

    public void setStrokeIdList(List<Long> strokeIdList) {
        this.strokeIdList = strokeIdList;
    }

    public void setTargetColor(int targetColor) {
        this.targetColor = targetColor;
    }

    @Override
    public String toString() {
        return "ChangeColorStep{"
                + "changeColorId=" + changeColorId
                + ", strokeIdList=" + strokeIdList
                + ", strokeColorList=" + strokeColorList
                + ", targetColor=" + targetColor
                + '}';
    }
}
