/*
 * Defines the beautify helper's part of a two-way link. The draw module gives it an
 * OnBeautifyOperationCallback, asks it to beautify strokes and then to execute the result, and
 * releases it once on the draw thread and once on the main thread.
 */
package com.vivo.penengine.engine.draw.beautify;

import android.graphics.PointF;
import android.graphics.RectF;
import java.util.List;

/**
 * Operations of the draw module's IBeautifyHelper, as DrawModule calls them.
 */
public interface IBeautifyHelper {
    /**
     * Besides the strokes to beautify, this gets the current lasso's stroke ids, bound, rotation
     * and zoom, a retrieve point and a pen size ratio.
     */
    void beautifyStrokeList(long beautifyId, List<Long> strokeIdListForBeautify, String fontName, int selectedAdjustLevel, float rotation, float zoom, PointF retrievePoint, RectF lassoPathBound, List<Long> curLassoStrokeIdList, float penSizeRatio);

    void dismissPopupWindow();

    void executeBeautifyStroke();

    void releaseFromDrawThread();

    void releaseFromMainThread();

    void setIsNightMode(boolean isNightMode);

    void setOnBeautifyOperationCallback(OnBeautifyOperationCallback callback);
}
