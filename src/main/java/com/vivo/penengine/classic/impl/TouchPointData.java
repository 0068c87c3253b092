/*
 * Holds one pen sample as a mutable record: position, pressure, tilt, orientation, timestamp and a
 * history flag. The two-argument constructor leaves pressure and time at 0 and the flag false.
 * Neither constructor sets tilt or orientation, so callers set those afterwards, as the algorithm
 * wrapper does. toString prints every field for logging.
 */
package com.vivo.penengine.classic.impl;

/**
 * 笔点数据类。
 * 包含笔点的坐标、压力、倾斜角度、方向、时间以及是否为历史点。
 */
public class TouchPointData {

  //笔的方向。
  private float orientation;
  //笔的压力值。
  private float pressure;

  //笔倾斜的角度。
  private float tilt;
  //该笔点的时间。
  private long time;
  //笔点的x坐标。
  private float x;
  //笔点的y坐标。
  private float y;
  //笔点是否是历史点。
  private boolean isHistory;

  public TouchPointData(float x, float y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Parameter order is x, y, pressure, time, isHistory; tilt and orientation stay 0 until their
   * setters are called.
   */
  public TouchPointData(float x, float y, float pressure, long time, boolean isHistory) {
    this.pressure = pressure;
    this.time = time;
    this.x = x;
    this.y = y;
    this.isHistory = isHistory;
  }

  public float getOrientation() {
    return orientation;
  }

  public float getPressure() {
    return pressure;
  }

  public float getTilt() {
    return tilt;
  }

  public long getTime() {
    return time;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public boolean isHistory() {
    return isHistory;
  }

  public void setHistory(boolean history) {
    isHistory = history;
  }

  public void setOrientation(float orientation) {
    this.orientation = orientation;
  }

  public void setPressure(float pressure) {
    this.pressure = pressure;
  }

  public void setTilt(float tilt) {
    this.tilt = tilt;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }

  @Override
  public String toString() {
    return "TouchPoint{" +
        "orientation=" + orientation +
        ", pressure=" + pressure +
        ", tilt=" + tilt +
        ", time=" + time +
        ", x=" + x +
        ", y=" + y +
        ", isHistory=" + isHistory +
        '}';
  }
}
