/*
 * Declares the operations a doodle engine offers to the views that host it; it has no state or
 * logic of its own. The methods cover the engine lifecycle and window events, touch and stylus
 * input, pen and eraser settings, undo and redo, lasso selection, tapes, shape recognition,
 * export, and saving and loading. Callers attach listener and callback objects through setters to
 * hear about undo stack changes, drawing status, lasso and smart operations, and shape
 * recognition. The interface sets no call order and no rule for null arguments; those belong to
 * each implementation.
 */
package com.vivo.penengine.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.engine.algorithm.ShapeRecognizeListener;
import com.vivo.penengine.engine.draw.DrawModuleCallback;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;

import java.util.List;
import java.util.Set;

public interface IDoodleEngine {
    void start();

    void clearCanvas();

    void notifyNoteAction(int action);

    long getUndoTopStepId();

    Bitmap getLassoBitmap();

    /**
     * Takes the region to export, whether to include the base layer, and the tape state, type and
     * id to use, and returns the result as a Bitmap.
     */
    Bitmap exportAsBitmap(RectF range, boolean drawBaseLayer, TapeState tapeState, int tapeType, int tapeId);

    RectF getContentRange();

    void save(String path);

    /**
     * Loading takes a tape state as well as the path, while saving takes only the path.
     */
    void load(String path, TapeState tapeState);

    void release();

    /**
     * Returns a boolean in the same way View.onTouchEvent does, so a host can pass the result
     * straight back from its own touch handler.
     */
    boolean touchEvent(MotionEvent event);

    void setCanvasScaleRatio(float ratio);

    void rendToCanvas(Canvas canvas);

    void setBaseLayer(Bitmap bitmap);

    Pen getCurrentPen();

    void setUndoRedoStackChangedListener(UndoRedoStackChangedListener callback);

    boolean canUndo();

    boolean canRedo();

    /**
     * Undo takes a boolean argument while redo takes none, so the two are not called
     * symmetrically.
     */
    void undo(boolean isUndo);

    void redo();

    int getLastPenType();

    int getLastEraseType();

    int getRealPenType();

    int getCurrentPenType();

    void initLastEraserType(boolean isMarkPenEraser);

    boolean setPen(Pen pen);

    void enablePredict(boolean enablePredict);

    void enableOnlyEraseTape(boolean isOnlyEraseTape);

    void checkIfNeedUpdateBeautifyFont();

    void downloadBeautifyFont(boolean force);

    void setDrawModuleCallback(DrawModuleCallback callback);

    void setDrawStatusListener(DrawStatusListener listener);

    boolean isStylusTouching();

    void setAllTapesVisible(boolean isVisible);

    boolean isCanHandWriting();

    boolean isHandWritingEnable();

    void setIsNightMode(boolean isNightMode);

    void setLocalRenderMode(boolean isLocalRenderMode);

    void setCurrentNoteId(String currentNoteId);

    void setIsSupportAiCreate(boolean isSupportAiCreate);

    void setHandwrittenNotesMode(boolean isHandwrittenNotesMode);

    Bitmap screenshot(RectF rect);

    /**
     * Takes the canvas width and height in pixels, plus a status inset and a system prompt height,
     * each as a separate int.
     */
    void setCanvasSize(int widthPixels, int heightPixels, int statusInset, int systemPromptH);

    void setSmartOperationListener(SmartOperationListener smartOperationListener);

    void setRichTextRectInLassoMode(List<List<PointF>> list);

    RectF getLassoStrokeBound();

    void setHasRichTextInLassoMode(int size);

    Set<Integer> getLassoColorSet();

    boolean hasStrokeInLasso();

    /**
     * One of two overloads; this one also passes an erase type and a float total, while the next
     * one takes only the on/off flag.
     */
    void enableShapeRecognize(boolean enable, int eraseType, float total);

    void enableShapeRecognize(boolean isEnableShapRecognize);

    void setIsRecognizeFirst(boolean isRecognizeFirst);

    DoodleRecorder getDoodleRecorder();

    void drawByDoodleRecorder(DoodleRecorder doodleRecorder);

    void clearLassoMode();

    void changeLassoColor(int color);

    void dismissLassoPopupWindow();

    /**
     * Returns a long, the same type that getUndoTopStepId returns.
     */
    long deleteLasso();

    void showLassoMenu(int top, int input);

    void notifyVisibleRectChanged();

    void recycleUnnecessaryData();

    void setEraserPressureSensitivity(int eraserPressureSensitivity);

    /**
     * The public modifier is redundant, since every method declared in a Java interface is
     * implicitly public.
     */
    public float getRealPenSize();

    int getEraserPressureSensitivity();

    void visibilityChanged(int visibility);

    void windowFocusChanged(boolean hasWindowFocus);

    void setLassoOperationListener(LassoOperationListener lassoOperationListener);

    void enableMarkPenDrawLine(boolean enable);

    void enableInfiniteCanvasMode(boolean enable, float scaledTouchSlopRatio);

    void setPressureSensitiveEraserEnabled(boolean enabled);

    boolean isPressureSensitiveEraserEnabled();

    void lockPenSizeWhenScale(boolean lockPenSizeWhenScale);

    /**
     * attachToWindow and detachFromWindow, together with visibilityChanged, windowFocusChanged and
     * configurationChanged, let a host view forward its own window callbacks to the engine.
     */
    void attachToWindow();

    void detachFromWindow();

    void configurationChanged();

    /**
     * The two stretch methods each take an int difference, one for the bottom edge of the canvas
     * and one for the top.
     */
    void stretchCanvasBottom(int difference);

    void stretchCanvasTop(int difference);

    void genericMotionEvent(MotionEvent event);

    void setHandWritingEnable(boolean enable);

    float getPasteDataScaleRatio();

    void setHasRichTextInCopiedData(List<PointF> points);

    void setSurfaceViewSizeAndLocation(Rect location);

    void resetOffscreenDraw();

    void cancelExport();

    void clearStep();

    boolean hasTape();

    void setShapeRecognizeListener(ShapeRecognizeListener shapeRecognizeListener);

    void setSurfaceViewVisible(boolean isLowLatencyModeEnable);

    boolean hasBaseLayer();
    /**
     * Takes a point as float x and y and answers with a boolean whether it lies within a tape
     * path.
     */
    boolean isPointInTapePath(float x, float y);
}
