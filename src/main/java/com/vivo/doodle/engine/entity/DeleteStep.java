/*
 * Holds the data of one delete step: the ids of the removed strokes and two flags. All three are
 * filled through setters after construction. getStepType reports STEP_DELETE so callers can tell
 * this step from the other BaseStep kinds.
 */
package com.vivo.doodle.engine.entity;

import java.util.List;

/**
 * For stroke deletion
 */
public class DeleteStep extends BaseStep{
    private List<Long> strokeIdList;
    /**
     * Defaults to false until setClearCanvas is called; toString prints it next to the id list.
     */
    private boolean isClearCanvas;
    private boolean hasBaseLayer;

    /**
     * get ids of the deleted strokes
     */
    public List<Long> getStrokeIdList() {
        // Returns the stored list reference itself, so it is null until setStrokeIdList runs.
        return strokeIdList;
    }

    /**
     * is deleting strokes for clearing canvas
     */
    public boolean isClearCanvas() {
        return isClearCanvas;
    }

    public boolean isHasBaseLayer() {
        return hasBaseLayer;
    }

    @Override
    public int getStepType() {
        return STEP_DELETE;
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
                ", isClearCanvas=" + isClearCanvas +
                ", hasBaseLayer=" + hasBaseLayer +
                '}';
    }
}
