package com.android.notes.tuya;

import android.graphics.PointF;
import android.util.Pair;
import android.view.View;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.vivo.penengine.common.entity.TapeState;

/**
 * What a doodle canvas offers the page that holds it: its data (loaded, extracted, cleared), its
 * views, the visible top when it scrolls inside another view, whether a stylus touches it, the
 * last operation, and listeners for input, operations and canvas events.
 */
public interface CanvasApi {

    /** Hears the input on a canvas. */
    interface InputListener {
    }

    /** Hears the operations done on a canvas. */
    interface OperationListener {
    }

    /** Hears the canvas's own events. */
    interface CanvasCallback {
    }

    void loadData(HandwrittenDataBean data, long delay, TapeState pendingMode);

    HandwrittenDataBean extractData(boolean resetChange);

    void clearAll();

    boolean isContentEmpty();

    View getCanvasView();

    View getVivoCanvas();

    float getVisibleTop();

    void setVisibleTop(float visibleTop);

    boolean isStylusTouching();

    /** The time and place of the last touch on the canvas. */
    Pair<Long, PointF> getLastOperateInfo();

    void release();

    void addInputListener(InputListener listener);

    void removeInputListener(InputListener listener);

    void addOperationListener(OperationListener listener);

    void removeOperationListener(OperationListener listener);

    void addCanvasCallback(CanvasCallback callback);

    void removeCanvasCallback(CanvasCallback callback);
}
