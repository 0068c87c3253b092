/*
 * Contract shared by both algorithm modules: stroke point prediction from a point list or a
 * MotionEvent, shape recognition reported through a listener, readiness checks, and service bind
 * and unbind hooks used with the connected callback. create and destroy come from IBaseModule.
 */
package com.vivo.penengine.engine.algorithm;

import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.engine.IBaseModule;

import java.util.List;

public interface IAlgorithmModule extends IBaseModule {

    Point computeEstimatePoint(List<Point> points, float predictTime);

    Point computeEstimatePoint(MotionEvent event, float predictTime, boolean havePressure);

    void bindShapeServiceIfNeed();

    void doShapeRecognize(List<Point> points);

    boolean isComputeShapeEnable();

    boolean isEstimateEnable();

    void setOnShapeServiceConnectedCallback(OnShapeServiceConnectedCallback callback);

    void setShapeRecognizeListener(ShapeRecognizeListener listener);

    void unbindShapeServiceIfNeed();
}
