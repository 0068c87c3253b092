/*
 * Connects callers to a pen-engine algorithm manager that is loaded by class name and driven
 * entirely through reflection. The constructor creates the manager once, after an engine
 * availability check. Each public method then checks that instance, looks up the matching method
 * by name and parameter types, invokes it and converts the result. Point lists cross the boundary
 * by copying each TouchPointData into a TouchPointInternal, and results come back as
 * TouchPointData or RecognizeShapeData. Reflective failures are logged and become null, false or a
 * silent return.
 */
package com.vivo.penengine.impl;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.vivo.penengine.entity.ShapeDataInternal;
import com.vivo.penengine.entity.TouchPointInternal;
import com.vivo.penengine.classic.impl.RecognizeShapeData;
import com.vivo.penengine.classic.impl.TouchPointData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import util.Logger;

/**
 * 笔引擎算法管理类，通过反射调用系统的算法管理器
 */
public class VivoAlgorithmManagerImpl {

    private static final String TAG = "VivoAlgorithmManagerImpl";

    /**
     * Instance of the reflectively loaded manager, or null when the engine check failed or
     * construction threw; every public method tests it first and falls back to null, false or no
     * action.
     */
    private Object algorithmManager;

    public VivoAlgorithmManagerImpl(Context context) {
        Logger.d(TAG, "invoke init");
        // Returning here leaves algorithmManager null, so every later call becomes a logged no-op
        // instead of trying reflection on an unavailable engine.
        if (!PenEngineManager.isEngineAvailable(context)) {
            Logger.e(TAG, "init error: engine is not available");
            return;
        }
        try {
            // Loading by name means a missing class shows up as a ClassNotFoundException that the
            // catch below logs.
            Class<?> manager = Class.forName("com.vivo.penengine.manager.VivoAlgorithmManager");
            // getConstructor only finds a public constructor taking exactly one Context; a
            // NoSuchMethodException or a constructor failure also lands in the catch and leaves
            // algorithmManager null.
            Constructor<?> constructor = manager.getConstructor(Context.class);
            algorithmManager = constructor.newInstance(context);
        } catch (Exception e) {
            Logger.e(TAG, "init algo manager error", e);
        }
    }

    /**
     * Rebuilds an engine shape result as RecognizeShapeData, keeping type, data and shape path and
     * converting the origin points; a null input, such as a null engine result, yields null.
     */
    private RecognizeShapeData convertToRecognizeShapeData(ShapeDataInternal shapeDataInternal) {
        if (shapeDataInternal == null) {
            return null;
        }
        List<TouchPointData> originPoints = new ArrayList<>();
        List<TouchPointInternal> list = shapeDataInternal.getOriginPoints();
        // Index order is kept, so the i-th origin point becomes the i-th TouchPointData, and a
        // null entry stays a null entry.
        for (int i = 0; i < list.size(); i++) {
            originPoints.add(convertToTouchPointData(list.get(i)));
        }
        return new RecognizeShapeData(shapeDataInternal.getType(), shapeDataInternal.getData(),
                shapeDataInternal.getShapePath(), originPoints);
    }

    /**
     * Copies x, y, pressure, time and the history flag through the constructor, then orientation
     * and tilt through setters; this is the inverse of convertToTouchPointInternal.
     */
    private TouchPointData convertToTouchPointData(TouchPointInternal touchPointInternal) {
        if (touchPointInternal == null) {
            return null;
        }
        TouchPointData touchPointData = new TouchPointData(touchPointInternal.getX(), touchPointInternal.getY(),
                touchPointInternal.getPressure(), touchPointInternal.getTime(), touchPointInternal.isHistory());
        touchPointData.setOrientation(touchPointInternal.getOrientation());
        touchPointData.setTilt(touchPointInternal.getTilt());
        return touchPointData;
    }

    /**
     * Copies all seven point attributes field by field into the engine point type; null maps to
     * null, so list positions stay aligned with the input.
     */
    private TouchPointInternal convertToTouchPointInternal(TouchPointData touchPointData) {
        if (touchPointData == null) {
            return null;
        }
        TouchPointInternal touchPointInternal = new TouchPointInternal();
        touchPointInternal.setX(touchPointData.getX());
        touchPointInternal.setY(touchPointData.getY());
        touchPointInternal.setPressure(touchPointData.getPressure());
        touchPointInternal.setTilt(touchPointData.getTilt());
        touchPointInternal.setOrientation(touchPointData.getOrientation());
        touchPointInternal.setTime(touchPointData.getTime());
        touchPointInternal.setHistory(touchPointData.isHistory());
        return touchPointInternal;
    }

    /**
     * 输入一组当前的点数据，返回预测点数据
     *
     * @param motionData 当前的点数据
     * @return 预测点数据，失败时返回null
     */
    public TouchPointData computeEstimatePoint(List<TouchPointData> motionData) {
        // Returns early when construction failed, before any class probing or point conversion is
        // done.
        if (algorithmManager == null) {
            Logger.e(TAG, "failed to invoke computeEstimatePoint: manager is null");
            return null;
        }
        boolean canLoadClass = true;
        try {
            // Probes that the engine point class can load before TouchPointInternal objects are
            // built below; if it cannot, the method returns null instead.
            Class.forName("com.vivo.penengine.entity.TouchPointInternal");
        } catch (Exception e) {
            Logger.e(TAG, "computeEstimatePoint error: class not exists", e);
            canLoadClass = false;
        }
        if (!canLoadClass) {
            return null;
        }
        List<TouchPointInternal> touchPointInternals = new ArrayList<>();
        // Each input point gets one converted entry in the same order, so a list of three points
        // sends three engine points.
        for (TouchPointData touchPointData : motionData) {
            touchPointInternals.add(convertToTouchPointInternal(touchPointData));
        }
        Logger.d(TAG, "invoke computeEstimatePoint");
        try {
            // The method is resolved on the runtime class with a raw List parameter; a failed
            // lookup, an invocation error or a result of another type all reach the catch and
            // yield null.
            Method method = algorithmManager.getClass().getMethod("computeEstimatePoint", List.class);
            // A null engine result passes through convertToTouchPointData and comes back as null.
            return convertToTouchPointData((TouchPointInternal) method.invoke(algorithmManager,
                    touchPointInternals));
        } catch (Exception e) {
            Logger.e(TAG, "computeEstimatePoint error", e);
        }
        return null;
    }

    /**
     * 输入一组点数据，返回形状识别结果
     *
     * @param touchDatas 点数据
     * @return 形状识别结果，失败时返回null
     */
    public RecognizeShapeData computeShapeData(List<TouchPointData> touchDatas) {
        if (algorithmManager == null) {
            Logger.e(TAG, "failed to invoke computeShapeData: manager is null");
            return null;
        }
        boolean canLoadClass = true;
        try {
            // Both engine entity classes must load, because the input is converted to
            // TouchPointInternal and the result is cast to ShapeDataInternal.
            Class.forName("com.vivo.penengine.entity.TouchPointInternal");
            Class.forName("com.vivo.penengine.entity.ShapeDataInternal");
        } catch (Exception e) {
            Logger.e(TAG, "computeShapeData error: class not exists", e);
            canLoadClass = false;
        }
        if (!canLoadClass) {
            return null;
        }
        List<TouchPointInternal> touchPointInternals = new ArrayList<>();
        for (TouchPointData touchPointData : touchDatas) {
            touchPointInternals.add(convertToTouchPointInternal(touchPointData));
        }
        Logger.d(TAG, "invoke computeShapeData");
        try {
            // Same pattern as computeEstimatePoint: a List of engine points goes in, and a
            // ShapeDataInternal comes out and is rebuilt by convertToRecognizeShapeData.
            Method method = algorithmManager.getClass().getMethod("computeShapeData", List.class);
            return convertToRecognizeShapeData((ShapeDataInternal) method.invoke(
                    algorithmManager, touchPointInternals));
        } catch (Exception e) {
            Logger.e(TAG, "computeShapeData error", e);
        }
        return null;
    }

    /**
     * 形状识别功能是否可用，失败时返回false
     */
    public boolean isComputeShapeEnable() {
        if (algorithmManager == null) {
            Logger.e(TAG, "failed to invoke isComputeShapeEnable: manager is null");
            return false;
        }
        Logger.d(TAG, "invoke isComputeShapeEnable");
        try {
            Method method = algorithmManager.getClass().getMethod("isComputeShapeEnable");
            // The cast unboxes the Object result, so a null or non-Boolean return throws inside
            // the try and the method reports false.
            return (boolean) method.invoke(algorithmManager);
        } catch (Exception e) {
            Logger.e(TAG, "isComputeShapeEnable error", e);
        }
        return false;
    }

    /**
     * 预测点功能是否可用，失败时返回false
     */
    public boolean isEstimateEnable() {
        if (algorithmManager == null) {
            Logger.e(TAG, "failed to invoke isEstimateEnable: manager is null");
            return false;
        }
        Logger.d(TAG, "invoke isEstimateEnable");
        try {
            Method method = algorithmManager.getClass().getMethod("isEstimateEnable");
            // As in isComputeShapeEnable, any reflective failure or non-Boolean result reports
            // false, so an error looks the same to callers as the feature being off.
            return (boolean) method.invoke(algorithmManager);
        } catch (Exception e) {
            Logger.e(TAG, "isEstimateEnable error", e);
        }
        return false;
    }

    /**
     * 算法服务功能是否启动，已废弃
     */
    @Deprecated
    public boolean isFeatureEnable() {
        if (algorithmManager == null) {
            Logger.e(TAG, "failed to invoke isFeatureEnable: manger is null");
            return false;
        }
        Logger.d(TAG, "invoke isFeatureEnable");
        try {
            // Resolved the same way as the other capability queries; false covers both a disabled
            // feature and any failure.
            Method method = algorithmManager.getClass().getMethod("isFeatureEnable");
            return (boolean) method.invoke(algorithmManager);
        } catch (Exception e) {
            Logger.e(TAG, "isFeatureEnable error", e);
        }
        return false;
    }

    /**
     * 释放（去初始化）
     */
    public void release() {
        if (algorithmManager == null) {
            Logger.e(TAG, "failed to invoke release: manager is null");
            return;
        }
        Logger.d(TAG, "invoke release");
        try {
            // release takes no arguments and its return value is ignored; algorithmManager is not
            // cleared, so later calls still reach the same instance.
            Method method = algorithmManager.getClass().getMethod("release");
            method.invoke(algorithmManager);
        } catch (Exception e) {
            Logger.e(TAG, "release error", e);
        }
    }

    /**
     * 设置刷新率，已废弃
     *
     * @param refreshRate 刷新率
     */
    @Deprecated
    public void setRefreshRate(int refreshRate) {
        if (algorithmManager == null) {
            Logger.e(TAG, "failed to invoke setRefreshRate: manager is null");
            return;
        }
        Logger.d(TAG, "invoke setRefreshRate");
        try {
            // The lookup uses int.class, so it matches only a method declared with a primitive int
            // parameter; invoke boxes the argument and unboxes it for the call.
            Method method = algorithmManager.getClass().getMethod("setRefreshRate", int.class);
            method.invoke(algorithmManager, refreshRate);
        } catch (Exception e) {
            Logger.e(TAG, "setRefreshRate error", e);
        }
    }

    /**
     * 根据MotionEvent计算预测点坐标
     *
     * @param motionEvent 当前的触摸事件
     * @return 预测点坐标，失败时返回null
     */
    public PointF computeEstimatePoint(MotionEvent motionEvent) {
        if (algorithmManager == null) {
            Logger.e(TAG, "failed to invoke computeEstimatePoint: manager is null");
            return null;
        }
        Logger.d(TAG, "invoke computeEstimatePoint");
        try {
            // Unlike the list overload, the MotionEvent goes to the engine unchanged, and the
            // PointF result is cast directly with no class probing or conversion.
            Method method = algorithmManager.getClass().getMethod("computeEstimatePoint", MotionEvent.class);
            return (PointF) method.invoke(algorithmManager, motionEvent);
        } catch (Exception e) {
            Logger.e(TAG, "computeEstimatePoint error", e);
        }
        return null;
    }
}
