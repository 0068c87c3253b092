/*
 * Records a point-erase step as a list of SplitStroke objects plus a one-way isCancel flag.
 */
package com.vivo.penengine.engine.entity.step;

import com.vivo.penengine.engine.entity.SplitStroke;

import java.util.ArrayList;
import java.util.List;

public class PointEraseStep extends BaseStep {
    private List<SplitStroke> splitStrokeList;
    /**
     * 是否取消擦除
     */
    private boolean isCancel;

    public PointEraseStep() {
        // Same as the field's default false; the flag starts cleared for every new step.
        isCancel = false;
    }

    @Override
    public List<Long> getAffectStrokeIdList() {
        // Always returns a new empty list, so strokes touched by this step are reachable only
        // through splitStrokeList.
        return new ArrayList<>();
    }

    /**
     * 获取点擦步骤对应的擦除前后的笔画关系对象列表
     *
     * @return 点擦步骤对应的擦除前后的笔画关系对象列表
     */
    public List<SplitStroke> getSplitStrokeList() {
        return splitStrokeList;
    }

    @Override
    public int getStepType() {
        return STEP_POINT_ERASE;
    }

    /**
     * 获取撤销标志位
     */
    public boolean isCancel() {
        return isCancel;
    }

    /**
     * 将撤销标志位设置为true
     */
    public void setIsCancel() {
        // No method clears the flag again once it is set.
        isCancel = true;
    }

    /**
     * 设置点擦步骤对应的擦除前后的笔画关系对象列表
     *
     * @param list 擦除前后的笔画保存对象
     */
    public void setSplitStrokeList(List<SplitStroke> list) {
        splitStrokeList = list;
    }

    @Override
    public String toString() {
        return "PointEraseStep{"
                + "splitStrokeList=" + splitStrokeList
                + '}';
    }
}
