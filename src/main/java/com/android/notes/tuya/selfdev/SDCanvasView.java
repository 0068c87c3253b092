/*
 * A drawing canvas built on the engine's VivoCanvasView that implements the app's CanvasApi. Input
 * and operation listeners, stylus state, last-operation info and the attach, detach, size, touch
 * and generic motion events all go to one lazily created CanvasHelper. Canvas callbacks live in a
 * copy-on-write set. A single DrawStatusListener, registered with the engine when the first
 * callback is added, passes engine events out to that set. release lets the engine release first.
 * Then, found by reflection and after a 100 ms delay, the engine's draw module is pointed at
 * application-context objects.
 */
package com.android.notes.tuya.selfdev;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.tuya.CanvasApi;
import com.android.notes.tuya.CanvasHelper;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.ReflectUtils;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.DoodleEngine;
import com.vivo.penengine.engine.draw.DrawModule;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.engine.view.VivoCanvasView;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SDCanvasView extends VivoCanvasView implements CanvasApi {

    /**
     * Bound to the looper of the thread that constructs the view; release posts its delayed draw
     * module cleanup here.
     */
    private final Handler handler = new Handler(Looper.myLooper());

    /**
     * Created on the first addCanvasCallback. Copy-on-write iteration runs over a snapshot, so a
     * callback may add or remove callbacks while the loops below run. Set semantics mean a
     * callback added twice is called only once.
     */
    private CopyOnWriteArraySet<CanvasCallback> listeners;
    /**
     * The one engine listener shared by all callbacks. It is set and registered in
     * addCanvasCallback, and unregistered and cleared by removeCanvasCallback.
     */
    private DrawStatusListener drawStatusListener;
    private CanvasHelper helper;
    /**
     * The last value reported by the engine's onPathLoaded; read by isContentEmpty.
     */
    private boolean pathLoaded;

    @Override
    public void setVisibleTop(float visibleTop) {

    }

    public SDCanvasView(Context context) {
        super(context);
    }

    public SDCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SDCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created on first use by any delegating method, so listener registration and event forwarding
     * share one helper.
     */
    private CanvasHelper getHelperLazy() {
        if (helper == null) {
            helper = new CanvasHelper();
        }
        return helper;
    }

    /**
     * Runs after release, on the handler. It swaps the draw module's content view and context for
     * objects on the application context and clears its lasso popup and status listener, so the
     * module no longer refers to this view's context. A missing or inaccessible field is logged,
     * and the assignments after it are skipped.
     */
    private void releaseDrawModule(DrawModule drawModule) {
        try {
            final Context appContext = getContext().getApplicationContext();
            ReflectUtils.setField(drawModule, "mContentView", new View(appContext));
            ReflectUtils.setField(drawModule, "mContext", appContext);
            ReflectUtils.setField(drawModule, "mLassoMenuPopupWindow", null);
            ReflectUtils.setField(drawModule, "mDrawStatusListener", null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            AppLog.error("SDCanvasView", "release: setField ", e);
        }
    }

    @Override
    public void addOperationListener(OperationListener listener) {
        getHelperLazy().addOperationListener(listener);
    }

    @Override
    public void removeCanvasCallback(CanvasCallback listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
        // The engine listener is unregistered once no callbacks remain, including when none were
        // ever added, so a later addCanvasCallback registers a new one.
        if (listeners == null || listeners.isEmpty()) {
            if (drawStatusListener != null) {
                unregisterDrawStatusListener(drawStatusListener);
                drawStatusListener = null;
            }
        }
    }

    @Override
    public void clearAll() {
        super.clearCanvas();
    }

    @Override
    public boolean isContentEmpty() {
        // Drawn content decides first: a non-empty content range means not empty. Without one, a
        // loaded path means empty; otherwise the canvas counts as empty only when it has no base
        // layer. Example: empty range, pathLoaded false and a base layer present gives false.
        RectF range = getContentRange();
        if (range != null && !range.isEmpty()) {
            return false;
        }
        if (pathLoaded) {
            return true;
        }
        return !hasBaseLayer();
    }

    @Override
    public void addInputListener(InputListener listener) {
        getHelperLazy().addInputListener(listener);
    }

    @Override
    public void removeOperationListener(OperationListener listener) {
        getHelperLazy().removeOperationListener(listener);
    }

    @Override
    public View getCanvasView() {
        return this;
    }

    @Override
    public Pair<Long, PointF> getLastOperateInfo() {
        return getHelperLazy().getLastOperateInfo();
    }

    @Override
    public float getVisibleTop() {
        return 0;
    }

    @Override
    public View getVivoCanvas() {
        return this;
    }

    @Override
    public void addCanvasCallback(CanvasCallback listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        listeners.add(listener);
        // Only one status listener is registered at a time; later callbacks just join the set it
        // iterates.
        if (drawStatusListener == null) {
            drawStatusListener = new DrawStatusListener() {
                // Tape, lasso, internal pen type and erase-none events are ignored; only pen,
                // step, path-loaded and save events reach callbacks.
                @Override
                public void onTapeShowStateChanged(TapeRedrawReason tapeRedrawReason) {}

                @Override
                public void onLassoSelected(Set selectedPageInfos) {}

                @Override
                public void changePenTypeByInternal(int i) {}

                @Override
                public void onPenChange(int penType) {
                    // Each event goes to every non-null callback in the set's snapshot; the same
                    // loop is used for step, path-loaded and save events.
                    if (listeners != null && !listeners.isEmpty()) {
                        Iterator<CanvasCallback> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            CanvasCallback canvasCallback = iterator.next();
                            if (canvasCallback != null) {
                                canvasCallback.onPenChange(penType);
                            }
                        }
                    }
                }

                @Override
                public void onStepChanged(StepType stepType) {
                    if (listeners != null && !listeners.isEmpty()) {
                        Iterator<CanvasCallback> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            CanvasCallback canvasCallback = iterator.next();
                            if (canvasCallback != null) {
                                canvasCallback.onStepChanged(stepType);
                            }
                        }
                    }
                }

                @Override
                public void onPathLoaded(boolean pathLoaded) {
                    // Stored before notifying, so callbacks that call isContentEmpty see the new
                    // value.
                    SDCanvasView.this.pathLoaded = pathLoaded;
                    if (listeners != null && !listeners.isEmpty()) {
                        Iterator<CanvasCallback> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            CanvasCallback canvasCallback = iterator.next();
                            if (canvasCallback != null) {
                                canvasCallback.onPathLoaded(pathLoaded);
                            }
                        }
                    }
                }

                @Override
                public void onEraseNoneTape() {}

                @Override
                public void onSave(boolean isSuccess, String msg) {
                    if (listeners != null && !listeners.isEmpty()) {
                        Iterator<CanvasCallback> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            CanvasCallback canvasCallback = iterator.next();
                            if (canvasCallback != null) {
                                canvasCallback.onSave(isSuccess, msg);
                            }
                        }
                    }
                }
            };
            registerDrawStatusListener(drawStatusListener);
        }
    }

    @Override
    public void removeInputListener(InputListener listener) {
        getHelperLazy().removeInputListener(listener);
    }

    @Override
    public boolean isStylusTouching() {
        return getHelperLazy().isStylusTouching();
    }

    /**
     * For both attach and detach, the engine's handling runs first and the helper is then given
     * this view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getHelperLazy().onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHelperLazy().onDetachedFromWindow(this);
    }

    /**
     * For generic motion and touch events, the helper sees the event before the engine handles it.
     * The helper's result is discarded and the engine's answer is returned.
     */
    @Override
    public boolean onGenericMotionEvent( MotionEvent event ) {
        getHelperLazy().onGenericMotionEvent( event );
        return super.onGenericMotionEvent( event );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getHelperLazy().onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getHelperLazy().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Runs the engine's own release, then reaches by reflection from the DoodleView to its private
     * mDoodleEngine and that engine's private mDrawModule. A null at any step is logged and ends
     * the call. Reflection errors are logged and leave the module alone. The module itself is
     * cleaned 100 ms later on the handler.
     */
    @Override
    public void release() {
        super.release();
        DoodleView doodleView = getDoodleView();
        if (doodleView == null) {
            AppLog.info("SDCanvasView","release() called 1");
            return;
        }
        final DoodleEngine doodleEngine;
        try {
            doodleEngine = (DoodleEngine)ReflectUtils.getField(
                    doodleView, DoodleView.class, "mDoodleEngine");
            if (doodleEngine == null) {
                AppLog.info("SDCanvasView","release() called 2");
                return;
            }

            DrawModule drawModule = (DrawModule)ReflectUtils.getField(
                    doodleEngine, DoodleEngine.class, "mDrawModule");
            if (drawModule == null) {
                AppLog.info("SDCanvasView","release() called 3");
                return;
            }

            handler.postDelayed(() -> releaseDrawModule(drawModule), 100/* ms*/);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            AppLog.error("SDCanvasView","release: ", e);
        }
    }
}
