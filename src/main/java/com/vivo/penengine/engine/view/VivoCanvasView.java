/*
 * Wraps a single DoodleView in a FrameLayout so a host screen can add one view and drive the
 * drawing engine through it. The constructor creates the child at full size and forces
 * left-to-right layout. Nearly every public method passes its arguments straight to that child and
 * returns its result unchanged, so all drawing, undo, lasso, tape and export state lives in the
 * child, not here. Touch input reaches the child either through normal dispatch or, when
 * interception applies, through this view's own onTouchEvent. The child exists from the end of the
 * constructor on, so any method may be called once the view is built.
 */
package com.vivo.penengine.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;

import java.util.List;

/**
 * This class is responding for view interface of PenEngine, it can be added to other activity
 * use {@link android.app.Activity#addContentView(android.view.View, android.view.ViewGroup.LayoutParams)},
 * or {@link android.view.ViewGroup#addView(android.view.View, android.view.ViewGroup.LayoutParams)} in {@link android.app.Activity#setContentView(android.view.View)}
 * to which activity you like to draw on it.
 */
public class VivoCanvasView extends FrameLayout {

    /**
     * The only child view and the target of all forwarding; it is final and assigned once in the
     * constructor, so it is set before any other method can run.
     */
    private final DoodleView mDoodleView;

    /**
     * Code-only construction: chains with null attributes and then a zero default style.
     */
    public VivoCanvasView(@NonNull Context context) {
        this(context, null);
    }

    public VivoCanvasView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each public constructor ends here, so every instance gets the same single child.
     */
    public VivoCanvasView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forces LTR even under right-to-left locales, so FrameLayout does not mirror the child's
        // placement.
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
        // The child gets the same attributes and default style as this view, so attributes
        // declared on this view in XML also reach the drawing view.
        mDoodleView = new DoodleView(context, attrs, defStyleAttr);
        // MATCH_PARENT on both axes makes the drawing view cover this layout exactly, so child
        // coordinates match this view's coordinates.
        addView(mDoodleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes a float, while the eraser setter below takes an int; each is passed on unchanged.
     */
    public void setFountainPressureSensitivity(float pressureSensitivity){
        mDoodleView.setFountainPressureSensitivity(pressureSensitivity);
    }

    public void clearCanvas(){
        mDoodleView.clearCanvas();
    }

    public void setPen(Pen pen){
        mDoodleView.setPen(pen);
    }

    public void setBaseLayer(Bitmap background){
        mDoodleView.setBaseLayer(background);
    }

    public void setHandWritingEnable(boolean enable){
        mDoodleView.setHandWritingEnable(enable);
    }



    public void enableOnlyEraseTape(boolean isOnlyEraseTape){
        mDoodleView.enableOnlyEraseTape(isOnlyEraseTape);
    }

    public boolean isPointInTapePath(float x, float y) {
        return mDoodleView.isPointInTapePath(x, y);
    }

    public void setAllTapesVisible(boolean visible) {
        mDoodleView.setAllTapesVisible(visible);
    }

    public boolean hasTape() {
        return mDoodleView.hasTape();
    }

    /**
     * Loads with TapeState.NONE; use the two-argument overload to pick another tape state.
     */
    public void load(String path){
        mDoodleView.load(path, TapeState.NONE);
    }

    public void load(String path, TapeState tapeState){
        mDoodleView.load(path, tapeState);
    }

    public void save(String path) {
        mDoodleView.save(path);
    }

    public int getVisibleMaxSize(){
        return mDoodleView.getVisibleMaxSize();
    }

    public void initLastEraserType(boolean isFirstLoad){
        mDoodleView.initLastEraserType(isFirstLoad);
    }

    public void enableInfiniteCanvasMode(boolean enable, float scaleRatio){
        mDoodleView.enableInfiniteCanvasMode(enable, scaleRatio);
    }

    public void setHasRichTextInLassoMode(int isHasRichText) {
        mDoodleView.setHasRichTextInLassoMode(isHasRichText);
    }

    public void setRichTextRectInLassoMode(List<List<PointF>> richTextRectInLassoMode) {
        mDoodleView.setRichTextRectInLassoMode(richTextRectInLassoMode);
    }

    public void notifyNoteAction(int action){
        mDoodleView.notifyNoteAction(action);
    }

    public void cancelExport() {
        mDoodleView.cancelExport();
    }

    public void clearStep(){
        mDoodleView.clearStep();
    }

    public void setCurrentNoteId(String currentNoteId){
        mDoodleView.setCurrentNoteId(currentNoteId);
    }

    public Bitmap getLassoBitmap(){
        return mDoodleView.getLassoBitmap();
    }

    public Pen getCurrentPen(){
        return mDoodleView.getCurrentPen();
    }

    public void clearLassoMode(){
        mDoodleView.clearLassoMode();
    }

    public void setHasRichTextInCopiedData(List<PointF> lastTouchPoint){
        mDoodleView.setHasRichTextInCopiedData(lastTouchPoint);
    }

    public void setIsSupportAiCreate(boolean isSupport){
        mDoodleView.setIsSupportAiCreate(isSupport);
    }

    public RectF getContentRange() {
        return mDoodleView.getContentRange();
    }
    

    public boolean canRedo(){
        return mDoodleView.canRedo();
    }

    public boolean canUndo(){
        return mDoodleView.canUndo();
    }

    public void redo(){
        mDoodleView.redo();
    }

    /**
     * Passes true to the child's undo; popUndoWithoutRedo below passes false, and that flag is the
     * only difference between the two.
     */
    public void undo(){
        mDoodleView.undo(true);
    }

    /**
     * Same child call as undo() but with false, a separate path for callers who must not use the
     * true variant.
     */
    public void popUndoWithoutRedo() {
        mDoodleView.undo(false);
    }

    public Bitmap screenshot(RectF range) {
        return mDoodleView.screenshot(range);
    }

    public void showLassoMenu(int translationX, int translationY) {
        mDoodleView.showLassoMenu(translationX, translationY);
    }

    public void setEraserPressureSensitivity(int pressureSensitivity){
        mDoodleView.setEraserPressureSensitivity(pressureSensitivity);
    }

    public void recycleUnnecessaryData(){
        mDoodleView.recycleUnnecessaryData();
    }

    /**
     * set CanvasView current scale
     * @param scaleRatio current scale
     */
    public void setCanvasScaleRatio(float scaleRatio){
        mDoodleView.setCanvasScaleRatio(scaleRatio);
    }

    public void lockPenSizeWhenScale(boolean isLock){
        mDoodleView.lockPenSizeWhenScale(isLock);
    }

    /**
     * Shorthand for the full export with isEraseTape false and TapeState.NONE; the margins and
     * range pass through unchanged.
     */
    public Bitmap exportAsBitmap(RectF range, final int xMargin, final int yMargin) {
        return exportAsBitmap(range, false, TapeState.NONE, xMargin, yMargin);
    }

    /**
     * Every argument goes to the child as given; the returned Bitmap comes from the child's own
     * export.
     */
    public Bitmap exportAsBitmap(RectF range, final boolean isEraseTape, final TapeState tapeState,
                                 final int xMargin, final int yMargin) {
        return mDoodleView.exportAsBitmap(range, isEraseTape, tapeState, xMargin, yMargin);
    }

    public void setUndoRedoStackChangedListener(UndoRedoStackChangedListener listener){
        mDoodleView.setUndoRedoStackChangedListener(listener);
    }

    public void dismissLassoPopupWindow(){
        // Returns quietly when the child reference is null and only forwards otherwise.
        if (mDoodleView == null){
            return;
        }
        mDoodleView.dismissLassoPopupWindow();
    }

    public void setLassoOperationListener(LassoOperationListener listener){
        mDoodleView.setLassoOperationListener(listener);
    }

    public long getUndoTopStepId(){
        return mDoodleView.getUndoTopStepId();
    }

    public void setSurfaceViewSizeAndLocation(Rect location) {
        mDoodleView.setSurfaceViewSizeAndLocation(location);
    }

    public void setSurfaceViewVisible(boolean isVisible){
        mDoodleView.setSurfaceViewVisible(isVisible);
    }

    public RectF getLassoStrokeBound(){
        return mDoodleView.getLassoStrokeBound();
    }

    public void setSmartOperationListener(SmartOperationListener listener) {
        mDoodleView.setSmartOperationListener(listener);
    }

    public boolean hasStrokeInLasso(){
        return mDoodleView.hasStrokeInLasso();
    }

    public void resetOffscreenDraw(){
        mDoodleView.resetOffscreenDraw();
    }

    public void checkIfNeedUpdateBeautifyFont(){
        mDoodleView.checkIfNeedUpdateBeautifyFont();
    }

    public boolean isEnableHandWriting(){
        return mDoodleView.isEnableHandWriting();
    }

    public void downloadBeautifyFont(boolean toBeDrawn){
        mDoodleView.downloadBeautifyFont(toBeDrawn);
    }

    public void setHandwrittenNotesMode(boolean isHandwrittenMode){
        mDoodleView.setHandwrittenNotesMode(isHandwrittenMode);
    }

    public boolean isHandwrittenNotesMode(){
       return  mDoodleView.isHandwrittenNotesMode();
    }

    public void release() {
        mDoodleView.release();
    }

    public DoodleRecorder getDoodleRecorder() {
        return mDoodleView.getDoodleRecorder();
    }

    public void drawByDoodleRecorder(DoodleRecorder doodleRecorder) {
        mDoodleView.drawByDoodleRecorder(doodleRecorder);
    }

    /**
     * Returns the child's long result as is; this wrapper adds no meaning to it.
     */
    public long deleteLasso() {
        return mDoodleView.deleteLasso();
    }

    public float getPasteDataScaleRatio() {
        return mDoodleView.getPasteDataScaleRatio();
    }

    public void changeLassoColor(int newColor) {
        mDoodleView.changeLassoColor(newColor);
    }

    public void enableMarkPenDrawLine(boolean isDrawLine) {
        mDoodleView.enableMarkPenDrawLine(isDrawLine);
    }

    public void setPressureSensitiveEraserEnabled(boolean enable) {
        mDoodleView.setPressureSensitiveEraserEnabled(enable);
    }

    public boolean isPressureSensitiveEraserEnabled() {
        return mDoodleView.isPressureSensitiveEraserEnabled();
    }

    public void setLocalRenderMode(boolean isLocalRenderMode){
        mDoodleView.setLocalRenderMode(isLocalRenderMode);
    }

    public void stretchCanvasBottom(int pageHeight) {
        mDoodleView.stretchCanvasBottom(pageHeight);
    }

    public void stretchCanvasTop(int pageHeight) {
        mDoodleView.stretchCanvasTop(pageHeight);
    }

    public boolean hasBaseLayer() {
        return mDoodleView.hasBaseLayer();
    }

    public void notifyVisibleRectChanged() {
        mDoodleView.notifyVisibleRectChanged();
    }

    /**
     * Gives direct access to the child, so calls made on it bypass this wrapper; it is the same
     * instance all forwarding methods use.
     */
    public DoodleView getDoodleView() {
        return mDoodleView;
    }

    /**
     * Register and unregister pass the same listener object to the child, so a caller should
     * unregister with the instance it registered.
     */
    public void registerDrawStatusListener(DrawStatusListener listener){
        mDoodleView.registerDrawStatusListener(listener);
    }

    public void unregisterDrawStatusListener(DrawStatusListener listener){
        mDoodleView.unregisterDrawStatusListener(listener);
    }

    /**
     * FrameLayout's default does not intercept, so children normally receive touches first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only when the hosting app's package name equals this fixed value does the view claim
        // every event. Android then sends the gesture to this view's onTouchEvent instead of the
        // child's normal dispatch. In any other app the default behaviour applies.
        if ("com.vivo.penkit".equals(getContext().getPackageName())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Hands the event to the child's onTouchEvent and returns its result. A true result keeps the
     * rest of the gesture coming here. When interception is active, this is the only way the child
     * receives touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When interception is off and the child leaves an event unconsumed, FrameLayout dispatch
        // falls back to this method, which hands the same event to the child once more.
        return mDoodleView.onTouchEvent(event);
    }

    /**
     * Reads the child's current value; it is the counterpart of setEraserPressureSensitivity above
     * and also uses an int.
     */
    public int getEraserPressureSensitivity() {
        return mDoodleView.getEraserPressureSensitivity();
    }
}
