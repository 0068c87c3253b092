/*
 * Shows a doodle canvas built on the pen engine's canvas view and exposes it through the notes
 * app's canvas interfaces. Listener registration, touch and generic-motion events, size changes
 * and attach/detach calls are forwarded to one lazily created CanvasHelper, after or before the
 * engine handles them. loadData loads a data file into the engine after wiping any existing
 * content, and remembers its path. extractData wraps that path in a new data bean together with
 * the current change flag. dispatchTouchEvent records a touch time and a touching flag before the
 * engine sees each event, and several interface methods are left empty or return constants.
 */
package com.android.notes.tuya.crossdevice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import canvas.CanvasContract;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.tuya.CanvasApi;
import com.android.notes.tuya.CanvasHelper;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.StatisticsUtils;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.VivoCanvasView;

import java.io.File;
import java.io.IOException;

public class GraffitiCanvasView extends VivoCanvasView implements CanvasContract, CanvasApi {

    /**
     * Copied into every bean built by extractData. It is set only through setGraffitiChange, and
     * cleared by clearAll and by extractData(true).
     */
    private boolean graffitiChanged;

    private CanvasHelper helper;

    /**
     * Wall-clock milliseconds of the latest event of any action that passed through
     * dispatchTouchEvent, not only of downs.
     */
    private long touchTime;

    /**
     * Holds the last non-empty path given to loadData and is read back by createDataBean. It stays
     * null until such a load happens.
     */
    private String assetPath; //涂鸦资源地址

    /**
     * Volatile so a read from another thread sees the latest value. It is true from ACTION_DOWN
     * until ACTION_UP or ACTION_CANCEL.
     */
    private volatile boolean touching = false;

    /**
     * Starts true. loadGraffiti lowers it before clearing existing content, and only
     * setShouldStepChange raises it again.
     */
    private volatile boolean shouldStepChange = true;

    public GraffitiCanvasView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraffitiCanvasView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created on first use rather than in the constructors, so every forwarding method and view
     * callback shares this one instance.
     */
    private CanvasHelper getHelperLazy() {
        if (helper == null) {
            helper = new CanvasHelper();
        }
        return helper;
    }

    @Override
    public View getVivoCanvas() {
        return this;
    }

    @Override
    public void addInputListener(final CanvasApi.InputListener l) {
        getHelperLazy().addInputListener(l);
    }

    @Override
    public boolean isStylusTouching() {
        return getHelperLazy().isStylusTouching();
    }

    @Override
    public void removeInputListener(final CanvasApi.InputListener l) {
        getHelperLazy().removeInputListener(l);
    }

    @Override
    public void addCanvasCallback(final CanvasApi.CanvasCallback l) {

    }

    @Override
    public void removeCanvasCallback(final CanvasApi.CanvasCallback l) {

    }

    @Override
    public void removeOperationListener(final CanvasApi.OperationListener l) {
        getHelperLazy().removeOperationListener(l);
    }

    @Override
    public View getCanvasView() {
        return this;
    }

    @Override
    public void addOperationListener(final CanvasApi.OperationListener l) {
        getHelperLazy().addOperationListener(l);
    }

    @Override
    public float getVisibleTop() {
        return 0;
    }

    @Override
    public void setVisibleTop(float top) {

    }

    @Override
    public Pair<Long, PointF> getLastOperateInfo() {
        return getHelperLazy().getLastOperateInfo();
    }

    @Override
    public void setIsChange(final boolean flag) {

    }

    public void setOnScrollModelChangeListener(ScrollModelListener l) {

    }

    @Override
    public boolean isContentEmpty() {
        // Counts as empty when the engine reports no content range at all or a range with zero
        // area.
        final RectF range = super.getContentRange();
        return range == null || range.isEmpty();
    }

    @Override
    public HandwrittenDataBean extractData(boolean update) {
        // Each call builds a new bean with a newly generated id. Two extractions of unchanged
        // content therefore carry different ids but the same file path.
        HandwrittenDataBean dataBean = createDataBean(this);
        dataBean.setChanged(graffitiChanged);
        // The flag is copied into the bean before it is cleared. The bean reports the change, and
        // the next extraction reports false unless setGraffitiChange(true) runs in between.
        if (update) {
            setGraffitiChange(false);
        }
        return dataBean;
    }

    @Override
    public HandwrittenDataBean getData() {
        return null;
    }

    @Override
    public void clearAll() {
        super.clearCanvas();
        graffitiChanged = false;
    }

    @Override
    public void loadData(final HandwrittenDataBean data, final long id, final TapeState tapeState) {
        // A null or empty path leaves both the canvas and assetPath untouched, and id and
        // tapeState are not used. assetPath is assigned even when loadGraffiti returned early
        // because the file could not be created.
        if (!TextUtils.isEmpty(data.getFilePath())) {
            loadGraffiti(data.getFilePath());
            assetPath = data.getFilePath();
        }
    }

    public static HandwrittenDataBean createDataBean(final GraffitiCanvasView view) {
        // The path is null when nothing has been loaded into the view yet.
        final HandwrittenDataBean data = new HandwrittenDataBean(1, GuidGenerator.generate());
        data.setFilePath(view.getAssetPath());
        return data;
    }

    private void loadGraffiti(String path) {
        LogUtils2.debug("GraffitiCanvasView", "<loadGraffiti>" + path);
        RectF range = super.getContentRange();
        // Existing strokes, step history and lasso mode are cleared first, so the loaded file does
        // not draw on top of old content. shouldStepChange is lowered before these calls.
        if (range != null && !range.isEmpty()) {
            shouldStepChange = false;
            super.clearCanvas();
            clearStep();
            clearLassoMode();
        }
        final File file = new File(path);
        // A missing file is created empty so that the engine always loads from an existing file.
        // If creation fails, the error is logged and reported and nothing is loaded, and any
        // content cleared above stays cleared.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtils2.error("GraffitiCanvasView", "loadGraffiti ", e);
                ReportUtils.reportEvent("10065_28", 2, 1, "10065_28_2", 1, StatisticsUtils.getExceptionInfo(e));
                return;
            }
        }
        super.load(path);
    }

    public String getAssetPath() {
        return assetPath;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getHelperLazy().onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded for every event before the engine handles it, so getTouchTime reflects the
        // latest dispatch even if the event is not consumed.
        touchTime = System.currentTimeMillis();
        setIsTouching(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper observes the event first, and the engine's result is what is returned.
        getHelperLazy().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        getHelperLazy().onGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    public void setGraffitiChange(boolean change) {
        this.graffitiChanged = change;
    }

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
     * Adapts DrawStatusListener to two optional hooks. onPenChange stores the new type in one kept
     * Pen and passes it to applyPen, and onPathLoaded calls handlePathLoaded; both hooks do
     * nothing unless a subclass overrides them.
     */
    public abstract static class PenStatusAdapter implements DrawStatusListener {
        /**
         * The same Pen object is mutated and passed on every change, so a caller keeping a
         * reference will see later type changes.
         */
        private final Pen pen = new Pen();

        @Override
        public void onPenChange(final int penType) {
            pen.setPenType(penType);
            applyPen(pen);
        }

        @Override
        public void onSave(boolean result, String path) {

        }

        public void applyPen(Pen pen) {

        }

        @Override
        public void onPathLoaded(boolean isLoaded) {
            handlePathLoaded();
        }

        public void handlePathLoaded() {

        }

    }

    private void setIsTouching(MotionEvent event) {
        int action = event.getAction();
        // The unmasked action value is compared, so moves and secondary-pointer downs and ups
        // leave the flag as it is.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
    }

    public long getTouchTime() {
        return touchTime;
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean getShouldStepChange() {
        return shouldStepChange;
    }

    /**
     * The new value is logged before it is stored.
     */
    public void setShouldStepChange(boolean shouldStepChange) {
        LogUtils2.debug("GraffitiCanvasView", "setShouldStepChange = " + shouldStepChange);
        this.shouldStepChange = shouldStepChange;
    }
    
    public interface ScrollModelListener {}
}
