/*
 * Lets an animation ask its host for either a plain invalidate or a redraw of the given strokes.
 */
package com.vivo.penengine.engine.draw.smart.general.callback;

import com.vivo.doodle.engine.entity.Stroke;

import java.util.List;

public interface OnSmartAnimCallback {

    void requestInvalidate();

    void requestRedraw(List<? extends Stroke> paintingStrokes);
}
