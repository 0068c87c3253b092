package com.vivo.penengine.engine.view;

import android.graphics.Bitmap;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;

import java.util.List;

/**
 * The low-latency ink layer the draw module renders the stroke in progress on: points go to the
 * front buffer while the pen moves and are committed to the multi buffer when the stroke ends.
 */
public interface IInkSurfaceView {
    void setInkViewType(int inkView);

    void prepareRender(Pen pen, float canvasScale, float penScale, boolean createBuffer);

    void renderFrontBufferedLayer(List<Point> points, List<Point> predictPoints, float dx, float dy, float rotation);

    void commitMultiBufferedLayer();

    void cancelMultiBufferedLayer();

    void clear();

    void showPredict(boolean show, int color);

    void enablePredict(boolean enable);

    void setConsumeMotionEvent(boolean consumeMotionEvent);

    Bitmap screenshot();
}
