/*
 * Hosts a pen-drawing canvas as a FrameLayout that stacks the drawing layers and forwards most
 * public calls to one IDoodleEngine, which the constructor creates and starts. Touch events go to
 * the engine, but first this view records the last stylus position and treats the stylus primary
 * button as a temporary eraser switch. Events the engine consumes are then reported with the
 * view's window rectangle to an optional TouchCallback. Engine status callbacks may arrive on any
 * thread and are replayed on the main thread to a list of DrawStatusListeners, whose registration
 * and clearing are also moved to the main thread. Lifecycle hooks (attach, detach, size,
 * configuration, visibility, focus) are passed on to the engine, and release() drops the listeners
 * and releases the engine.
 */
package com.vivo.penengine.engine.view;

import com.torviria.core.utils.VReflectionUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.entity.TapeRedrawReason;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.common.util.BrushSizeUtil;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.engine.DoodleEngine;
import com.vivo.penengine.engine.IDoodleEngine;
import com.vivo.penengine.engine.draw.DrawModuleCallback;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.draw.smart.general.view.SmartFrameView;
import com.vivo.penengine.engine.entity.StepType;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.util.PressureUtil;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The window-insets listener interface is implemented on the view itself, and that listener is
 * registered only between onAttachedToWindow and onDetachedFromWindow.
 */
public class DoodleView extends FrameLayout implements IDoodleView, View.OnApplyWindowInsetsListener {
    private static final String TAG = "DoodleView";
    /**
     * Created once in the constructor with this view passed in, and never replaced, so every
     * delegate method below calls the same engine instance.
     */
    private final IDoodleEngine mDoodleEngine;
    /**
     * Only one size listener is held; registering replaces the previous one. It is notified from
     * both onSizeChanged and onApplyWindowInsets.
     */
    private OnSizeChangeListener mSizeChangeListener;
    /**
     * Looked up once in the constructor; dispatchHoverEvent checks it for null before asking
     * whether touch exploration is on.
     */
    private AccessibilityManager mAccessibilityManager;
    /**
     * Receives only touch events that the engine reported as consumed; release() sets it back to
     * null.
     */
    private TouchCallback mTouchCallback;
    /**
     * Mirrors the value last passed to the engine so that isHandwrittenNotesMode can answer
     * without a call into the engine.
     */
    private boolean mIsHandwrittenNotesMode = false;

    /**
     * A copy-on-write list, so each dispatch loop iterates a snapshot and a listener may register
     * or unregister during its own callback without disturbing the loop. All mutations are routed
     * to the main thread.
     */
    private final CopyOnWriteArrayList<DrawStatusListener> mDrawStatusListenerList = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper. Dispatches and list changes from background threads are posted
     * here, so they run on the main thread in the order they were posted.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 悬停事件订阅者
    private OnHoverEventListener mHoverEventListener;
    /**
     * Updated only while touch exploration is enabled, and only from hover-enter and hover-move
     * events.
     */
    private float mLastHoverX = 0;
    private float mLastHoverY = 0;
    /**
     * Holds the wall-clock time from System.currentTimeMillis and the raw screen point of the
     * latest stylus touch. It stays null until the first stylus touch and is reset to null
     * whenever the size or window insets change.
     */
    private Pair<Long, PointF> mLastOperateInfo;
    private float mLastDownX = 0;
    private float mLastDownY = 0;
    /**
     * Read in the constructor and refreshed in onConfigurationChanged. The engine is told only
     * when the value actually flips.
     */
    protected boolean mIsNightMode;
    /**
     * Key of a Settings.Secure integer that is read again on every primary-button check, so a
     * settings change takes effect at the next touch-down.
     */
    private static final String LONG_CLICK_PRIMARY_KEY_SELECT = "long_click_primary_key_select";
    /**
     * Set when a primary-button press switched listeners to the eraser, so that the matching up
     * event switches them back. It is cleared on every up event.
     */
    private boolean mIsDownChange;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The child layers are added before the engine exists, and night mode is read before the
     * engine is built so it can be passed on right after start(). The status listener below is
     * installed only after start() returns.
     */
    public DoodleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        VReflectionUtils.setNightMode(this, 0);
        addChildView(context);
        mIsNightMode = VivoNightModeUtils.isNightMode(context);
        mDoodleEngine = new DoodleEngine(this);
        mDoodleEngine.start();
        mDoodleEngine.setIsNightMode(mIsNightMode);
        // Each callback forwards to every registered listener on the main thread. When the engine
        // calls from the main thread, the loop runs at once; otherwise it is posted to
        // mMainHandler and runs later, in posting order.
        mDoodleEngine.setDrawStatusListener(new DrawStatusListener() {
            @Override
            public void changePenTypeByInternal(int eraserType) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.changePenTypeByInternal(eraserType);
                    }
                } else {
                    mMainHandler.post(() -> {
                        for (DrawStatusListener listener : mDrawStatusListenerList) {
                            listener.changePenTypeByInternal(eraserType);
                        }
                    });
                }
            }

            @Override
            public void onEraseNoneTape() {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.onEraseNoneTape();
                    }
                } else {
                    mMainHandler.post(() -> {
                        for (DrawStatusListener listener : mDrawStatusListenerList) {
                            listener.onEraseNoneTape();
                        }
                    });
                }
            }

            @Override
            public void onLassoSelected(Set<Integer> lassoColorSet) {
                // The accessibility announcement runs on the calling thread, before the thread
                // check and before any listener. Both a null set and an empty set are announced as
                // unselected.
                announceLassoContent(getContext(), lassoColorSet != null && !lassoColorSet.isEmpty());
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.onLassoSelected(lassoColorSet);
                    }
                } else {
                    mMainHandler.post(() -> {
                        for (DrawStatusListener listener : mDrawStatusListenerList) {
                            listener.onLassoSelected(lassoColorSet);
                        }
                    });
                }
            }

            @Override
            public void onPathLoaded(boolean isEmpty) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.onPathLoaded(isEmpty);
                    }
                } else {
                    mMainHandler.post(() -> {
                        for (DrawStatusListener listener : mDrawStatusListenerList) {
                            listener.onPathLoaded(isEmpty);
                        }
                    });
                }
            }

            @Override
            public void onPenChange(int penType) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The content description is updated before the listeners run, so they already
                    // see the accessibility text for the new pen type.
                    updateContentDescription(getContext(), penType);
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.onPenChange(penType);
                    }
                } else {
                    mMainHandler.post(() -> {
                        updateContentDescription(getContext(), penType);
                        for (DrawStatusListener listener : mDrawStatusListenerList) {
                            listener.onPenChange(penType);
                        }
                    });
                }
            }

            @Override
            public void onSave(boolean success, String filePath) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.onSave(success, filePath);
                    }
                } else {
                    mMainHandler.post(() -> {
                        for (DrawStatusListener listener : mDrawStatusListenerList) {
                            listener.onSave(success, filePath);
                        }
                    });
                }
            }

            @Override
            public void onStepChanged(StepType type) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.onStepChanged(type);
                    }
                } else {
                    mMainHandler.post(() -> {
                        for (DrawStatusListener listener : mDrawStatusListenerList) {
                            listener.onStepChanged(type);
                        }
                    });
                }
            }

            @Override
            public void onTapeShowStateChanged(TapeRedrawReason reason) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.onTapeShowStateChanged(reason);
                    }
                } else {
                    mMainHandler.post(() -> {
                        for (DrawStatusListener listener : mDrawStatusListenerList) {
                            listener.onTapeShowStateChanged(reason);
                        }
                    });
                }
            }
        });
        // Makes the whole canvas a single focusable accessibility node; the description follows pen changes.
        mAccessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        setFocusable(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        // This is only the initial description. updateContentDescription later replaces it with
        // the canvas text plus a drag hint whenever the pen changes.
        setContentDescription(context.getString(R.string.canvas));
    }

    /**
     * Children are added in stacking order, so each later view draws above the earlier ones:
     * background, canvas, ink surface, adjust frame, and optionally the smart frame on top.
     */
    private void addChildView(Context context) {
        BackgroundView backgroundView = new BackgroundView(context);
        VReflectionUtils.setNightMode(backgroundView, 0);
        // VReflectionUtils.setNightMode is called with 0 on this view and on each child before it
        // is added, keeping all layers alike.
        addView(backgroundView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        CanvasView canvasView = new CanvasView(context);
        VReflectionUtils.setNightMode(canvasView, 0);
        addView(canvasView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        InkSurfaceView surfaceView = new InkSurfaceView(context);
        VReflectionUtils.setNightMode(surfaceView, 0);
        // Unlike its full-size siblings, the ink surface starts at a fixed 10 by 10 pixels.
        addView(surfaceView, new FrameLayout.LayoutParams(10, 10));
        AdjustFrameView adjustFrameView = new AdjustFrameView(context);
        VReflectionUtils.setNightMode(adjustFrameView, 0);
        addView(adjustFrameView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        String packageName = context.getPackageName();
        // The smart frame layer exists only when the host package name is one of these three exact
        // strings; in any other host it is never created.
        if ("com.android.notes".equals(packageName) || "com.vivo.penkit".equals(packageName) || "com.vivo.notes".equals(packageName)) {
            SmartFrameView smartFrameView = new SmartFrameView(context);
            VReflectionUtils.setNightMode(smartFrameView, 0);
            // Made non-focusable, which leaves the DoodleView set up in the constructor as the
            // focusable accessibility node.
            smartFrameView.setFocusable(false);
            addView(smartFrameView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Does nothing when the context is null; otherwise it announces one of two fixed strings
     * chosen by isSelected.
     */
    private void announceLassoContent(Context context, boolean isSelected) {
        if (context == null) {
            return;
        }
        announceForAccessibility(isSelected ? context.getString(R.string.selected_doodle) : context.getString(R.string.unselected_doodle));
    }

    /**
     * Reads the secure setting with a default of 1, so the button feature is on when the setting
     * is absent and off for any other stored value. Any exception while reading also yields false.
     */
    private boolean isStylusPrimaryButtonEnable() {
        try {
            int state = Settings.Secure.getInt(getContext().getContentResolver(), LONG_CLICK_PRIMARY_KEY_SELECT, 1);
            return state == 1;
        } catch (Exception e) {
            LogUtil.d(TAG, "isStylusPrimaryButtonEnable error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Handles pointer-id-0 down and up events. Trace: a down event with only the primary button
     * held, while the pen type is neither 6 nor 7, tells listeners to switch to the engine's last
     * erase type and sets mIsDownChange. The matching up event, seen only if the engine consumed
     * it, tells listeners to switch to the engine's last pen type. The engine's pen is never
     * changed here, only the listeners are told.
     */
    private void processPrimaryEvent(MotionEvent event) {
        if (!isStylusPrimaryButtonEnable()) {
            return;
        }
        // Compares the raw action value, so only plain down and pointer-down codes enter this
        // branch.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            // The button state must equal the primary-button flag exactly. If other buttons are
            // also held, the event takes the else branch and is recorded as a normal stroke start.
            if (event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY) {
                // Types 6 and 7 are the ones updateContentDescription labels as erase. A press
                // while one of them is active switches nothing and leaves the flag cleared, so the
                // later up event restores nothing.
                if (mDoodleEngine.getCurrentPenType() != 6 && mDoodleEngine.getCurrentPenType() != 7) {
                    LogUtil.d(TAG, "onPenChange: erasePen=" + mDoodleEngine.getLastEraseType());
                    int erasePen = mDoodleEngine.getLastEraseType();
                    for (DrawStatusListener listener : mDrawStatusListenerList) {
                        listener.changePenTypeByInternal(erasePen);
                    }
                    mIsDownChange = true;
                } else {
                    mIsDownChange = false;
                }
            } else {
                // A down event without the primary button logs tool usage through recordToolInfo.
                // A down event with the button held never does.
                recordToolInfo();
                mIsDownChange = false;
            }
        }
        // The flag is cleared on every up event, switched or not, so a stale flag cannot leak into
        // the next gesture.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            if (mIsDownChange) {
                int lastPenType = mDoodleEngine.getLastPenType();
                LogUtil.d(TAG, "onPenChange: lastPen=" + lastPenType);
                for (DrawStatusListener listener : mDrawStatusListenerList) {
                    listener.changePenTypeByInternal(lastPenType);
                }
            }
            mIsDownChange = false;
        }
    }

    /**
     * Adds at most one usage record per pen setting. The record state is set to true only after an
     * entry is appended, and setPen and setPenInternal reset it to false. It returns early when
     * there is no current pen, when recording already happened, or when the key still has no
     * array.
     */
    private void recordToolInfo() {
        Pen currentPen = mDoodleEngine.getCurrentPen();
        if (currentPen == null) {
            return;
        }
        if (VCodeUtils.getRecordState()) {
            return;
        }

        int penAlpha = currentPen.getPenAlpha();
        int penColor = currentPen.getPenColor();
        // The size level is stored by its enum ordinal, the same number that setPen feeds to
        // BrushSizeUtil.
        int penSize = currentPen.getSizeLevel().ordinal();
        int penType = currentPen.getPenType();

        String pentTypeRecord = VCodeUtils.getPenTypeRecord(penType);
        HashMap<String, JSONArray> usedToolMap = VCodeUtils.getToolRecord();
        // When the key is missing, recordUsedTool is asked to create it, and the array is then
        // read back from the same map. If it is still absent, nothing is recorded.
        if (!usedToolMap.containsKey(pentTypeRecord)) {
            VCodeUtils.recordUsedTool(pentTypeRecord);
        }
        JSONArray toolInfoArray = usedToolMap.get(pentTypeRecord);
        if (toolInfoArray == null) {
            return;
        }
        try {
            // Duplicate check on alpha, color and size ordinal. For example, with alpha 200, color
            // c and ordinal 2, an existing entry {diap:200, color:c, thick_thin:2} returns early
            // without setting the record state, so the next down event checks again.
            for (int i = 0; i < toolInfoArray.length(); i++) {
                JSONObject toolInfo = toolInfoArray.getJSONObject(i);
                if (penAlpha == toolInfo.getInt("diap")
                        && penColor == toolInfo.getInt("color")
                        && penSize == toolInfo.getInt("thick_thin")) {
                    return;
                }
            }
            JSONObject toolInfo = new JSONObject();
            // Pen types 8, 1 and 7 store -1 for alpha and color, and type 8 also stores -1 for
            // size. So type 8 always writes {diap:-1, color:-1, thick_thin:-1}, and type 7 with
            // ordinal 2 writes {diap:-1, color:-1, thick_thin:2}.
            if (penType == 8 || penType == 1 || penType == 7) {
                toolInfo.put("diap", -1);
                toolInfo.put("color", -1);
            } else {
                toolInfo.put("diap", penAlpha);
                toolInfo.put("color", penColor);
            }
            if (penType == 8) {
                toolInfo.put("thick_thin", -1);
            } else {
                toolInfo.put("thick_thin", penSize);
            }
            // The last window type is attached to this one entry and then reset to -1, so a later
            // entry does not carry it again.
            toolInfo.put("option", VCodeUtils.getLastWindowType());
            VCodeUtils.setLastWindowType(-1);
            // The entry is appended to the array object held in the map, with no separate
            // write-back call.
            toolInfoArray.put(toolInfo);
            VCodeUtils.setRecordState(true);
            return;
        } catch (JSONException e) {
            LogUtil.e(TAG, "failed to use JSON", e);
            return;
        }
    }

    /**
     * Example: for pen type 8 the description becomes the canvas string, a space, and the
     * double_click_and_drag template filled with the drag_to_select text. Types 6 and 7 use
     * drag_to_erase, and every other type uses drag_to_draw. A null context leaves the description
     * unchanged.
     */
    private void updateContentDescription(Context context, int penType) {
        LogUtil.d(TAG, "updateContentDescription penType->" + penType);
        if (context == null) {
            return;
        }
        String text;
        if (penType == 8) {
            text = context.getString(R.string.drag_to_select);
        } else if (penType == 7 || penType == 6) {
            text = context.getString(R.string.drag_to_erase);
        } else {
            text = context.getString(R.string.drag_to_draw);
        }
        String contentDescription = context.getString(R.string.canvas) + " " + context.getString(R.string.double_click_and_drag, text);
        setContentDescription(contentDescription);
    }

    @Override
    public boolean canRedo() {
        return mDoodleEngine.canRedo();
    }

    @Override
    public boolean canUndo() {
        return mDoodleEngine.canUndo();
    }

    @Override
    public void cancelExport() {
        mDoodleEngine.cancelExport();
    }

    @Override
    public void changeLassoColor(int color) {
        mDoodleEngine.changeLassoColor(color);
    }

    @Override
    public void checkIfNeedUpdateBeautifyFont() {
        mDoodleEngine.checkIfNeedUpdateBeautifyFont();
    }

    @Override
    public void clearCanvas() {
        mDoodleEngine.clearCanvas();
    }

    @Override
    public void clearLassoMode() {
        mDoodleEngine.clearLassoMode();
    }

    @Override
    public void clearStep() {
        mDoodleEngine.clearStep();
    }

    @Override
    public long deleteLasso() {
        return mDoodleEngine.deleteLasso();
    }

    @Override
    public void dismissLassoPopupWindow() {
        mDoodleEngine.dismissLassoPopupWindow();
    }


    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Hover coordinates are stored only while touch exploration is on and only for enter and
        // move actions. The event is always passed on to the superclass.
        if (mAccessibilityManager != null && mAccessibilityManager.isTouchExplorationEnabled() && (event.getAction() == MotionEvent.ACTION_HOVER_MOVE || event.getAction() == MotionEvent.ACTION_HOVER_ENTER)) {
            mLastHoverX = event.getX();
            mLastHoverY = event.getY();
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For every host except that one package, the parent is asked not to intercept on each
        // dispatched event, so an enclosing scrolling container does not take over a stroke.
        if (!"com.vivo.penkit".equals(getContext().getPackageName())) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void downloadBeautifyFont(boolean fontChanged) {
        mDoodleEngine.downloadBeautifyFont(fontChanged);
    }

    @Override
    public void drawByDoodleRecorder(DoodleRecorder doodleRecorder) {
        mDoodleEngine.drawByDoodleRecorder(doodleRecorder);
    }

    @Override
    public void enableInfiniteCanvasMode(boolean enable, float canvasScaleRatio) {
        mDoodleEngine.enableInfiniteCanvasMode(enable, canvasScaleRatio);
    }

    @Override
    public void enableMarkPenDrawLine(boolean enable) {
        mDoodleEngine.enableMarkPenDrawLine(enable);
    }

    @Override
    public void enableOnlyEraseTape(boolean enable) {
        mDoodleEngine.enableOnlyEraseTape(enable);
    }

    @Override
    public Bitmap exportAsBitmap(RectF region, boolean transparent, TapeState tapeState, int maxWidth, int extendedRadius) {
        return mDoodleEngine.exportAsBitmap(region, transparent, tapeState, maxWidth, extendedRadius);
    }

    @Override
    public RectF getContentRange() {
        return mDoodleEngine.getContentRange();
    }

    /**
     * When the engine reports a real pen type other than -1, the caller gets a new Pen copied from
     * the current one with that type swapped in. Otherwise the engine's pen is returned as the
     * engine gives it.
     */
    @Override
    public Pen getCurrentPen() {
        int realPenType = mDoodleEngine.getRealPenType();
        if (realPenType != -1) {
            Pen pen = new Pen(mDoodleEngine.getCurrentPen());
            pen.setPenType(realPenType);
            return pen;
        } else {
            return mDoodleEngine.getCurrentPen();
        }
    }

    @Override
    public DoodleRecorder getDoodleRecorder() {
        return mDoodleEngine.getDoodleRecorder();
    }

    @Override
    public int getEraserPressureSensitivity() {
        return mDoodleEngine.getEraserPressureSensitivity();
    }

    @Override
    public Bitmap getLassoBitmap() {
        return mDoodleEngine.getLassoBitmap();
    }

    @Override
    public Set<Integer> getLassoColorSet() {
        return mDoodleEngine.getLassoColorSet();
    }

    @Override
    public RectF getLassoStrokeBound() {
        return mDoodleEngine.getLassoStrokeBound();
    }

    /**
     * Returns null when no stylus touch has happened since creation or since the last size or
     * insets change.
     */
    public Pair<Long, PointF> getLastOperateInfo() {
        return mLastOperateInfo;
    }

    @Override
    public float getPasteDataScaleRatio() {
        return mDoodleEngine.getPasteDataScaleRatio();
    }

    @Override
    public float getRealPenSize() {
        return mDoodleEngine.getRealPenSize();
    }

    @Override
    public long getUndoTopStepId() {
        return mDoodleEngine.getUndoTopStepId();
    }

    @Override
    public int getVisibleMaxSize() {
        // A fixed value that does not consult the engine.
        return 16384;
    }

    @Override
    public boolean hasBaseLayer() {
        return mDoodleEngine.hasBaseLayer();
    }

    @Override
    public boolean hasStrokeInLasso() {
        return mDoodleEngine.hasStrokeInLasso();
    }

    @Override
    public boolean hasTape() {
        return mDoodleEngine.hasTape();
    }

    @Override
    public void initLastEraserType(boolean enable) {
        mDoodleEngine.initLastEraserType(enable);
    }

    @Override
    public boolean isCanHandWriting() {
        return mDoodleEngine.isCanHandWriting();
    }

    @Override
    public boolean isEnableHandWriting() {
        return mDoodleEngine.isHandWritingEnable();
    }

    public boolean isHandwrittenNotesMode() {
        // Reflects only calls made through setHandwrittenNotesMode on this view.
        return mIsHandwrittenNotesMode;
    }

    @Override
    public boolean isPointInTapePath(float x, float y) {
        return mDoodleEngine.isPointInTapePath(x, y);
    }

    @Override
    public boolean isPressureSensitiveEraserEnabled() {
        return mDoodleEngine.isPressureSensitiveEraserEnabled();
    }

    @Override
    public boolean isStylusTouching() {
        return mDoodleEngine.isStylusTouching();
    }

    @Override
    public void load(String filePath, TapeState tapeState) {
        mDoodleEngine.load(filePath, tapeState);
    }

    @Override
    public void lockPenSizeWhenScale(boolean lock) {
        mDoodleEngine.lockPenSizeWhenScale(lock);
    }

    @Override
    public void notifyNoteAction(int noteAction) {
        mDoodleEngine.notifyNoteAction(noteAction);
    }

    @Override
    public void notifyVisibleRectChanged() {
        mDoodleEngine.notifyVisibleRectChanged();
    }

    /**
     * The insets are returned unchanged, not consumed. mLastOperateInfo is cleared only when a
     * size listener is registered.
     */
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (mSizeChangeListener != null) {
            mLastOperateInfo = null;
            mSizeChangeListener.onSizeChange();
        }
        return insets;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The insets listener is attached here and removed on detach, so inset callbacks are
        // received only while the view is in a window.
        setOnApplyWindowInsetsListener(this);
        mDoodleEngine.attachToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The engine is told about every configuration change first. Night mode is then pushed to
        // it only when the value differs from the stored one.
        mDoodleEngine.configurationChanged();
        boolean isNightMode = VivoNightModeUtils.isNightMode(getContext());
        if (this.mIsNightMode != isNightMode) {
            this.mIsNightMode = isNightMode;
            mDoodleEngine.setIsNightMode(mIsNightMode);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnApplyWindowInsetsListener(null);
        // The super call runs first, then the insets listener is removed, then the engine is
        // detached: the reverse of the attach order.
        mDoodleEngine.detachFromWindow();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The engine receives every generic motion event, hover or otherwise, before the stylus
        // filter below.
        mDoodleEngine.genericMotionEvent(event);

        // 将触控笔事件传递给订阅者
        if (mHoverEventListener != null && event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            // Raw screen coordinates are cast to int, which truncates them: 512.8 becomes 512.
            // Only stylus events reach the listener, and the event still goes to the superclass
            // afterwards.
            mHoverEventListener.handleHoverEvent((int) event.getRawX(), (int) event.getRawY());
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.d(TAG, "onSizeChanged: w=" + w + ", h=" + h + ", " + oldw + " " + oldh);
        // The engine gets the new size only when both sides are positive. The size listener below
        // is notified even for a zero size.
        if (w > 0 && h > 0) {
            mDoodleEngine.setCanvasSize(w, h, oldw, oldh);
        }
        if (mSizeChangeListener != null) {
            // Cleared because the stored point was taken under the old layout.
            mLastOperateInfo = null;
            mSizeChangeListener.onSizeChange();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS) {
            // Every stylus event, including move and up, refreshes the time and raw position,
            // while finger events leave the stored value alone.
            mLastOperateInfo = new Pair<>(System.currentTimeMillis(), new PointF(event.getRawX(), event.getRawY()));
        }
        int action = event.getAction();
        // Primary-button down handling runs before the engine sees the event, and only when the
        // acting pointer has id 0.
        if (event.getPointerId(event.getActionIndex()) == 0 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
            processPrimaryEvent(event);
        }
        // When the engine consumes the event, this method returns true. Otherwise the event falls
        // through to the FrameLayout handling.
        if (mDoodleEngine.touchEvent(event)) {
            if (mTouchCallback != null) {
                int[] locationW = new int[2];
                this.getLocationInWindow(locationW);
                // The rectangle is the view's window position plus its size. For example, a view
                // at window (0,120) that is 1080 by 1800 gives Rect(0,120,1080,1920), passed along
                // with the engine's current real pen size.
                Rect windowRect = new Rect(locationW[0], locationW[1], locationW[0] + this.getWidth(), locationW[1] + this.getHeight());
                mTouchCallback.touchLocation(windowRect, event, mDoodleEngine.getRealPenSize());
            }
            if (event.getPointerId(event.getActionIndex()) == 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)) {
                // The up event of pointer id 0 restores the previous pen only on this consumed
                // path. An unconsumed up skips processPrimaryEvent, and mIsDownChange stays set
                // until a later up clears it.
                processPrimaryEvent(event);
            }

            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The visibility value is passed on without checking whether changedView is this view or
        // an ancestor, and the superclass method is not called.
        mDoodleEngine.visibilityChanged(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.mDoodleEngine.windowFocusChanged(hasWindowFocus);
    }

    @Override
    public void recycleUnnecessaryData() {
        mDoodleEngine.recycleUnnecessaryData();
    }

    @Override
    public void redo() {
        mDoodleEngine.redo();
    }

    /**
     * The null and duplicate checks run on the main thread, either at once or inside the posted
     * runnable, so a registration from a background thread takes effect only after the main thread
     * reaches it.
     */
    @Override
    public void registerDrawStatusListener(DrawStatusListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null && !mDrawStatusListenerList.contains(listener)) {
                mDrawStatusListenerList.add(listener);
            }
        } else {
            mMainHandler.post(() -> {
                if (listener != null && !mDrawStatusListenerList.contains(listener)) {
                    mDrawStatusListenerList.add(listener);
                }
            });
        }
    }

    // 注册悬停事件的订阅者
    public void registerHoverEventListener(OnHoverEventListener listener) {
        // Holds one listener; a new registration replaces the old one.
        mHoverEventListener = listener;
    }

    public void registerSizeChangeListener(OnSizeChangeListener listener) {
        mSizeChangeListener = listener;
    }

    @Override
    public void release() {
        // Clears the draw-status listeners and the touch callback. The hover and size listeners
        // stay registered. When called off the main thread, the clearing is posted while the
        // engine is released at once, so already-posted dispatches may still reach listeners.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mDrawStatusListenerList.clear();
        } else {
            mMainHandler.post(mDrawStatusListenerList::clear);
        }
        mDoodleEngine.release();
        // 同时置空引用
        mTouchCallback = null;
    }

    @Override
    public void resetOffscreenDraw() {
        mDoodleEngine.resetOffscreenDraw();
    }

    @Override
    public void save(String filePath) {
        mDoodleEngine.save(filePath);
    }

    @Override
    public Bitmap screenshot(RectF includeRect) {
        return mDoodleEngine.screenshot(includeRect);
    }

    @Override
    public void setAllTapesVisible(boolean visible) {
        mDoodleEngine.setAllTapesVisible(visible);
    }

    @Override
    public void setBaseLayer(Bitmap bitmap) {
        mDoodleEngine.setBaseLayer(bitmap);
    }

    @Override
    public void setCanvasScaleRatio(float canvasScaleRatio) {
        mDoodleEngine.setCanvasScaleRatio(canvasScaleRatio);
    }

    @Override
    public void setCurrentNoteId(String noteId) {
        mDoodleEngine.setCurrentNoteId(noteId);
    }

    public void setDrawModuleCallback(DrawModuleCallback drawModuleCallback) {
        mDoodleEngine.setDrawModuleCallback(drawModuleCallback);
    }

    @Override
    public void setEraserPressureSensitivity(int progress) {
        mDoodleEngine.setEraserPressureSensitivity(progress);
    }

    @Override
    public void setFountainPressureSensitivity(float progress) {
        // Applies the factor through a static PressureUtil call rather than through this view's
        // engine, and only when the device reports stylus support; otherwise the value is ignored.
        if (DeviceUtil.isStylusSupported()) {
            PressureUtil.setPressureSensitiveFactor(progress);
        } else {
            return;
        }
    }

    @Override
    public void setHandWritingEnable(boolean enable) {
        mDoodleEngine.setHandWritingEnable(enable);
    }

    @Override
    public void setHandwrittenNotesMode(boolean isHandwrittenMode) {
        // The local copy is updated before the engine so that isHandwrittenNotesMode agrees with
        // what was sent.
        this.mIsHandwrittenNotesMode = isHandwrittenMode;
        mDoodleEngine.setHandwrittenNotesMode(isHandwrittenMode);
    }

    @Override
    public void setHasRichTextInCopiedData(List<PointF> list) {
        mDoodleEngine.setHasRichTextInCopiedData(list);
    }

    @Override
    public void setHasRichTextInLassoMode(int type) {
        mDoodleEngine.setHasRichTextInLassoMode(type);
    }

    @Override
    public void setIsSupportAiCreate(boolean isSupportAiCreate) {
        mDoodleEngine.setIsSupportAiCreate(isSupportAiCreate);
    }

    @Override
    public void setLassoOperationListener(LassoOperationListener listener) {
        mDoodleEngine.setLassoOperationListener(listener);
    }

    @Override
    public void setLocalRenderMode(boolean isLocalRender) {
        mDoodleEngine.setLocalRenderMode(isLocalRender);
    }

    @Override
    public void setPen(Pen pen) {
        // A null pen is ignored. Otherwise the record state is reset so the next plain touch-down
        // logs this pen once through recordToolInfo.
        if (pen == null) {
            return;
        }
        VCodeUtils.setRecordState(false);
        Pen newPen = new Pen(pen);
        // The caller's Pen is copied and never modified. The actual size is computed from the pen
        // type and the size-level ordinal before the copy goes to the engine.
        int penSize = BrushSizeUtil.convertToPenSize(newPen.getPenType(), newPen.getSizeLevel().ordinal());
        newPen.setPenSize(penSize);
        mDoodleEngine.setPen(newPen);
    }

    @Override
    public boolean setPenInternal(Pen pen) {
        // Same conversion as setPen, but with no null check, and the engine's boolean result is
        // returned to the caller.
        VCodeUtils.setRecordState(false);
        Pen newPen = new Pen(pen);
        int penSize = BrushSizeUtil.convertToPenSize(newPen.getPenType(), newPen.getSizeLevel().ordinal());
        newPen.setPenSize(penSize);
        return mDoodleEngine.setPen(newPen);
    }

    @Override
    public void setPressureSensitiveEraserEnabled(boolean enable) {
        mDoodleEngine.setPressureSensitiveEraserEnabled(enable);
    }

    public void setRichTextRectInLassoMode(List<List<PointF>> list) {
        mDoodleEngine.setRichTextRectInLassoMode(list);
    }

    @Override
    public void setSmartOperationListener(SmartOperationListener smartOperationListener) {
        mDoodleEngine.setSmartOperationListener(smartOperationListener);
    }

    @Override
    public void setSurfaceViewSizeAndLocation(Rect rect) {
        mDoodleEngine.setSurfaceViewSizeAndLocation(rect);
    }

    @Override
    public void setSurfaceViewVisible(boolean isVisible) {
        mDoodleEngine.setSurfaceViewVisible(isVisible);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        // Replaces any previous callback. Passing null stops the window-rectangle reports from
        // onTouchEvent.
        this.mTouchCallback = touchCallback;
    }

    @Override
    public void setUndoRedoStackChangedListener(UndoRedoStackChangedListener listener) {
        mDoodleEngine.setUndoRedoStackChangedListener(listener);
    }

    @Override
    public void showLassoMenu(int anchorX, int anchorY) {
        mDoodleEngine.showLassoMenu(anchorX, anchorY);
    }

    @Override
    public void stretchCanvasBottom(int offset) {
        mDoodleEngine.stretchCanvasBottom(offset);
    }

    @Override
    public void stretchCanvasTop(int offset) {
        mDoodleEngine.stretchCanvasTop(offset);
    }

    @Override
    public void undo(boolean isSmartCreate) {
        mDoodleEngine.undo(isSmartCreate);
    }

    @Override
    public void unregisterDrawStatusListener(DrawStatusListener listener) {
        // Removal also runs on the main thread, so a pending posted dispatch may still reach the
        // listener when unregister is called from a background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mDrawStatusListenerList.remove(listener);
        } else {
            mMainHandler.post(() -> mDrawStatusListenerList.remove(listener));
        }
    }

    // 取消悬停事件的订阅者
    public void unregisterHoverEventListener() {
        mHoverEventListener = null;
    }

    // 取消笔记画板view的尺寸变化回调监听者
    public void unregisterSizeChangeListener() {
        mSizeChangeListener = null;
    }

    /**
     * 触屏区域处理回调
     */
    public interface TouchCallback {

        /**
         * touch screen location processing
         *
         * @param windowRect DoodleView's Location Absolutely in Window
         * @param event      pen event
         */
        void touchLocation(Rect windowRect, MotionEvent event, float penSize);
    }


    // 定义悬停事件订阅者接口
    public interface OnHoverEventListener {
        /**
         * Receives raw screen coordinates truncated to int, and only for stylus generic motion
         * events.
         */
        void handleHoverEvent(int lastHoverX, int lastHoverY);
    }

    /**
     * Called after mLastOperateInfo has been cleared, from both onSizeChanged and
     * onApplyWindowInsets, so one resize can trigger it more than once.
     */
    public interface OnSizeChangeListener {
        void onSizeChange();
    }

    /**
     * An inner class, so it can reach the enclosing view's engine. It holds no drawing state of
     * its own.
     */
    private class CanvasView extends View {
        public CanvasView(Context context) {
            this(context, null);
        }

        public CanvasView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The canvas gets the same night-mode call with 0 as the views do, and then the engine
            // renders into it on every pass of onDraw.
            VReflectionUtils.setCanvasNightMode(canvas, 0);
            mDoodleEngine.rendToCanvas(canvas);
        }
    }
}
