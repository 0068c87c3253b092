/*
 * Holds the data of one drag step: the ids of the moved strokes and the x and y shift applied to
 * them. Values are set through setters; getStepType reports STEP_MOVE.
 */
package com.vivo.doodle.engine.entity;

import java.util.List;

/**
 * For stroke drag
 */
public class MoveStep extends BaseStep{
    private List<Long> strokeIdList;
    /**
     * Both offsets default to 0, so a step whose offset setters were never called describes no
     * shift.
     */
    private float offsetX;
    private float offsetY;

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public int getStepType() {
        return STEP_MOVE;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Null until setStrokeIdList is called; the stored reference is returned as is.
     */
    public List<Long> getStrokeIdList() {
        return strokeIdList;
    }

    public void setStrokeIdList(List<Long> strokeIdList) {
        this.strokeIdList = strokeIdList;
    }

    @Override
    public String toString() {
        return "MoveStep{" +
                "strokeIdList=" + strokeIdList +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                '}';
    }
}
