/*
 * Adds to BaseOperationCallback the lasso work that beautifying needs: reading the lasso bound,
 * saving or clearing the stroke ids chosen for beautifying, redrawing inside a bound and dropping
 * a beautify step by its id.
 */
package com.vivo.penengine.engine.draw.beautify;

import com.vivo.penengine.engine.draw.BaseOperationCallback;
import android.graphics.RectF;

/**
 * What the BeautifyHelper needs from its host (the draw module).
 */
public interface OnBeautifyOperationCallback extends BaseOperationCallback {
    void showLastLassoMenu();

    RectF getLassoPathBound();

    void beautifyStrokeList(long beautifyId, String fontName, int beautifyLevel);

    void clearLassoMode();

    void saveLassoStrokeIdListForBeautify();

    void clearLassoStrokeIdListForBeautify();

    void redrawWithLassoBound(RectF lassoBound);

    void removeBeautifyStepIfNeed(long beautifyId);
}
