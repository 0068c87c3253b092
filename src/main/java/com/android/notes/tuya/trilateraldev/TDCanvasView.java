/*
 * Wraps the classic pen engine's canvas view as a CanvasApi. Canvas callbacks are kept in a lazily
 * created set, and a single engine listener is registered only while callbacks exist. That
 * listener relays path-loaded, step and pen events to every callback, converting engine steps
 * along the way. Touch, generic-motion, size and window-inset events go to a lazily created
 * CanvasHelper before the engine handles them. The helper also holds the input and operation
 * listeners and answers stylus and last-operation queries. Base layer, stretching, undo, redo and
 * handwriting calls are accepted but do nothing.
 */
package com.android.notes.tuya.trilateraldev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import com.android.notes.tuya.CanvasApi;
import com.android.notes.tuya.CanvasHelper;
import com.vivo.penengine.classic.impl.Pen;
import com.vivo.penengine.classic.impl.StepType;
import com.vivo.penengine.classic.impl.VivoCanvasViewImpl;

import java.util.concurrent.CopyOnWriteArraySet;

public class TDCanvasView extends VivoCanvasViewImpl implements CanvasApi, View.OnApplyWindowInsetsListener {
    /**
     * Created by the first addCanvasCallback; copy-on-write iteration means a callback may add or
     * remove callbacks while an event is being dispatched without disturbing the loop.
     */
    private CopyOnWriteArraySet<CanvasApi.CanvasCallback> listeners;
    /**
     * Non-null exactly while this class has an engine listener registered; removeCanvasCallback
     * needs this same instance to unregister it.
     */
    private OnCanvasListener canvasListener;
    /**
     * Receives every touch, motion, size and inset event, so its stylus and last-operation answers
     * reflect what this view has seen.
     */
    private CanvasHelper helper;
    /**
     * Set once the engine reports a loaded path and never reset here; read by isContentEmpty().
     */
    private boolean pathLoaded;

    public TDCanvasView(Context context) {
        super(context);
    }

    public TDCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Created on first use
    private CanvasHelper getHelper() {
        if (this.helper == null) {
            this.helper = new CanvasHelper();
        }
        return this.helper;
    }

    @Override
    public View getCanvasView() {
        return this;
    }

    @Override
    public View getVivoCanvas() {
        return null;
    }

    /** The classic engine's step as the canvas callbacks know it; clearing the steps empties the undo stack. */
    private static com.vivo.penengine.engine.entity.StepType toEngineStep(StepType stepType) {
        // A null engine step is passed through, so callbacks can receive null.
        if (stepType == null) {
            return null;
        }
        // Other constants are matched by name, and valueOf throws IllegalArgumentException if the
        // target enum has no constant with that name.
        return stepType == StepType.CLEAR ? com.vivo.penengine.engine.entity.StepType.CLEAR_UNDO
                : com.vivo.penengine.engine.entity.StepType.valueOf(stepType.name());
    }

    @Override
    public boolean isStylusTouching() {
        // Answered from the helper's view of events fed in by onTouchEvent and
        // onGenericMotionEvent.
        return getHelper().isStylusTouching();
    }

    @Override
    public void addCanvasCallback(CanvasApi.CanvasCallback callback) {
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArraySet<>();
        }
        // The set is created on the first call; the engine listener whenever none is registered.
        CopyOnWriteArraySet<CanvasApi.CanvasCallback> callbacks = this.listeners;
        if (callbacks != null) {
            callbacks.add(callback);
        }
        // The engine listener is registered when absent and forwards events to all callbacks
        if (this.canvasListener == null) {
            OnCanvasListener engineListener = new OnCanvasListener() {

                @Override
                public void onPathLoaded() {
                    // Set before dispatch so callbacks that query isContentEmpty() already see the
                    // loaded state.
                    TDCanvasView.this.pathLoaded = true;
                    CopyOnWriteArraySet<CanvasApi.CanvasCallback> listeners = TDCanvasView.this.listeners;
                    // With no callbacks nothing is dispatched, but pathLoaded has already been
                    // set.
                    if (!(listeners == null || listeners.isEmpty())) {
                        CopyOnWriteArraySet<CanvasApi.CanvasCallback> currentCallbacks = TDCanvasView.this.listeners;
                        if (currentCallbacks != null) {
                            for (CanvasApi.CanvasCallback canvasCallback : currentCallbacks) {
                                if (canvasCallback != null) {
                                    canvasCallback.onPathLoaded(true);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onStepChanged(StepType stepType) {
                    CopyOnWriteArraySet<CanvasApi.CanvasCallback> listeners = TDCanvasView.this.listeners;
                    if (!(listeners == null || listeners.isEmpty())) {
                        CopyOnWriteArraySet<CanvasApi.CanvasCallback> currentCallbacks = TDCanvasView.this.listeners;
                        if (currentCallbacks != null) {
                            for (CanvasApi.CanvasCallback canvasCallback : currentCallbacks) {
                                if (canvasCallback != null) {
                                    // Each callback gets the converted step, so a CLEAR from the
                                    // engine arrives as CLEAR_UNDO.
                                    canvasCallback.onStepChanged(toEngineStep(stepType));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onSetPen(Pen pen) {
                    CopyOnWriteArraySet<CanvasApi.CanvasCallback> listeners = TDCanvasView.this.listeners;
                    if (!(listeners == null || listeners.isEmpty())) {
                        CopyOnWriteArraySet<CanvasApi.CanvasCallback> currentCallbacks = TDCanvasView.this.listeners;
                        if (currentCallbacks != null) {
                            for (CanvasApi.CanvasCallback canvasCallback : currentCallbacks) {
                                if (canvasCallback != null) {
                                    // Only the pen's type is forwarded, not the Pen object.
                                    canvasCallback.onPenChange(pen.getType());
                                }
                            }
                        }
                    }
                }
            };
            // Storing the listener before registering lets later addCanvasCallback calls skip
            // registration and lets removeCanvasCallback unregister this exact object.
            this.canvasListener = engineListener;
            super.registerOnCanvasListener(engineListener);
        }
    }

    @Override
    public void removeCanvasCallback(CanvasApi.CanvasCallback callback) {
        CopyOnWriteArraySet<CanvasApi.CanvasCallback> callbacks = this.listeners;
        if (callbacks != null) {
            callbacks.remove(callback);
        }
        CopyOnWriteArraySet<CanvasApi.CanvasCallback> remainingCallbacks = this.listeners;
        // Once the last callback is gone the engine listener is unregistered and forgotten, so the
        // next addCanvasCallback builds and registers a fresh one.
        if ((remainingCallbacks == null || remainingCallbacks.isEmpty()) && this.canvasListener != null) {
            super.unRegisterOnCanvasListener(this.canvasListener);
            this.canvasListener = null;
        }
    }

    @Override
    public boolean isContentEmpty() {
        // A null or zero-area range counts as no drawn content; RectF.isEmpty is true when left >=
        // right or top >= bottom.
        RectF contentRange = getContentRange();
        if (contentRange == null || contentRange.isEmpty()) {
            // Because hasBaseLayer always returns false here, this branch always yields true; for
            // example, a range of (10,20,10,80) has zero width and reports empty, while
            // (10,20,50,80) returns false below.
            return this.pathLoaded || !hasBaseLayer();
        }
        return false;
    }

    /**
     * Stretching is a no-op on this canvas, so the drawing area never grows through these calls.
     */
    @Override
    public void stretchCanvasBottom(int amount) {
    }

    @Override
    public void stretchCanvasTop(int amount) {
    }

    @Override
    public boolean hasBaseLayer() {
        // No base layer is ever kept; setBaseLayer below ignores its bitmap.
        return false;
    }

    @Override
    public void setBaseLayer(Bitmap bitmap) {
    }

    /**
     * Undo and redo do nothing here; step changes reach callbacks only from the engine listener.
     */
    @Override
    public void undo() {
    }

    @Override
    public void redo() {
    }

    @Override
    public void setHandWritingEnable(boolean enable) {
    }

    @Override
    public void addInputListener(CanvasApi.InputListener listener) {
        // All input and operation listener bookkeeping is delegated to the helper.
        getHelper().addInputListener(listener);
    }

    @Override
    public void addOperationListener(CanvasApi.OperationListener listener) {
        getHelper().addOperationListener(listener);
    }

    @Override
    public void removeInputListener(CanvasApi.InputListener listener) {
        getHelper().removeInputListener(listener);
    }

    @Override
    public void removeOperationListener(CanvasApi.OperationListener listener) {
        getHelper().removeOperationListener(listener);
    }

    @Override
    public Pair<Long, PointF> getLastOperateInfo() {
        return getHelper().getLastOperateInfo();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The helper sees the event first, but the returned result comes only from the engine.
        getHelper().onGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getHelper().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        getHelper().onApplyWindowInsets(view, insets);
        // The insets are returned unchanged, so this view consumes nothing and the helper only
        // observes them.
        return insets;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Installed on each attach, after the engine's own attach handling.
        setOnApplyWindowInsetsListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper is told the new size only after the engine has processed it.
        getHelper().onSizeChanged(w, h, oldw, oldh);
    }
}
