/*
 * Canvas view that loads, tracks and reports one handwritten note. loadData keeps the data bean
 * and its path. It then either draws a preset DoodleRecorder at once or, after a delay on the main
 * thread, opens the file, creating it when missing, and hands it to the superclass load. A changed
 * flag feeds extractData, while fresh and the asset path drive isContentEmpty. Listener,
 * lifecycle, size and motion events also go to a CanvasHelper created on first use, and a
 * ScrollTouchListener can claim touches before they are dispatched.
 */
package com.android.notes.tuya;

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
import com.android.notes.handwritten.utils.GraffitiExtractor;
import com.android.notes.handwritten.utils.HandwrittenFileUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;
import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;
import com.vivo.penengine.engine.view.VivoCanvasView;

import handwritingstore.FileConstants;
import settings.SettingsManager;

import java.io.File;
import java.io.IOException;

public class NotesCanvasView extends VivoCanvasView implements CanvasContract, CanvasApi {

    public interface ScrollTouchListener {
        boolean shouldIgnore(MotionEvent ev);

        boolean shouldIntercept(MotionEvent ev);
    }

    private CanvasHelper canvasHelper;
    private HandwrittenDataBean noteData;
    /**
     * Starts true and is cleared when loadGraffiti gets as far as loading a file, or through
     * setFresh; isContentEmpty reports empty while it is set.
     */
    private boolean fresh = true;
    private boolean changed;
    private volatile boolean touching = false;
    private long touchTime;
    private String taskSaveId;
    private String assetPath;
    private boolean fileExists;
    /**
     * True when the file did not exist at the start of the last loadGraffiti, even if creating it
     * then failed.
     */
    private boolean newFile;
    /**
     * Read once by loadData and then cleared, so it only replaces the next file load.
     */
    private DoodleRecorder doodleRecorder;
    private ScrollTouchListener scrollListener;

    /**
     * Volatile so reads need no lock; writes go through setSavingStatus under the same lock as the
     * task id.
     */
    private volatile int savingStatus = 0;

    public NotesCanvasView(Context context) {
        super(context);
    }

    @Override
    public HandwrittenDataBean getData() {
        return noteData;
    }

    public NotesCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private CanvasHelper getHelperLazy() {
        if (canvasHelper == null) {
            canvasHelper = new CanvasHelper();
        }
        return canvasHelper;
    }

    private void loadGraffitiDelayed(final String path, long delay, TapeState pendingMode) {
        // A null or empty path returns at once, so nothing loads and fresh stays as it was.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The path and mode are captured, and the load runs later on the main thread.
        MainThreadRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGraffiti(path, pendingMode);
            }
        }, delay);
    }

    private void loadGraffiti(String path, TapeState pendingMode) {
        LogUtils2.debug("NotesCanvasView", "<loadGraffiti>" + path);
        //修正错误的路径
        if (path.startsWith("null" + File.separator + FileConstants.NOTES_DIR)) {
            // Only a path that begins with the literal text "null", a separator and the notes
            // directory is repaired.
            path = HandwrittenFileUtils.repairPath(path, "<loadGraffiti> with error path");
        }
        //检查文件信息，不存在则创建文件
        File file = new File(path);
        // Recorded before the file is created, so it reflects the state found on entry.
        newFile = !file.exists();
        if (!file.exists()) {
            try {
                //检查父目录是否存在
                File fileParentDir = file.getParentFile();
                if (null != fileParentDir && !fileParentDir.exists()) {
                    // The mkdirs and createNewFile results are only logged, and a false result
                    // does not stop the load.
                    boolean mkdirs = fileParentDir.mkdirs();
                    LogUtils2.debug("NotesCanvasView", "<loadGraffiti> fileParentDir.mkdirs " + mkdirs);
                }
                fileExists = false;
                boolean createNewFile = file.createNewFile();
                LogUtils2.debug("NotesCanvasView", "<loadGraffiti> file.createNewFile() " + createNewFile);
            } catch (IOException e) {
                LogUtils2.error("NotesCanvasView", "loadGraffiti ", e);
                // On an IOException the method leaves fresh set and never calls load.
                return;
            }
        }
        fileExists = true;
        fresh = false;
        String fileName = file.getName();
        if (!fileName.isEmpty()) {
            // 46 is '.', and the name without its last extension becomes the current name, e.g.
            // "page.tuya" gives "page". A name without a dot is used whole.
            int index = fileName.lastIndexOf(46);
            SettingsManager.getInstance().setCurrentName(fileName.substring(0, index >= 0 ? index : fileName.length()));
        }
        // Uses the path as corrected above, not the one loadData stored in assetPath.
        load(path,pendingMode);
    }

    /**
     * 使用预设的 DoodleRecorder 绘制内容
     */
    private void loadFromDoodleRecorder() {
        LogUtils2.debug("NotesCanvasView", "loadMomery");
        drawByDoodleRecorder(doodleRecorder);
        // Cleared after drawing so that a later loadData reads from the file path instead.
        doodleRecorder = null;
    }

    private void setIsTouching(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touching = false;
                break;
            }
        }

    }

    @Override
    public void removeOperationListener(CanvasApi.OperationListener listener) {
        getHelperLazy().removeOperationListener(listener);
    }

    /**
     * 加载手写数据，优先使用预设的 DoodleRecorder，否则从文件路径加载
     */
    @Override
    public void loadData(HandwrittenDataBean noteData, long delay, TapeState pendingMode) {
        // A null bean is ignored, and the previously loaded data and path remain.
        if (noteData == null){
            LogUtils2.debug("NotesCanvasView", "<loadData> data is null");
            return;
        }
        this.noteData = noteData;
        // assetPath is only replaced by a non-empty path, so a bean without one keeps the previous
        // asset.
        if (!TextUtils.isEmpty(noteData.getFilePath())) {
            assetPath = noteData.getFilePath();
        }
        if (doodleRecorder==null) {
            LogUtils2.debug("NotesCanvasView", "<loadData> loadFromPath path:" + noteData.getFilePath());
            loadGraffitiDelayed(noteData.getFilePath(), delay, pendingMode);
        } else {
            // With a recorder set, the delay and pendingMode are ignored and the file path is not
            // loaded.
            loadFromDoodleRecorder();
        }
    }

    @Override
    public void removeCanvasCallback(CanvasApi.CanvasCallback listener) {
    }

    /**
     * Erase the handwritten content of the view.
     */
    @Override
    public void clearAll() {
        super.clearCanvas();
        changed = false;
    }

    @Override
    public boolean isContentEmpty() {
        RectF contentRange = getContentRange();
        // Checks run in order: visible content, fresh, no asset path, missing file. A file that
        // exists counts as content even when it is zero bytes, such as one loadGraffiti has just
        // created.
        if (contentRange != null && !contentRange.isEmpty()) {
            return false;
        }

        if (isFresh()) {
            return true;
        }
        String assetPath = getAsset();
        if (TextUtils.isEmpty(assetPath)) {
            return true;
        }

        //修正错误的路径
        if (assetPath.startsWith("null" + File.separator + FileConstants.NOTES_DIR)) {
            // Repaired as in loadGraffiti, but only for this check; the stored assetPath field is
            // not changed.
            assetPath = HandwrittenFileUtils.repairPath(assetPath, "<loadGraffiti> with error path");
        }
        //文件不存在则视为空
        File file = new File(assetPath);
        if (!file.exists()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchTime = System.currentTimeMillis();
        // Unlike AbsAdapterCanvasView, the touch flag is updated only after the listener declines,
        // so claimed events leave isTouching unchanged.
        if (scrollListener != null && !scrollListener.shouldIgnore(ev)) {
            if (scrollListener.shouldIntercept(ev)) {
                requestDisallowInterceptTouchEvent(true);
                LogUtils2.debug("NotesCanvasView", "dispatchTouchEvent true");
                return true;
            }
        }
        setIsTouching(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void removeInputListener(CanvasApi.InputListener listener) {
        getHelperLazy().removeInputListener(listener);
    }

    @Override
    public void addOperationListener(CanvasApi.OperationListener listener) {
        getHelperLazy().addOperationListener(listener);
    }

    @Override
    public HandwrittenDataBean extractData(boolean resetChange) {
        // changed is copied onto the bean before any reset, so the result reports the state before
        // the call. When extraction returns null, the flag is left alone even if resetChange is
        // true.
        HandwrittenDataBean data = GraffitiExtractor.extract(this);
        if (data != null) {
            data.setChanged(changed);
            if (resetChange) {
                setChange(false);
            }
            LogUtils2.debug("NotesCanvasView", "extractData: dirty->" + data.isChanged() + " changed:" + isChanged());
        }
        return data;
    }

    @Override
    public View getCanvasView() {
        return this;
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
    public void addCanvasCallback(CanvasApi.CanvasCallback callback) {
    }

    @Override
    public void addInputListener(CanvasApi.InputListener listener) {
        getHelperLazy().addInputListener(listener);
    }

    @Override
    public boolean isStylusTouching() {
        return getHelperLazy().isStylusTouching();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getHelperLazy().onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The scroll listener is consulted only in dispatchTouchEvent, not here.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getHelperLazy().onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        getHelperLazy().onGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    /**
     * Set visible top.
     */
    @Override
    public void setVisibleTop(float visibleTop) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void release() {
        LogUtils2.debug("NotesCanvasView", "<doSaveTask>  canvasView " + this + " release");
        // Scroll and lasso listeners are dropped before the superclass release runs.
        this.setOnScrollModelChangeListener(null);
        setLassoOperationListener(null);
        super.release();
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

    public String getAsset() {
        return assetPath;
    }

    public int getSavingStatus() {
        return savingStatus;
    }

    public boolean isNewFile() {
        return newFile;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    @Override
    public Pair<Long, PointF> getLastOperateInfo() {
        return getHelperLazy().getLastOperateInfo();
    }

    public void setChange(boolean changed) {
        LogUtils2.debug("NotesCanvasView", "setChange: " + changed);
        this.changed = changed;
    }

    public void setDoodleRecorder(DoodleRecorder doodleRecorder) {
        this.doodleRecorder = doodleRecorder;
    }

    public void setFileExist(boolean ifExist) {
        fileExists = ifExist;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public void setIsChange(boolean isChanged) {
        // Writes the same field as setChange, without its log line.
        this.changed = isChanged;
    }

    public boolean isTouching() {
        return touching;
    }

    public void setSavingStatus(int savingStatus) {
        // Locks on this view, the same monitor that the synchronized task id accessors use.
        synchronized (NotesCanvasView.this) {
            this.savingStatus = savingStatus;
        }
    }

    public long getTouchTime() {
        return touchTime;
    }

    public synchronized String getTaskSaveId() {
        return taskSaveId;
    }

    public synchronized void setTaskSaveId(String taskSaveId) {
        this.taskSaveId = taskSaveId;
    }

    public void setOnScrollModelChangeListener(ScrollTouchListener listener) {
        this.scrollListener = listener;
    }

    private UndoRedoStackChangedListener undoRedoListener;

    @Override
    public void setUndoRedoStackChangedListener(UndoRedoStackChangedListener listener) {
        // A reference is kept so getUndoRedoStackChangedListener can return the last listener set
        // here.
        this.undoRedoListener = listener;
        super.setUndoRedoStackChangedListener(listener);
    }


    public UndoRedoStackChangedListener getUndoRedoStackChangedListener() {
        return undoRedoListener;
    }
}
