package com.torviria.core.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for the widget SDK's vector-colour helper: gives each named path of a vector
 * drawable its fill colour, through the platform's own path lookup where it has one.
 */
public class VSvgColorUtils {

    public static Drawable getVectorDrawableAfterFillColor(Drawable drawable, Map<String, Integer> colors) {
        if (!(drawable instanceof VectorDrawable) || colors == null || colors.isEmpty()) {
            return drawable;
        }
        Drawable mutated = drawable.mutate();
        try {
            Method getTarget = VectorDrawable.class.getDeclaredMethod("getTargetByName", String.class);
            getTarget.setAccessible(true);
            for (Map.Entry<String, Integer> entry : colors.entrySet()) {
                Object path = getTarget.invoke(mutated, entry.getKey());
                if (path != null && entry.getValue() != null) {
                    Method setFill = path.getClass().getDeclaredMethod("setFillColor", int.class);
                    setFill.setAccessible(true);
                    setFill.invoke(path, entry.getValue());
                }
            }
            mutated.invalidateSelf();
        } catch (Exception e) {
            VLogUtils.e("VSvgColorUtils", "fill colour failed", e);
        }
        return mutated;
    }
}
