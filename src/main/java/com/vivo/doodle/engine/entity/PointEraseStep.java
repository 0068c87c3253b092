/*
 * Holds the data of one point-erase step as a list of SplitStroke records, one per stroke the
 * eraser cut. getStepType reports STEP_POINT_ERASE.
 */
package com.vivo.doodle.engine.entity;

import java.util.List;

public class PointEraseStep extends BaseStep{
    /**
     * Null until setSplitStrokeList is called.
     */
    private List<SplitStroke> splitStrokeList;

    public List<SplitStroke> getSplitStrokeList() {
        return splitStrokeList;
    }

    @Override
    public int getStepType() {
        return STEP_POINT_ERASE;
    }

    public void setSplitStrokeList(List<SplitStroke> splitStrokeList) {
        this.splitStrokeList = splitStrokeList;
    }

    @Override
    public String toString() {
        return "PointEraseStep{" +
                "splitStrokeList=" + splitStrokeList +
                '}';
    }
}
