package com.android.notes.tuya;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import android.view.View;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.engine.entity.StepType;

/**
 * What a doodle canvas offers the page that holds it: its data (loaded, extracted, cleared), its
 * views, the visible top when it scrolls inside another view, whether a stylus touches it, the
 * last operation, and listeners for input, operations and canvas events. The drawing calls
 * (load, save, undo, redo, base layer, stretching) are the pen engine canvas's own, so a
 * VivoCanvasView subclass has them already and an adapter view forwards them.
 */
public interface CanvasApi {

    /** Hears the input on a canvas. */
    interface InputListener {
    }

    /** Hears the operations done on a canvas. */
    interface OperationListener {
    }

    /** Hears the canvas's own events: the engine's pen, step, load and save reports. */
    interface CanvasCallback {
        default void onPenChange(int penType) {
        }

        default void onStepChanged(StepType stepType) {
        }

        default void onPathLoaded(boolean pathLoaded) {
        }

        default void onSave(boolean isSuccess, String msg) {
        }
    }

    /** Loads a page element's data; a canvas that holds no page data ignores it. */
    default void loadData(HandwrittenDataBean data, long delay, TapeState pendingMode) {
    }

    /** The data to save, or null from a canvas that holds no page data. */
    default HandwrittenDataBean extractData(boolean resetChange) {
        return null;
    }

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

    void load(String path);

    void save(String path);

    boolean canUndo();

    boolean canRedo();

    void undo();

    void redo();

    void clearStep();

    void clearLassoMode();

    /** The bounds of what is drawn, null or empty when nothing is. */
    RectF getContentRange();

    int getVisibleMaxSize();

    boolean hasBaseLayer();

    void setBaseLayer(Bitmap ground);

    Bitmap screenshot(RectF range);

    void setHandWritingEnable(boolean enable);

    void stretchCanvasBottom(int heightOffset);

    void stretchCanvasTop(int heightOffset);
}
