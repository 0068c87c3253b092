/*
 * Wraps the engine's algorithm manager behind public types and converts touch points in both
 * directions. The constructor creates the inner manager only when the engine check passes and
 * creation does not throw. Otherwise the field stays null, and every public method returns null or
 * false or does nothing. The estimate and shape methods copy the caller's points into internal
 * form, call the engine, then convert the result back into TouchPointData or RecognizeShapeData.
 */
package com.vivo.penengine.classic.impl;

import android.content.Context;
import android.util.Log;

import com.vivo.penengine.classic.entity.ShapeDataInternal;
import com.vivo.penengine.classic.entity.TouchPointInternal;
import com.vivo.penengine.classic.manager.VivoAlgorithmManager;

import java.util.ArrayList;
import java.util.List;

/**
 * VivoAlgorithmManager对外接口封装类。
 */
public class VivoAlgorithmManagerImpl {
  private static final String TAG = "VivoAlgorithmManagerImpl";
  /**
   * Null when the engine is unavailable or construction threw; each public method checks it first.
   */
  private VivoAlgorithmManager algorithmManager;

  /**
   * 构造方法。
   * @param context 上下文引用。
   */
  public VivoAlgorithmManagerImpl(Context context) {
    Log.d(TAG , "invoke init");
    if (!PenEngineManager.isEngineAvailable(context)) {
      Log.e(TAG , "init error: engine is not available");
      return;
    }
    try {
      algorithmManager = new VivoAlgorithmManager(context);
    } catch (Exception e) {
      Log.e(TAG , "init algo manager error", e);
    }
  }

  /**
   * Converts each internal origin point in order, so null entries stay null, then copies type,
   * data and path across unchanged. Needs a non-null shapeData with a non-null point list.
   */
  private RecognizeShapeData convertToRecognizeShapeData(ShapeDataInternal shapeData) {
    List<TouchPointData> originPoints = new ArrayList<>();
    List<TouchPointInternal> originPointInternals = shapeData.getOriginPoints();
    for (int i = 0; i < originPointInternals.size(); i ++) {
      originPoints.add(convertToTouchPointData(originPointInternals.get(i)));
    }
    return new RecognizeShapeData(shapeData.getType(), shapeData.getData(), shapeData.getShapePath(), originPoints);
  }

  /**
   * Null in gives null out, which lets computeEstimatePoint pass on an engine result of no point.
   */
  private TouchPointData convertToTouchPointData(TouchPointInternal touchPointInternal) {
    if (touchPointInternal == null) {
      return null;
    }
    // Tilt and orientation are not constructor parameters, so the two setters below copy them.
    TouchPointData data = new TouchPointData(touchPointInternal.getX(), touchPointInternal.getY(),
        touchPointInternal.getPressure(), touchPointInternal.getTime(), touchPointInternal.isHistory());
    data.setOrientation(touchPointInternal.getOrientation());
    data.setTilt(touchPointInternal.getTilt());
    return data;
  }

  /**
   * Copies all seven fields; a null entry in the caller's list becomes a null internal point.
   */
  private TouchPointInternal convertToTouchPointInternal(TouchPointData touchPointData) {
    if (touchPointData == null) {
      return null;
    }
    TouchPointInternal data = new TouchPointInternal();
    data.setX(touchPointData.getX());
    data.setY(touchPointData.getY());
    data.setPressure(touchPointData.getPressure());
    data.setTilt(touchPointData.getTilt());
    data.setOrientation(touchPointData.getOrientation());
    data.setTime(touchPointData.getTime());
    data.setHistory(touchPointData.isHistory());
    return data;
  }

  /**
   * 计算该笔点在预测时的预估点。
   * @param points 当前要进行预测的历史笔点位置
   * @return 预估的笔点，如果返回为null，代表未计算出预估点
   */
  public TouchPointData computeEstimatePoint(List<TouchPointData> points) {
    if (algorithmManager == null) {
      return null;
    }
    // The caller's list must be non-null, because the for-each loop dereferences it.
    List<TouchPointInternal> touchPointInternals = new ArrayList<>();
    for (TouchPointData point : points) {
      touchPointInternals.add(convertToTouchPointInternal(point));
    }
    Log.d(TAG , "invoke computeEstimatePoint");
    // A null engine result converts to null, meaning no estimate was produced.
    return convertToTouchPointData(algorithmManager.computeEstimatePoint(touchPointInternals));
  }

  /**
   * 计算该笔对应的图形。
   * @param points 当前笔的路径对应的笔点位置
   * @return 返回路径的图形图元，包含图形类型和图元内容
   */
  public RecognizeShapeData computeShapeData(List<TouchPointData> points) {
    if (algorithmManager == null) {
      return null;
    }
    List<TouchPointInternal> touchPointInternals = new ArrayList<>();
    for (TouchPointData point : points) {
      touchPointInternals.add(convertToTouchPointInternal(point));
    }
    Log.d(TAG , "invoke computeShapeData");
    return convertToRecognizeShapeData(algorithmManager.computeShapeData(touchPointInternals));
  }

  /**
   * 判断相关的笔功能是否可用。
   * @return true为相关笔功能可用，false为相关笔功能不可用。
   */
  public  boolean isFeatureEnable() {
    if (algorithmManager == null) {
      return false;
    }
    Log.d(TAG , "invoke isFeatureEnable");
    return algorithmManager.isFeatureEnable();
  }

  /**
   * 释放内部所占用的资源。
   */
  public void release() {
    if (algorithmManager == null) {
      return;
    }
    Log.d(TAG , "invoke release");
    algorithmManager.release();
  }

  /**
   * 动态设置屏幕的刷新率。
   * @param refreshRate 屏幕刷新率。
   */
  public void setRefreshRate(int refreshRate) {
    if (algorithmManager == null) {
      return;
    }
    // Unlike the other forwarding methods, this one writes no log; the rate is passed through
    // unchanged.
    algorithmManager.setRefreshRate(refreshRate);
  }
}
