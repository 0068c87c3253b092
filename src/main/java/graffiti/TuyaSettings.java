package graffiti;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.tuya.CanvasApi;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.VivoCanvasView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stylus state for the doodle tools: whether a stylus is connected and whether only the pen may
 * draw. It also binds the painting kit to the canvas in front: the kit's current pen is what the
 * canvas draws with, the kit's undo and redo act on it, and the canvas's reports (steps, tapes,
 * erasing) reach the kit's listeners.
 */
public final class TuyaSettings {
    private static final TuyaSettings INSTANCE = new TuyaSettings();

    /** Hears the bound canvas: its steps, its tapes and what it redraws. */
    public interface CanvasListener {
        default void onStepChanged(StepType stepType) {
        }

        default void onTapeShowStateChanged(TapeRedrawReason reason) {
        }

        default void onEraseNoneTape() {
        }

        default void changePenTypeByInternal(int penType) {
        }

        default void onCanvasRefresh(String tag, int index, Object data) {
        }

        default void onCanvasUpdate(String tag, int index, Object data) {
        }
    }

    /** Hears the canvas while the easy picker may show: hovering, tapes and requests to close. */
    public interface TapeListener {
        default void onHoverMove(int x, int y) {
        }

        default void onDismissRequest() {
        }

        default void onStepChanged(StepType stepType) {
        }

        default void onEraseNoneTape() {
        }

        default void onTapeShowStateChanged(TapeRedrawReason reason) {
        }

        default void onTapeChanged(String pkg, int action, Object data) {
        }

        default void onTapeDeleted(String pkg, int action, Object data) {
        }
    }

    private volatile boolean stylusConnected;
    private volatile boolean onlyPenGraffitiEnabled;

    private final List<CanvasListener> canvasListeners = new CopyOnWriteArrayList<>();
    private final List<TapeListener> tapeListeners = new CopyOnWriteArrayList<>();
    private WeakReference<VivoCanvasView> canvasRef = new WeakReference<>(null);
    private Context appContext;

    private final DrawStatusListener drawStatusListener = new DrawStatusListener() {
        @Override
        public void onEraseNoneTape() {
            for (CanvasListener listener : canvasListeners) {
                listener.onEraseNoneTape();
            }
            for (TapeListener listener : tapeListeners) {
                listener.onEraseNoneTape();
            }
        }

        @Override
        public void onLassoSelected(Set<Integer> ids) {
        }

        @Override
        public void onStepChanged(StepType stepType) {
            for (CanvasListener listener : canvasListeners) {
                listener.onStepChanged(stepType);
            }
            for (TapeListener listener : tapeListeners) {
                listener.onStepChanged(stepType);
            }
        }

        @Override
        public void onPenChange(int pen) {
        }

        @Override
        public void onSave(boolean stat, String taskId) {
        }

        @Override
        public void onTapeShowStateChanged(TapeRedrawReason reason) {
            for (CanvasListener listener : canvasListeners) {
                listener.onTapeShowStateChanged(reason);
            }
            for (TapeListener listener : tapeListeners) {
                listener.onTapeShowStateChanged(reason);
            }
        }

        @Override
        public void onPathLoaded(boolean stat) {
        }

        @Override
        public void changePenTypeByInternal(int penType) {
            for (CanvasListener listener : canvasListeners) {
                listener.changePenTypeByInternal(penType);
            }
        }
    };

    /** Any change of the kit's pens goes to the bound canvas as its current pen. */
    private final PenManager.PenChangeListener penChangeListener = new PenManager.PenChangeListener() {
        @Override
        public void onCurrentPenChanged(PenData oldPen, PenData newPen) {
            applyCurrentPen();
        }

        @Override
        public void onPenColorChanged(int penType, int color) {
            applyCurrentPen();
        }

        @Override
        public void onPenAlphaChanged(int penType, int alpha) {
            applyCurrentPen();
        }

        @Override
        public void onPenSizeLevelChanged(int penType, int level) {
            applyCurrentPen();
        }
    };

    private TuyaSettings() {
    }

    public static TuyaSettings getInstance() {
        return INSTANCE;
    }

    public void setStylusConnected(boolean connected) {
        stylusConnected = connected;
    }

    public boolean isStylusConnected() {
        return stylusConnected;
    }

    public void setOnlyPenGraffitiEnabled(boolean enabled) {
        onlyPenGraffitiEnabled = enabled;
    }

    public boolean isOnlyPenGraffitiEnabled() {
        return onlyPenGraffitiEnabled;
    }

    // region canvas

    /**
     * Makes the canvas the one the kit draws on: it takes the kit's current pen now and on every
     * change, and its reports reach the kit. A canvas bound before is let go.
     */
    public synchronized void bindCanvas(Context context, VivoCanvasView canvas) {
        VivoCanvasView old = canvasRef.get();
        if (old == canvas) {
            return;
        }
        if (old != null) {
            old.unregisterDrawStatusListener(drawStatusListener);
        }
        canvasRef = new WeakReference<>(canvas);
        appContext = context == null ? null : context.getApplicationContext();
        if (canvas != null) {
            canvas.registerDrawStatusListener(drawStatusListener);
            PenManager.getInstance().addPenChangeListener(penChangeListener);
            applyCurrentPen();
        } else {
            PenManager.getInstance().removePenChangeListener(penChangeListener);
        }
    }

    /** Lets the canvas go if it is the bound one. */
    public synchronized void unbindCanvas(VivoCanvasView canvas) {
        if (canvasRef.get() == canvas && canvas != null) {
            bindCanvas(null, null);
        }
    }

    public View getCanvasView() {
        return canvasRef.get();
    }

    public void registerCanvasListener(CanvasListener listener) {
        if (listener != null && !canvasListeners.contains(listener)) {
            canvasListeners.add(listener);
        }
    }

    public void unregisterCanvasListener(CanvasListener listener) {
        canvasListeners.remove(listener);
    }

    public void addTapeListener(TapeListener listener) {
        if (listener != null && !tapeListeners.contains(listener)) {
            tapeListeners.add(listener);
        }
    }

    public void removeTapeListener(TapeListener listener) {
        tapeListeners.remove(listener);
    }

    private void applyCurrentPen() {
        if (appContext != null) {
            applyPen(PenManager.getInstance().getCurrentPen(appContext));
        }
    }

    /**
     * The canvas draws with the kit's pen: its type, colour, alpha and width. The engine has no
     * tape, so the tape (100) leaves the canvas's pen as it is.
     */
    public void applyPen(PenData penData) {
        VivoCanvasView canvas = canvasRef.get();
        if (canvas == null || penData == null || penData.getPenType() == 100) {
            return;
        }
        Pen pen = new Pen(penData.getPenType());
        pen.setPenColor(penData.getColor());
        pen.setPenAlpha(penData.getAlpha());
        pen.setMaxAlpha(penData.getAlphaMax());
        pen.setPenSize(penData.getPenSize());
        if (penData.getSizeLevel() >= 0 && penData.getSizeLevel() < Pen.SizeLevel.values().length) {
            pen.setSizeLevel(Pen.SizeLevel.values()[penData.getSizeLevel()]);
        }
        canvas.setPen(pen);
    }

    public boolean canUndo() {
        VivoCanvasView canvas = canvasRef.get();
        return canvas != null && canvas.canUndo();
    }

    public boolean canRedo() {
        VivoCanvasView canvas = canvasRef.get();
        return canvas != null && canvas.canRedo();
    }

    public void undo() {
        VivoCanvasView canvas = canvasRef.get();
        if (canvas != null) {
            canvas.undo();
        }
    }

    public void redo() {
        VivoCanvasView canvas = canvasRef.get();
        if (canvas != null) {
            canvas.redo();
        }
    }

    /** The canvas's bounds on screen; empty without a canvas. */
    public void getCanvasBounds(Rect out) {
        View canvas = canvasRef.get();
        if (canvas == null || !canvas.getGlobalVisibleRect(out)) {
            out.setEmpty();
        }
    }

    /** The time and place of the last touch on the canvas, when the canvas keeps them. */
    public Pair<Long, PointF> getLastOperatePoint() {
        View canvas = canvasRef.get();
        return canvas instanceof CanvasApi ? ((CanvasApi) canvas).getLastOperateInfo() : null;
    }

    /** The middle of the canvas on screen, or of the screen without a canvas. */
    public PointF getDefaultPoint(Context context) {
        Rect bounds = new Rect();
        getCanvasBounds(bounds);
        if (bounds.isEmpty()) {
            return new PointF(context.getResources().getDisplayMetrics().widthPixels / 2f,
                    context.getResources().getDisplayMetrics().heightPixels / 2f);
        }
        return new PointF(bounds.exactCenterX(), bounds.exactCenterY());
    }

    /** Whether the canvas's window has the focus. */
    public boolean isFocused() {
        View canvas = canvasRef.get();
        return canvas != null && canvas.hasWindowFocus();
    }

    public boolean isStylusTouching() {
        View canvas = canvasRef.get();
        return canvas instanceof CanvasApi && ((CanvasApi) canvas).isStylusTouching();
    }

    // endregion
}
