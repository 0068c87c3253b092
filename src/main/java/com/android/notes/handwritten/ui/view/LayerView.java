/*
 * Stacks full-size layers for one handwriting page: picture, text edit and graffiti frames, with a
 * preview image on top. It also hosts an optional NotesCanvasView inside the graffiti layer. Two
 * flags steer input: touchEnabled decides whether the stack gets touches at all and whether the
 * canvas surface is shown. layerVisible hides the layers and, when touch is on, turns touches into
 * an event-bus notice instead of drawing. Canvas lifetime is handled by addCanvasView,
 * releaseOrRecycleCanvas and removeCanvasView.
 */
package com.android.notes.handwritten.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import event.ActionEvent;

import com.android.notes.tuya.NotesCanvasView;
import com.android.notes.utils.AppLog;
import eventbus.EventBus;

public class LayerView extends FrameLayout {
    private static final String TAG = "LayerView";
    private NotesCanvasView canvasView;

    private FrameLayout editTextLayer; // 文字编辑框所在Layer
    private FrameLayout pictureLayer; // 图片画笔所在Layer
    private FrameLayout graffitiLayer; // 涂鸦画笔所在Layer

    private ImageView preview;
    /**
     * Off by default, so the page ignores all touches until setTouchEnable(true).
     */
    private boolean touchEnabled = false;
    private boolean layerVisible = true;

    public LayerView(Context context) {
        super(context);
        initLayers(context);
    }

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayers(context);
    }

    public LayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayers(context);
    }

    private void initLayers(Context context) {
        editTextLayer = new FrameLayout(context);
        FrameLayout.LayoutParams editTextParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        editTextLayer.setLayoutParams(editTextParams);
        pictureLayer = new FrameLayout(context);
        FrameLayout.LayoutParams pictureParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pictureLayer.setLayoutParams(pictureParams);
        graffitiLayer = new FrameLayout(context);
        FrameLayout.LayoutParams graffitiParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        graffitiLayer.setLayoutParams(graffitiParams);
        preview = new ImageView(context);
        FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        preview.setLayoutParams(previewParams);
        // Add order is draw order: picture at the bottom, then text, graffiti, and the preview
        // image above them all.
        addView(pictureLayer);
        addView(editTextLayer);
        addView(graffitiLayer);
        addView(preview);
    }

    private void setSurfaceViewShown(boolean show) {
        AppLog.debug(TAG, "showOrHideSurfaceView show : " + show);
        if (null != canvasView) {
            canvasView.setSurfaceViewVisible(show);
        }
    }

    public void addCanvasView() {
        // Each call builds a new canvas and points canvasView at it.
        canvasView = new NotesCanvasView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        canvasView.setLayoutParams(layoutParams);

        // 将涂鸦view添加到涂鸦Layer
        graffitiLayer.addView(canvasView);
    }

    public void releaseOrRecycleCanvas(boolean isFinishing) {

        AppLog.debug(TAG, "releaseOrRecycleCanvas start mCanvasView : " + canvasView);

        if (null != canvasView) {
            // Only a canvas with no content and no undo or redo history is released and detached,
            // and never while finishing. Any other canvas stays attached and only drops data it
            // does not need.
            if (canvasView.isContentEmpty() && !canvasView.canUndo()
                    && !canvasView.canRedo() && !isFinishing) {
                AppLog.debug(TAG, "releaseOrRecycleCanvas call VivoCanvasView: release");
                canvasView.release();
                // The parent is looked up rather than assumed to be graffitiLayer.
                if (canvasView.getParent() instanceof ViewGroup) {
                    AppLog.debug(TAG, "releaseOrRecycleCanvas VivoCanvasView: removeView");
                    ((ViewGroup) canvasView.getParent()).removeView(canvasView);
                }
                canvasView = null;
            } else {
                AppLog.debug(TAG, "releaseOrRecycleCanvas recycleUnnecessaryData");
                canvasView.recycleUnnecessaryData();
            }
        }

    }

    public void removeCanvasView() {
        // Leaves canvasView null, so later surface and visibility calls skip the canvas.
        graffitiLayer.removeView(canvasView);
        canvasView = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            return super.dispatchTouchEvent(event);
        } else {
            // Returning false keeps events from every child, canvas included, and lets them fall
            // through to views behind.
            return false;
        }
    }

    public NotesCanvasView getCanvasView() {
        return canvasView;
    }

    public FrameLayout getEditTextFrameLayout() {
        return editTextLayer;
    }

    public FrameLayout getGraffitiFrameLayout() {
        return graffitiLayer;
    }

    public FrameLayout getPictureFrameLayout() {
        return pictureLayer;
    }

    public ImageView getPreview() {
        return preview;
    }

    public boolean getTouchEnable() {
        return touchEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 可触摸但图层不可见时，拦截事件并发出通知
        AppLog.debug(TAG, "onInterceptTouchEvent");
        if (touchEnabled && !layerVisible) {
            // Asks ancestors not to steal the rest of this gesture once it is intercepted here.
            requestDisallowInterceptTouchEvent(true);
            EventBus.getInstance().post(new ActionEvent("action_notify_multilayer_gone_drawing"));
            return true;
        } else {
            requestDisallowInterceptTouchEvent(false);
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLog.debug(TAG, "onTouchEvent");
        if (touchEnabled && !layerVisible) {
            AppLog.debug(TAG, "onTouchEvent call true");
            // Consumes the gesture intercepted above so it does not reach the canvas.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 设置各图层是否可见
     *
     * @param canVisiable 控制画布、涂鸦、图片、文字图层是否可见
     */
    public void setLayerVisiable(boolean canVisiable) {
        layerVisible = canVisiable;
        if (canvasView != null) {
            // INVISIBLE keeps layout size; the preview image is not changed here.
            canvasView.setVisibility(canVisiable ? VISIBLE : INVISIBLE);
        }
        graffitiLayer.setVisibility(canVisiable ? VISIBLE : INVISIBLE);
        pictureLayer.setVisibility(canVisiable ? VISIBLE : INVISIBLE);
        editTextLayer.setVisibility(canVisiable ? VISIBLE : INVISIBLE);
    }

    /**
     * After the layer lost or took touch: the default layer, the page's base, keeps its canvas
     * surface shown; any other shows it only while it takes touch.
     */
    public void updateTouchMode(boolean defaultLayer) {
        setSurfaceViewShown(touchEnabled || defaultLayer);
    }

    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
        // Surface visibility follows the touch flag directly; updateTouchMode can keep it shown
        // for the default layer.
        setSurfaceViewShown(enable);
    }
}
