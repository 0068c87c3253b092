/*
 * Holder for the outcome of a beautify request: an int error code, the resulting strokes and the
 * ids of unsupported strokes. Setters store the given lists as they are and getters return them,
 * so caller and holder share the same list objects. The fields start as 0 and null until set.
 */
package com.vivo.penengine.engine.entity;

import com.vivo.doodle.engine.entity.Stroke;

import java.util.List;

public class BeautifyStrokeResult {

    private int errorCode;
    private List<Stroke> strokeList;
    private List<Long> unSupportedStrokeIdList;

    public int getErrorCode() {
        return errorCode;
    }

    public List<Stroke> getStrokeList() {
        return strokeList;
    }

    public List<Long> getUnSupportedStrokeIdList() {
        return unSupportedStrokeIdList;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setStrokeList(List<Stroke> strokeList) {
        this.strokeList = strokeList;
    }

    public void setUnSupportedStrokeIdList(List<Long> unSupportedStrokeIdList) {
        this.unSupportedStrokeIdList = unSupportedStrokeIdList;
    }

    @Override
    public String toString() {
        return "BeautifyStrokeResult{" +
                "errorCode=" + errorCode +
                ", strokeList=" + strokeList +
                ", unSupportedStrokeIdList=" + unSupportedStrokeIdList +
                '}';
    }
}
