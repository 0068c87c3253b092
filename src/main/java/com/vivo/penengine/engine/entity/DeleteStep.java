/*
 * Step record reporting STEP_DELETE, holding a list of stroke ids and two flags, all set and read
 * through plain accessors without checks.
 */
package com.vivo.penengine.engine.entity;

import java.util.List;

public class DeleteStep  extends BaseStep{

    /**
     * Null until setStrokeIdList is called; the setter stores the caller's list reference, so
     * later changes to that list show up here and in toString.
     */
    private List<Long> strokeIdList;

    private boolean isClearCanvas;

    private boolean hasBaseLayer;

    @Override
    public int getStepType() {
        return STEP_DELETE;
    }

    public List<Long> getStrokeIdList() {
        return strokeIdList;
    }

    public boolean isClearCanvas() {
        return isClearCanvas;
    }

    public boolean isHasBaseLayer() {
        return hasBaseLayer;
    }

    public void setClearCanvas(boolean clearCanvas) {
        isClearCanvas = clearCanvas;
    }

    public void setHasBaseLayer(boolean hasBaseLayer) {
        this.hasBaseLayer = hasBaseLayer;
    }

    public void setStrokeIdList(List<Long> strokeIdList) {
        this.strokeIdList = strokeIdList;
    }

    @Override
    public String toString() {
        return "DeleteStep{" +
                "strokeIdList=" + strokeIdList +
                ", isClearCanvas=" + isClearCanvas + ", hasBaseLayer=" + hasBaseLayer +
                '}';
    }


}
