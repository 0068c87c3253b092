/*
 * Plain mutable holder; pressure and action code have setters but no getters.
 */
package com.vivo.trackpredictor.utils;

/** Stand-in for the stroke predictor's point: position, time (ms), pressure and touch action. */
public class HwPoint {

    private float pointX;
    private float pointY;
    private int pointTime;
    private float pressure;
    private int actionCode;

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float x) {
        pointX = x;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float y) {
        pointY = y;
    }

    public int getPointTime() {
        return pointTime;
    }

    public void setPointTime(int time) {
        pointTime = time;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
}
