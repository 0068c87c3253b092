package com.torviria.core.utils;

import android.content.Context;
import android.util.FtFeature;

/** Stand-in for the widget SDK's light-effect helper. Ambient-light effects are a vendor feature. */
public class VLightEffectUtils {

    public static boolean getGlobalLightEffectEnabled(Context context) {
        return isSupportNewAmbientLight();
    }

    public static boolean isSupportNewAmbientLight() {
        return FtFeature.isFeatureSupport("vivo.software.ambientlight");
    }

    /** Gradient stops around a light at x in a track of the given width: fade in, peak at x, fade out. */
    public static float[] calculatePositions(int x, int width) {
        if (width <= 0) {
            return new float[]{0f, 0.5f, 1f};
        }
        float center = Math.max(0f, Math.min(1f, (float) x / width));
        float spread = 0.25f;
        return new float[]{Math.max(0f, center - spread), center, Math.min(1f, center + spread)};
    }
}
