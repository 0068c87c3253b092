/*
 * Holds the ordered eraser points of one quick-erase stroke in a single replaceable list, and
 * prints them in toString.
 */
package com.vivo.doodle.engine.entity;

import com.vivo.penengine.engine.entity.EraserPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * stroke class for quick erase, is a list of points
 */
public class EraserStroke{
    /**
     * Starts as an empty ArrayList so the no-argument constructor gives a usable stroke; the other
     * constructor and the setter replace it with the caller's list, which may be null.
     */
    private List<EraserPoint> eraserPointList = new ArrayList<>();

    public EraserStroke(){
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
