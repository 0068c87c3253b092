/*
 * Mutable holder for one handwriting sample: x and y, a time value stored as a float and an int
 * action code; every field starts at zero until its setter is called.
 */
package com.vivo.gesture.bean;

/**
 * A handwriting point for the gesture engine: position, time and touch action.
 */
public class HwPoint {
    private float pointX;
    private float pointY;
    private float pointTime;
    private int actionCode;

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public float getPointTime() {
        return pointTime;
    }

    public void setPointTime(float pointTime) {
        this.pointTime = pointTime;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
}
