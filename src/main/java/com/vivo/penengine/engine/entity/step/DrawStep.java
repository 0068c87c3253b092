/*
 * Records drawn strokes as Stroke objects and reports their ids as the affected strokes.
 */
package com.vivo.penengine.engine.entity.step;

import com.vivo.doodle.engine.entity.Stroke;

import java.util.List;
import java.util.stream.Collectors;

public class DrawStep extends BaseStep {
    private List<Stroke> strokeList;
    /**
     * Defaults to STEP_DRAW; setStepType can replace it with any int.
     */
    private int stepType = STEP_DRAW;

    @Override
    public List<Long> getAffectStrokeIdList() {
        // Builds a new id list on every call, in strokeList order; strokeList must be set first,
        // as null is not handled.
        return strokeList.stream().map(Stroke::getId).collect(Collectors.toList());
    }

    @Override
    public int getStepType() {
        return stepType;
    }

    public List<Stroke> getStrokeList() {
        return strokeList;
    }

    /**
     * 设置绘笔迹步骤类型
     *
     * @param stepType 绘笔迹步骤类型
     */
    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    public void setStrokeList(List<Stroke> list) {
        strokeList = list;
    }

    @Override
    public String toString() {
        return "DrawStep{"
                + "strokeList=" + strokeList
                + '}';
    }
}
