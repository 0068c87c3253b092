/*
 * Holder for a list of EraserPoint values. The no-argument constructor starts with an empty
 * ArrayList, while the other constructor and the setter keep the given list itself, null included,
 * so the getter can then return null.
 */
package com.vivo.penengine.engine.entity;

import java.util.ArrayList;
import java.util.List;

public class EraserStroke {

    private List<EraserPoint> eraserPointList = new ArrayList<>();

    public EraserStroke() {
    }

    public EraserStroke(List<EraserPoint> eraserPointList) {
        this.eraserPointList = eraserPointList;
    }

    public List<EraserPoint> getEraserPointList() {
        return eraserPointList;
    }

    public void setEraserPointList(List<EraserPoint> eraserPointList) {
        this.eraserPointList = eraserPointList;
    }

    @Override
    public String toString() {
        return "EraserStroke{" +
                "eraserPointList=" + eraserPointList +
                '}';
    }
}
