package com.vivo.penrender.pen;

/**
 * Input sample of the pen renderer, with its neighbours on the stroke.
 */
public class TouchPoint {
    public int type;
    public int action;
    public float x;
    public float y;
    public float pressure;
    public float tilt;
    public float orientation;
    public float velocity;
    public long time;
    public int degree;
    public TouchPoint lastPoint;
    public TouchPoint nextPoint;

    public void setAction(int action) {
        this.action = action;
    }
}
