/*
 * Hosts a full-size InkSurfaceView child and a GlobalDoodleEngine, which is created with this view
 * and started in the constructor. Size changes, touch events, pen settings, clearing, screenshots
 * and release are forwarded to that engine.
 */
package com.vivo.penengine.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vivo.penengine.engine.GlobalDoodleEngine;
import com.vivo.penengine.engine.IGlobalDoodleEngine;

public class GlobalDrawView extends FrameLayout implements IGlobalDrawView {
    /**
     * Values for setInkViewType, which passes them to the engine.
     */
    public static final int INK_VIEW_TYPE_NORMAL = 0;
    public static final int INK_VIEW_TYPE_INPUT_METHOD = 1;
    private final IGlobalDoodleEngine mGlobalDoodleEngine;

    public GlobalDrawView(Context context) {
        this(context, null);
    }


    public GlobalDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips its own onDraw by default; this turns it back on.
        setWillNotDraw(false);
        InkSurfaceView drawView = new InkSurfaceView(context);
        // The child consumes motion events itself; touches reach the engine through touchEvent.
        drawView.setConsumeMotionEvent(true);
        addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGlobalDoodleEngine = new GlobalDoodleEngine(this);
        mGlobalDoodleEngine.start();
    }


    @Override
    public void clearCanvas() {
        mGlobalDoodleEngine.clearCanvas();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mGlobalDoodleEngine != null) {
            // Keeps the engine's canvas the same size as this view.
            mGlobalDoodleEngine.setCanvasSize(w, h);
        }
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }


    @Override
    public void release() {
        if (mGlobalDoodleEngine != null) {
            mGlobalDoodleEngine.release();
        }
    }


    @Override
    public Bitmap screenshot() {
        return mGlobalDoodleEngine.screenshot();
    }


    @Override
    public void setInkViewType(int type) {
        mGlobalDoodleEngine.setInkViewType(type);
    }


    @Override
    public void setPen(int penType, int color, int width, float tipSmooth) {
        mGlobalDoodleEngine.setPen(penType, color, width, tipSmooth);
    }


    @Override
    public void touchEvent(MotionEvent motionEvent) {
        // Asks Android to deliver this gesture's events unbatched as they arrive, which lowers ink
        // latency; it is requested on ACTION_DOWN because it lasts for the rest of that gesture.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            requestUnbufferedDispatch(motionEvent);
        }

        if (mGlobalDoodleEngine != null) {
            mGlobalDoodleEngine.touchEvent(motionEvent);
        }
    }
}
