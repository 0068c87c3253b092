/*
 * Holds the shape-recognition result for one stroke: an integer type code, raw data bytes, a
 * drawable Path and the touch points the stroke was made from. The CURVE_TYPE constants name the
 * codes from 0 (unknown) up to 22. They are declared short while the field is int, so comparisons
 * widen them. The algorithm wrapper builds instances from the engine's internal shape data, and
 * all four fields stay mutable through the setters.
 */
package com.vivo.penengine.classic.impl;

import android.graphics.Path;

import java.util.List;

public class RecognizeShapeData {

  public static final short CURVE_TYPE_UNKNOWN = 0;     // 未知类型
  public static final short CURVE_TYPE_LINE = 1;        // 直线
  public static final short CURVE_TYPE_CIRCLE = 2;      // 圆或椭圆
  public static final short CURVE_TYPE_POLYLINE = 3;    // 折线（一笔折线）
  public static final short CURVE_TYPE_POLYGON = 4;     // 通用多边形
  public static final short CURVE_TYPE_CURVE = 5;       // 曲线
  public static final short CURVE_TYPE_RECTANGLE = 6;   // 矩形
  public static final short CURVE_TYPE_PARALLELOGRAM = 7;   // 平行四边形
  public static final short CURVE_TYPE_TRAPEZOID = 8;   // 梯形
  public static final short CURVE_TYPE_DIAMOND = 9;     // 菱形
  public static final short CURVE_TYPE_ISOSCELES_TRIANGLE = 10;  // 等腰三角形
  public static final short CURVE_TYPE_EQUILATERAL_TRIANGLE = 11;  // 等边三角形
  public static final short CURVE_TYPE_PENTAGRAM = 12;  // 五角星
  public static final short CURVE_TYPE_PENTAGON = 13;   // 五边形
  public static final short CURVE_TYPE_PARABOLA = 14;   // 抛物线
  public static final short CURVE_TYPE_LINE_START_ARROW = 15;   // 直线（起点箭头）
  public static final short CURVE_TYPE_LINE_END_ARROW = 16;     // 直线（终点箭头）
  public static final short CURVE_TYPE_LINE_STARTEND_ARROW = 17;        // 直线（双向箭头）
  public static final short CURVE_TYPE_PARABOLA_START_ARROW = 18;  // 抛物线（起点箭头）
  public static final short CURVE_TYPE_PARABOLA_END_ARROW = 19;    // 抛物线（终点箭头）
  public static final short CURVE_TYPE_PARABOLA_STARTEND_ARROW = 20;    // 抛物线（双向箭头）
  public static final short CURVE_TYPE_HEART = 21;      // 爱心
  public static final short CURVE_TYPE_CLOUD = 22;      // 云形
  /**
   * Stored as int and not checked against the CURVE_TYPE constants, so any code passes through
   * unchanged.
   */
  private int type;
  /**
   * The constructor and setter store the array reference itself, so later writes to that array
   * show through getData.
   */
  private byte[] data;
  private Path path;
  /**
   * The algorithm wrapper fills this with converted points in the engine's order, in a new list
   * for each result.
   */
  private List<TouchPointData> originPoints;

  public RecognizeShapeData(int type, byte[] data, Path path,
      List<TouchPointData> originPoints) {
    this.type = type;
    this.data = data;
    this.path = path;
    this.originPoints = originPoints;
  }

  public byte[] getData() {
    return data;
  }

  public List<TouchPointData> getOriginPoints() {
    return originPoints;
  }

  public Path getPath() {
    return path;
  }

  public int getType() {
    return type;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setOriginPoints(List<TouchPointData> originPoints) {
    this.originPoints = originPoints;
  }

  public void setPath(Path path) {
    this.path = path;
  }

  public void setType(int type) {
    this.type = type;
  }

}
