/*
 * Picks the service-bound AlgorithmModule when DeviceUtil.isPadDevice is set, and otherwise the
 * in-process AlgorithmModule2; each call returns a new instance.
 */
package com.vivo.penengine.engine.algorithm;

import android.content.Context;

import com.vivo.penengine.common.util.DeviceUtil;

public class AlgorithmFactory {

    public static IAlgorithmModule getAlgorithmModule(Context context) {
        if (DeviceUtil.isPadDevice) {
            return new AlgorithmModule(context);
        }
        return new AlgorithmModule2(context);
    }
}
