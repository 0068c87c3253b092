/*
 * Wraps one engine canvas view inside a layout and adapts the engine's listener callbacks to the
 * smaller OnCanvasListener interface. The constructor creates the inner view first, so every other
 * method can forward to it directly. Each registered OnCanvasListener is paired in a map with the
 * DrawStatusListener adapter built for it. The adapter passes load and save results through
 * unchanged, translates pen and step values with the two convert methods, and ignores the other
 * engine events. Unregistering uses the map to find the adapter to detach, and release empties the
 * map before releasing the inner view.
 */
package com.vivo.penengine.impl;

import com.torviria.core.utils.VReflectionUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.penengine.classic.impl.StepType;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.VivoCanvasView;

import java.util.HashMap;
import java.util.Set;

import util.Logger;

/**
 * A FrameLayout holding one VivoCanvasView that fills it. Public calls log and then forward to that
 * view, so callers never touch engine listener types directly.
 */
public class VivoCanvasViewImpl extends FrameLayout {
    private static final String TAG = "VivoCanvasViewImpl";
    /**
     * Created in the constructor and not reassigned anywhere in this class, so the forwarding
     * methods call it without a null check.
     */
    private VivoCanvasView mVivoCanvasView;
    /**
     * Maps each caller listener to the adapter instance actually registered on the inner view;
     * unregistering needs that same instance, because a newly built adapter would be a different
     * object.
     */
    private final HashMap<OnCanvasListener, DrawStatusListener> mDrawListenerHashMap = new HashMap<>();

    public interface OnCanvasListener {
        void onPathLoaded(boolean succeed);

        void onPenChange(int newPenType);

        void onSave(boolean succeed, String path);

        void onStepChanged(StepType stepType);
    }

    public VivoCanvasViewImpl(Context context) {
        this(context, null);
    }

    public VivoCanvasViewImpl(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VivoCanvasViewImpl(Context context, AttributeSet attributeSet, int styleAttr) {
        super(context, attributeSet, styleAttr);
        Logger.debug(TAG, "invoke construction");
        mVivoCanvasView = new VivoCanvasView(context);
        addView(mVivoCanvasView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        VReflectionUtils.setNightMode(this, 0);
    }

    /**
     * Codes reported through onPenChange: pencil 1, fountain pen 2, mark pen 3, watercolor 4,
     * lasso 5, point erase 6, stroke erase 7, from the engine's pen types (pencil 4, fountain 2,
     * marker 3, watercolor 5, lasso 8, point eraser 6, stroke eraser 7). Any other type gives 0.
     */
    private int convertToPenType(int penKind) {
        // Checks run in sequence and each returns at once; an input such as 1 or 9 fails every
        // test and reaches the final ternary, which yields 0.
        if (penKind == 2) {
            return 2;
        }
        if (penKind == 4) {
            return 1;
        }
        if (penKind == 3) {
            return 3;
        }
        if (penKind == 5) {
            return 4;
        }
        if (penKind == 8) {
            return 5;
        }
        if (penKind == 6) {
            return 6;
        }
        return penKind == 7 ? 7 : 0;
    }

    /**
     * Anything other than NEW, UNDO, REDO or CLEAR_UNDO (the steps cleared), null included, gives
     * null, so onStepChanged can be called with null.
     */
    private StepType convertToStepType(com.vivo.penengine.engine.entity.StepType stepOperation) {
        // Comparisons are by identity on enum constants, so a null argument matches none of them
        // and falls through to the final ternary.
        if (stepOperation == com.vivo.penengine.engine.entity.StepType.NEW) {
            return StepType.NEW;
        }
        if (stepOperation == com.vivo.penengine.engine.entity.StepType.UNDO) {
            return StepType.UNDO;
        }
        if (stepOperation == com.vivo.penengine.engine.entity.StepType.REDO) {
            return StepType.REDO;
        }
        // CLEAR_UNDO is the only engine step whose name changes here, becoming CLEAR.
        return stepOperation == com.vivo.penengine.engine.entity.StepType.CLEAR_UNDO ? StepType.CLEAR : null;
    }

    public boolean canRedo() {
        Logger.debug(TAG, "invoke canRedo");
        return mVivoCanvasView.canRedo();
    }

    public boolean canUndo() {
        Logger.debug(TAG, "invoke canUndo");
        return mVivoCanvasView.canUndo();
    }

    public void clearAll() {
        Logger.debug(TAG, "invoke clearAll");
        mVivoCanvasView.clearCanvas();
    }

    public void clearLassoMode() {
        Logger.debug(TAG, "invoke clearLassoMode");
        mVivoCanvasView.clearLassoMode();
    }

    public void clearStep() {
        Logger.debug(TAG, "invoke clearStep");
        mVivoCanvasView.clearStep();
    }

    public RectF getContentRange() {
        Logger.debug(TAG, "invoke getContentRange");
        return mVivoCanvasView.getContentRange();
    }

    @Deprecated
    public int getVisibleMaxSize() {
        Logger.debug(TAG, "invoke getVisibleMaxSize");
        return mVivoCanvasView.getVisibleMaxSize();
    }

    @Deprecated
    public float getVisibleTop() {
        // Returns a fixed 0 without consulting the inner view, and setVisibleTop does nothing, so
        // a value passed there is never read back here.
        return 0.0f;
    }

    public VivoCanvasView getVivoCanvasView() {
        Logger.debug(TAG, "invoke getVivoCanvasView");
        return this.mVivoCanvasView;
    }

    public boolean hasBaseLayer() {
        Logger.debug(TAG, "invoke hasBaseLayer");
        return mVivoCanvasView.hasBaseLayer();
    }

    /**
     * Returns nothing; the adapter's onPathLoaded pass-through is the route by which a load result
     * reaches OnCanvasListener callers.
     */
    public void load(String path) {
        Logger.debug(TAG, "invoke load: path=" + path);
        mVivoCanvasView.load(path);
    }

    public void registerOnCanvasListener(OnCanvasListener onCanvasListener) {
        // A null listener is logged as an error and ignored, so the map never gets a null key.
        if (onCanvasListener == null) {
            Logger.error(TAG, "failed to invoke registerOnCanvasListener: listener is null");
            return;
        }
        Logger.debug(TAG, "invoke registerOnCanvasListener");
        final OnCanvasListener onCanvasListener2 = onCanvasListener;
        // A new adapter is built on every registration; it calls this instance's converters, so
        // pen and step values reach the caller already translated.
        DrawStatusListener drawListener = new DrawStatusListener() {
            @Override
            public void onPathLoaded(boolean succeed) {
                onCanvasListener2.onPathLoaded(succeed);
            }

            @Override
            public void onPenChange(int penKind) {
                // For example, engine pencil code 4 reaches the caller as 1, and watercolor code 5
                // as 4.
                onCanvasListener2.onPenChange(VivoCanvasViewImpl.this.convertToPenType(penKind));
            }

            @Override
            public void onSave(boolean succeed, String path) {
                onCanvasListener2.onSave(succeed, path);
            }

            @Override
            public void onStepChanged(com.vivo.penengine.engine.entity.StepType stepOperation) {
                // Passes null to the caller when the engine step is not one of the four mapped
                // constants.
                onCanvasListener2.onStepChanged(VivoCanvasViewImpl.this.convertToStepType(stepOperation));
            }

            // These four engine callbacks have empty bodies, so erase-none-tape, lasso selection,
            // tape state and internal pen-type events never reach an OnCanvasListener.
            @Override
            public void onEraseNoneTape() {
            }

            @Override
            public void onLassoSelected(Set<Integer> ids) {
            }

            @Override
            public void onTapeShowStateChanged(TapeRedrawReason reason) {
            }

            @Override
            public void changePenTypeByInternal(int penType) {
            }
        };
        // Registering the same listener again unregisters its previous adapter and replaces its
        // map entry with the new one.
        DrawStatusListener oldListener = mDrawListenerHashMap.put(onCanvasListener, drawListener);
        if (oldListener != null) {
            mVivoCanvasView.unregisterDrawStatusListener(oldListener);
        }
        // The old adapter is detached before the new one is added, so one caller listener never
        // has two adapters attached to the inner view at once.
        mVivoCanvasView.registerDrawStatusListener(drawListener);
    }

    public void release() {
        Logger.debug(TAG, "invoke release");
        // The map is cleared without detaching each adapter, so a later unregisterOnCanvasListener
        // for an earlier listener finds no entry and returns without touching the inner view.
        mDrawListenerHashMap.clear();
        mVivoCanvasView.release();
    }

    /**
     * Returns nothing; the adapter's onSave pass-through is the route by which a success flag and
     * path reach OnCanvasListener callers.
     */
    public void save(String path) {
        Logger.debug(TAG, "invoke save: path=" + path);
        mVivoCanvasView.save(path);
    }

    public Bitmap screenshot(RectF rectF) {
        Logger.debug(TAG, "invoke screenshot");
        return mVivoCanvasView.screenshot(rectF);
    }

    public void setBaseLayer(Bitmap bitmap) {
        Logger.debug(TAG, "invoke setBaseLayer: bitmap=" + bitmap);
        mVivoCanvasView.setBaseLayer(bitmap);
    }

    /**
     * Accepts the arguments and does nothing with them; the inner view is not informed.
     */
    @Deprecated
    public void setVisibleSize(float x, float y) {
    }

    @Deprecated
    public void setVisibleTop(float y) {
    }

    public void stretchCanvasBottom(int bottomOffset) {
        Logger.debug(TAG, "invoke stretchCanvasBottom: bottomOffset=" + bottomOffset);
        mVivoCanvasView.stretchCanvasBottom(bottomOffset);
    }

    public void stretchCanvasTop(int topOffset) {
        Logger.debug(TAG, "invoke stretchCanvasTop: topOffset=" + topOffset);
        mVivoCanvasView.stretchCanvasTop(topOffset);
    }

    public void unregisterOnCanvasListener(OnCanvasListener onCanvasListener) {
        // Removing a listener that was never registered, or was already removed, returns null and
        // the method exits before logging; a null argument behaves the same because no null key is
        // ever stored.
        DrawStatusListener drawListener = mDrawListenerHashMap.remove(onCanvasListener);
        if (drawListener == null) {
            return;
        }
        Logger.debug(TAG, "invoke unregisterOnCanvasListener");
        mVivoCanvasView.unregisterDrawStatusListener(drawListener);
    }
}
