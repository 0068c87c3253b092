/*
 * Defines the colour-change helper that the draw module drives. It is given an
 * OnChangeColorOperationCallback, shows a popup for a set of selected colours inside a rect, and
 * recolours lasso strokes through realChangeLassoColor, taking the lasso's rotation, scale and
 * rotation centre.
 */
package com.vivo.penengine.engine.draw.color;

import android.graphics.PointF;
import android.graphics.RectF;
import java.util.List;
import java.util.Set;

/**
 * Operations of the draw module's IChangeColorHelper, as DrawModule calls them.
 */
public interface IChangeColorHelper {
    void dismissPopupWindow();

    boolean realChangeLassoColor(long changeColorId, int newColor, List<Long> lassoIdList, Set<Integer> lassoColorSet, boolean needChangePress, float rotateAngle, float scaleRatio, PointF rotateCenter);

    void releaseFromDrawThread();

    void releaseFromMainThread();

    void setIsNightMode(boolean nightMode);

    void setOnChangeColorOperationCallback(OnChangeColorOperationCallback callback);

    void showChangeColorPopupWindow(Set<Integer> selectedColorsSet, RectF rect);
}
