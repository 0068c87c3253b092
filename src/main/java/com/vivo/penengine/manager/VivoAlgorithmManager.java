/*
 * Wraps an AlgorithmModule that predicts the next pen point: the constructor creates and starts
 * the module and decides whether single-frame prediction is used, release() destroys it, and both
 * computeEstimatePoint overloads ask the module with the same factor of 1.15.
 */
package com.vivo.penengine.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.engine.algorithm.AlgorithmModule;

import java.util.List;

/**
 * 预测点算法模块管理类
 */
public class VivoAlgorithmManager{

    private final AlgorithmModule mAlgorithmModule;
    /**
     * Fixed at construction from the package name and passed to every MotionEvent prediction.
     */
    private final boolean mNeedSingleFrame;

    /**
     * VivoAlgorithmManager构造方法
     *
     * @param context 上下文
     */
    @SuppressLint("SecDev_Quality_DR_51")
    public VivoAlgorithmManager(Context context) {
        mAlgorithmModule = new AlgorithmModule(context);
        mAlgorithmModule.create();
        // com.vivo.penwrite 不使用单帧预测
        String pkgName = context.getPackageName();
        mNeedSingleFrame = !pkgName.equals("com.vivo.penwrite");
    }

    /**
     * Destroys the module; the field is final, so this instance is not meant to be used again
     * afterwards.
     */
    public void release() {
        mAlgorithmModule.destroy();
    }

    public boolean isComputeShapeEnable() {
        if (mAlgorithmModule == null) {
            return false;
        }
        return mAlgorithmModule.isComputeShapeEnable();
    }

    public boolean isEstimateEnable() {
        if (mAlgorithmModule == null) {
            return false;
        }
        return mAlgorithmModule.isEstimateEnable();
    }

    /**
     * Kept for older callers and always reports false.
     */
    @Deprecated
    public boolean isFeatureEnable() {
        return false;
    }

    /**
     * 计算预测点
     *
     * @param points 原始点
     * @return 预测点
     */
    public Point computeEstimatePoint(List<Point> points) {
        // Returns the module's Point as it is, including null.
        return mAlgorithmModule.computeEstimatePoint(points, 1.15F);
    }

    /**
     * 计算预测点
     *
     * @param event 移动事件
     * @return 预测点
     */
    public PointF computeEstimatePoint(MotionEvent event) {
        Point p = mAlgorithmModule.computeEstimatePoint(event, 1.15F, mNeedSingleFrame);
        // A null prediction is passed on as null; otherwise only x and y are kept and the other
        // point fields are dropped.
        if (p == null) {
            return null;
        }
        PointF pointF = new PointF();
        pointF.x = p.getX();
        pointF.y = p.getY();
        return pointF;
    }
}
