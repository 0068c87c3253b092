/*
 * Declares what a drawing module offers beyond IBaseModule: touch and generic motion input, pen
 * and canvas configuration, undo and redo, lasso selection and its menu, tapes, handwriting and
 * smart features, stroke prediction, export, save and load, and window and lifecycle events. It
 * also takes the listeners and callback a module reports through, each set with its own setter.
 */
package com.vivo.penengine.engine.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.engine.IBaseModule;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.entity.ShapeData;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;

import java.util.List;
import java.util.Set;

public interface IDrawModule extends IBaseModule {
    void attachToWindow();

    boolean isCanHandWriting();

    /**
     * Takes a point in the same x and y space as the touch events.
     */
    boolean isPointInTapePath(float x, float y);

    void notifyNoteAction(int noteAction);

    void notifyVisibleRectChanged();

    void setDrawModuleCallback(DrawModuleCallback callback);

    /**
     * Feeds one predicted point for the stroke in progress.
     */
    void setPredictPoint(Point predictPoint);

    boolean canRedo();

    boolean canUndo();

    void changeLassoColor(int color);

    void checkIfNeedUpdateBeautifyFont();

    void clearCanvas();

    void clearLassoMode();

    void clearStep();

    void dismissLassoPopupWindow();

    void downloadBeautifyFont(boolean forceDownload);

    void drawByDoodleRecorder(DoodleRecorder recorder);

    void enableMarkPenDrawLine(boolean enable);

    void enablePredict(boolean enable);

    void genericMotionEvent(MotionEvent event);

    RectF getContentRange();

    Pen getCurrentPen();

    DoodleRecorder getDoodleRecorder();

    Bitmap getLassoBitmap();

    Set<Integer> getLassoColorSet();

    RectF getLassoStrokeBound();

    float getPasteDataScaleRatio();

    float getRealPenSize();

    int getRealPenType();

    /**
     * Returns the id of the step on top of the undo stack.
     */
    long getUndoTopStepId();

    boolean hasBaseLayer();

    boolean hasStrokeInLasso();

    boolean hasTape();

    boolean isBluetoothPenConnected();

    boolean isHandWritingEnable();

    void recycleUnnecessaryData();

    void redo();

    Bitmap screenshot(RectF screenshotBound);

    void setAllTapesVisible(boolean visible);

    void setCurrentNoteId(String noteId);

    void setHandWritingEnable(boolean enable);

    void setHandwrittenNotesMode(boolean mode);

    /**
     * Takes the rich-text points found in copied data as a list of PointF.
     */
    void setHasRichTextInCopiedData(List<PointF> hasRichTextInCopiedData);

    void setHasRichTextInLassoMode(int hasRichTextInLassoMode);

    void setIsNightMode(boolean mode);

    void setIsSupportAiCreate(boolean isSupportAiCreate);

    void setLassoOperationListener(LassoOperationListener lassoOperationListener);

    void setPen(Pen pen);

    /**
     * Each inner list holds the points of one rich-text rect in lasso mode.
     */
    void setRichTextRectInLassoMode(List<List<PointF>> richTextRectInLassoMode);

    void setShapeData(ShapeData shapeData);

    void setSmartOperationListener(SmartOperationListener smartOperationListener);

    void setSurfaceViewVisible(boolean visible);

    void setUndoRedoStackChangedListener(UndoRedoStackChangedListener undoRedoStackChangedListener);

    void showLassoMenu(int sClickResX, int sClickResY);

    void showPredict(boolean show, int index);

    boolean touchEvent(MotionEvent event);

    /**
     * The flag chooses whether strokes are cleared automatically during the undo.
     */
    void undo(boolean autoClearStrokes);

    void resetOffscreenDraw();

    /**
     * The tape start and end Y are passed with the canvas size.
     */
    void setCanvasSize(int canvasWidth, int canvasHeight, int tapeStartY, int tapeEndY);

    /**
     * stretchCanvasBottom and stretchCanvasTop each take a height for one edge of the canvas.
     */
    void stretchCanvasBottom(int height);

    void stretchCanvasTop(int height);

    /**
     * Switches infinite canvas mode and passes a scale ratio with it.
     */
    void enableInfiniteCanvasMode(boolean isEnable, float scaleRatio);

    void lockPenSizeWhenScale(boolean locked);

    void setBaseLayer(Bitmap baseLayer);

    void setCanvasScaleRatio(float canvasScaleRatio);

    void setLocalRenderMode(boolean isLocalRenderMode);

    void setSurfaceViewSizeAndLocation(Rect sizeAndLocation);

    void enableOnlyEraseTape(boolean saveState);

    void detachFromWindow();

    void updateWindowState(WindowUtil.ActivityWindowState windowState);

    void cancelExport();

    /**
     * Takes the area to export, a flag for the background-only export failure case, the tape state
     * and the maximum output width and height.
     */
    Bitmap exportAsBitmap(RectF exportRect, boolean isOnlyBgExportFailed, TapeState tapeStatus, int maxWidth, int maxHeight);

    void configurationChanged();

    long deleteLasso();

    /**
     * Loads from a path together with a tape state.
     */
    void load(String loadPath, TapeState tapeStatus);

    void rendToCanvas(Canvas canvas);

    void save(String savePath);

    void setDrawStatusListener(DrawStatusListener drawStatusListener);

    void visibilityChanged(int visibility);

    void windowFocusChanged(boolean hasFocus);
}
