package com.android.notes.utils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

/**
 * Recolours parts of a Lottie animation: the fill or stroke (content "Fill 1" / "Stroke 1") of
 * the given groups (0-based, "Group 1" is index 0) in the layer named by its number; with no
 * groups given, of every group in the layer.
 */
public class LottieColorUtils {

    public static void setLayerColor(LottieAnimationView view, int layer, int[] groups, String content, int color) {
        if (view == null) {
            return;
        }
        boolean stroke = content != null && content.startsWith("Stroke");
        String layerName = String.valueOf(layer);
        if (groups == null || groups.length == 0) {
            apply(view, new KeyPath(layerName, "**", content), stroke, color);
            return;
        }
        for (int group : groups) {
            apply(view, new KeyPath(layerName, "Group " + (group + 1), content), stroke, color);
        }
    }

    private static void apply(LottieAnimationView view, KeyPath path, boolean stroke, int color) {
        view.addValueCallback(path, stroke ? LottieProperty.STROKE_COLOR : LottieProperty.COLOR,
                new LottieValueCallback<>(color));
    }
}
