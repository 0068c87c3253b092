/*
 * Mutable record of one stylus sample, with public fields that PenParamParse reads and shifts
 * directly. Besides position, pressure, tilt, orientation, time and velocity it carries a list of
 * stamp angles that PenParamParse fills while resampling so later passes over the same point can
 * replay them. Each constructor creates its own angle list.
 */
package com.vivo.videoeffect.pen;

import java.util.ArrayList;
import java.util.List;

public class TouchPoint {
    public int action;
    public List<Integer> mRandomDegrees;
    public float orientation;
    public float pressure;
    public float tilt;
    public long time;
    public int type;
    public float velocity;
    public float x;
    public float y;

    public TouchPoint() {
        this.mRandomDegrees = new ArrayList();
    }

    public TouchPoint(float x, float y) {
        this.mRandomDegrees = new ArrayList();
        this.x = x;
        this.y = y;
    }

    /**
     * Starts the angle list with exactly the one given degree; insertPoint and
     * getPredictPencilParam build their samples with it.
     */
    public TouchPoint(int type, int action, float x, float y, float pressure, float tilt, float orientation, long time, float velocity, int degree) {
        this.mRandomDegrees = new ArrayList();
        this.type = type;
        this.action = action;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.tilt = tilt;
        this.orientation = orientation;
        this.time = time;
        this.velocity = velocity;
        this.mRandomDegrees.clear();
        this.mRandomDegrees.add(Integer.valueOf(degree));
    }

    /**
     * Copies the list's entries rather than keeping the list; velocity is left at 0.
     */
    public TouchPoint(int type, int action, float x, float y, float pressure, float tilt, float orientation, long time, List<Integer> list) {
        this.mRandomDegrees = new ArrayList();
        this.type = type;
        this.action = action;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.tilt = tilt;
        this.orientation = orientation;
        this.time = time;
        this.mRandomDegrees.addAll(list);
    }

    /**
     * Copies every field except velocity, which stays 0, and takes its own copy of the angles.
     */
    public TouchPoint(TouchPoint touchPoint) {
        this.mRandomDegrees = new ArrayList();
        this.type = touchPoint.type;
        this.action = touchPoint.action;
        this.x = touchPoint.x;
        this.y = touchPoint.y;
        this.pressure = touchPoint.pressure;
        this.tilt = touchPoint.tilt;
        this.orientation = touchPoint.orientation;
        this.time = touchPoint.time;
        this.mRandomDegrees.addAll(touchPoint.mRandomDegrees);
    }

    public int getAction() {
        return this.action;
    }

    public float getOrientation() {
        return this.orientation;
    }

    public float getPressure() {
        return this.pressure;
    }

    /**
     * Returns the live list, so callers that add to it change this point's stored angles.
     */
    public List<Integer> getRandomDegree() {
        return this.mRandomDegrees;
    }

    public float getTilt() {
        return this.tilt;
    }

    public long getTime() {
        return this.time;
    }

    public int getType() {
        return this.type;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    /**
     * Keeps the caller's list itself, so angles appended later by PenParamParse land in that list.
     */
    public void setRandomDegree(List<Integer> list) {
        this.mRandomDegrees = list;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
