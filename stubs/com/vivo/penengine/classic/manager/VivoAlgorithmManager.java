package com.vivo.penengine.classic.manager;

import android.content.Context;

import com.vivo.penengine.classic.entity.ShapeDataInternal;
import com.vivo.penengine.classic.entity.TouchPointInternal;

import java.util.List;

/**
 * Stand-in for the classic pen engine's stroke algorithms (point prediction, shape recognition).
 * The engine is never loaded (see LoadManager), so none can be made.
 */
public class VivoAlgorithmManager {
    public VivoAlgorithmManager(Context context) {
        throw new IllegalStateException("classic pen engine not loaded");
    }

    public TouchPointInternal computeEstimatePoint(List<TouchPointInternal> points) {
        return null;
    }

    public ShapeDataInternal computeShapeData(List<TouchPointInternal> points) {
        return null;
    }

    public boolean isFeatureEnable() {
        return false;
    }

    public void setRefreshRate(int refreshRate) {
    }

    public void release() {
    }
}
