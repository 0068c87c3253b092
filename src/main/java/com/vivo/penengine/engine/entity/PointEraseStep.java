/*
 * Step record reporting STEP_POINT_ERASE, carrying a list of SplitStroke values that is null until
 * set; the setter keeps the caller's list reference.
 */
package com.vivo.penengine.engine.entity;

import java.util.List;

public class PointEraseStep extends BaseStep{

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
