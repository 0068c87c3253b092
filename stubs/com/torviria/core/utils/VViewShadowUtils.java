package com.torviria.core.utils;

import android.graphics.Color;
import android.view.View;

import java.lang.reflect.Method;

/** Stand-in for the widget SDK's shadow helper: elevation and shadow colours of a view. */
public class VViewShadowUtils {

    public static void setViewElevation(View view, float elevation) {
        if (view != null) {
            view.setElevation(elevation);
        }
    }

    public static void resetShadowDefaultColor(View view) {
        if (view != null) {
            view.setOutlineAmbientShadowColor(Color.BLACK);
            view.setOutlineSpotShadowColor(Color.BLACK);
        }
    }

    /** Answers whether the platform took the light source's alphas (the vendor's view switch). */
    public static boolean setViewLightSourceAlpha(View view, float ambientAlpha, float spotAlpha) {
        return invoke(view, "setLightSourceAlpha", new Class<?>[]{float.class, float.class},
                new Object[]{ambientAlpha, spotAlpha});
    }

    /** Answers whether the platform took the light source's position and radius. */
    public static boolean setViewLightSourceGeometry(View view, int x, int y, float z, float radius) {
        return invoke(view, "setLightSourceGeometry", new Class<?>[]{int.class, int.class, float.class, float.class},
                new Object[]{x, y, z, radius});
    }

    private static boolean invoke(View view, String name, Class<?>[] types, Object[] args) {
        if (view == null) {
            return false;
        }
        try {
            Method method = view.getClass().getMethod(name, types);
            method.invoke(view, args);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
