/*
 * Declares what a doodle view offers its host: pen, eraser and pressure setup, canvas size, scale
 * and stretching, save, load, export and screenshots, undo and redo, lasso selection editing,
 * tapes, and listener registration.
 */
package com.vivo.penengine.engine.view;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.vivo.doodle.engine.entity.DoodleRecorder;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.entity.TapeState;
import com.vivo.penengine.engine.draw.smart.general.callback.SmartOperationListener;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.listener.LassoOperationListener;
import com.vivo.penengine.engine.listener.UndoRedoStackChangedListener;

import java.util.List;
import java.util.Set;

/**
 * 涂鸦引擎对外的接口。
 */
public interface IDoodleView {
    /**
     * 开启或关闭无限画布模式。
     */
    void enableInfiniteCanvasMode(boolean enable, float penSizeRatio);

    /**
     * 设置笔刷。
     */
    void setPen(Pen pen);

    /**
     * 设置是否显示所有胶带。
     */
    void setAllTapesVisible(boolean showAll);

    /**
     * 缩放时是否锁定笔的大小。
     */
    void lockPenSizeWhenScale(boolean lock);

    /**
     * 设置 SurfaceView 是否可见。
     */
    void setSurfaceViewVisible(boolean visible);

    /**
     * 设置 SurfaceView 的大小和位置。
     *
     * @param rect 大小和位置。
     */
    void setSurfaceViewSizeAndLocation(Rect rect);

    /**
     * 通知可见区域发生变化。
     */
    void notifyVisibleRectChanged();

    /**
     * Takes an on/off flag like the other enable methods declared here.
     */
    void enableMarkPenDrawLine(boolean enable);

    /**
     * 设置是否支持 AI 创作。
     */
    void setIsSupportAiCreate(boolean support);

    /**
     * 设置是否为手写笔记模式。
     */
    void setHandwrittenNotesMode(boolean mode);

    /**
     * 通知笔记操作。
     */
    void notifyNoteAction(int action);

    /**
     * 查询书写能力。
     */
    boolean isCanHandWriting();

    /**
     * 是否已设置底图层。
     *
     * @return 是否已设置。
     */
    boolean hasBaseLayer();

    /**
     * 设置底图层。
     *
     * @param bitmap 底图层的 bitmap。
     */
    void setBaseLayer(Bitmap bitmap);

    /**
     * 检查是否需要更新美化字体。
     */
    void checkIfNeedUpdateBeautifyFont();

    /**
     * 下载美化字体。
     */
    void downloadBeautifyFont(boolean ignoreDownloadMode);

    /**
     * 是否能够书写。
     *
     * @return true：可以。false：不可以
     */
    boolean isEnableHandWriting();

    /**
     * 设置是否允许写字。
     *
     * @param isCan 是否可以。
     */
    void setHandWritingEnable(boolean isCan);

    /**
     * Takes the note id as a String.
     */
    void setCurrentNoteId(String noteId);

    /**
     * Takes a SmartOperationListener from the smart-operation callback package.
     */
    void setSmartOperationListener(SmartOperationListener listener);

    /**
     * 重置离屏绘制数据。
     */
    void resetOffscreenDraw();

    /**
     * 根据 DoodleRecorder 进行绘制。
     *
     * @param doodleRecorder 涂鸦记录
     */
    void drawByDoodleRecorder(DoodleRecorder doodleRecorder);

    /**
     * 截取指定区域的图像。
     *
     * @return 截出来的图。
     */
    Bitmap screenshot(RectF contentFrameRelative);


    /**
     * 重置选区编辑状态。
     */
    void clearLassoMode();


    /**
     * 保存涂鸦数据。
     *
     * @param uuid 保存的内容的uuid。
     */
    void save(String uuid);

    /**
     * 加载uuid相关的文件。
     */
    void load(String uuid, TapeState tapeState);

    /**
     * Declared beside exportAsBitmap; takes no arguments and returns nothing.
     */
    void cancelExport();

    /**
     * Returns a Bitmap of the given width and height for range, with a transparency flag and a
     * TapeState of the same type that load takes.
     */
    Bitmap exportAsBitmap(RectF range, boolean transparent, TapeState tapeState, int width, int height);

    /**
     * 清空所有步骤。
     */
    void clearStep();

    /**
     * 回收不需要的数据。
     */
    void recycleUnnecessaryData();

    /**
     * 获取整个涂鸦数据目前的占用范围。
     *
     * @return 涂鸦数据占用范围。
     */
    RectF getContentRange();

    /**
     * 设置画布缩放比例。
     */
    void setCanvasScaleRatio(float scaleRatio);

    /**
     * 向上扩展画布。
     */
    void stretchCanvasTop(int extendHeight);

    /**
     * Bottom counterpart of stretchCanvasTop; extendHeight is the height to add.
     */
    void stretchCanvasBottom(int extendHeight);

    /**
     * Lets callers check whether undo can run before calling it.
     */
    boolean canUndo();

    /**
     * Lets callers check whether redo can run before calling it.
     */
    boolean canRedo();

    /**
     * 撤销。
     */
    void undo(boolean clearLassoData);

    /**
     * Unlike undo, takes no flag about lasso data.
     */
    void redo();

    /**
     * Registers the listener for changes to the undo and redo stacks.
     */
    void setUndoRedoStackChangedListener(UndoRedoStackChangedListener listener);

    /**
     * Returns an int size.
     */
    int getVisibleMaxSize();

    /**
     * 获取当前笔头信息。
     */
    Pen getCurrentPen();

    /**
     * Unlike setPen, returns a boolean result.
     */
    boolean setPenInternal(Pen pen);

    /**
     * 获取涂鸦记录。
     */
    DoodleRecorder getDoodleRecorder();

    /**
     * 返回当前撤销栈栈顶的步骤的 id 号。
     *
     * @return 当前撤销栈栈顶的步骤的 id 号。
     */
    long getUndoTopStepId();

    /**
     * Returns the pen size as a float.
     */
    float getRealPenSize();

    void clearCanvas();

    /**
     * Releases the view's resources; not tied to any other call shown here.
     */
    void release();

    /**
     * 开启或关闭橡皮仅擦除胶带。
     */
    void enableOnlyEraseTape(boolean isEnable);

    /**
     * 切换本地渲染模式。
     */
    void setLocalRenderMode(boolean isLocalRender);

    /**
     * 注册绘制状态监听。
     */
    void registerDrawStatusListener(DrawStatusListener listener);

    /**
     * Removes a listener added with registerDrawStatusListener.
     */
    void unregisterDrawStatusListener(DrawStatusListener listener);

    /**
     * 设置钢笔压感灵敏度。
     */
    void setFountainPressureSensitivity(float level);

    /**
     * 设置橡皮擦压感灵敏度。
     */
    void setEraserPressureSensitivity(int level);

    /**
     * 获取当前橡皮压感等级。
     */
    int getEraserPressureSensitivity();

    /**
     * Takes a list of PointF rather than a boolean flag.
     */
    void setHasRichTextInCopiedData(List<PointF> point);

    /**
     * 是否有胶带。
     *
     * @return 是否有胶带。
     */
    boolean hasTape();

    /**
     * 显示选区菜单。
     */
    void showLassoMenu(int buttonTop, int padding);

    /**
     * Takes a boolean pasteMode flag.
     */
    void initLastEraserType(boolean pasteMode);

    /**
     * 关闭选区弹窗。
     */
    void dismissLassoPopupWindow();

    /**
     * Takes an int edit mode rather than a boolean flag.
     */
    void setHasRichTextInLassoMode(int editMode);

    /**
     * Sets the listener for lasso operations.
     */
    void setLassoOperationListener(LassoOperationListener listener);

    /**
     * 删除选区内容。
     */
    long deleteLasso();

    /**
     * 返回粘贴数据的缩放比例。
     *
     * @return 返回缩放比例。
     */
    float getPasteDataScaleRatio();

    /**
     * 获取选区内的颜色集合。
     *
     * @return 颜色集合。
     */
    Set<Integer> getLassoColorSet();

    /**
     * 纯套索改变颜色。
     *
     * @param color 颜色。
     */
    void changeLassoColor(int color);

    /**
     * 获取选区内笔迹的边界。
     *
     * @return 选区内笔迹的边界。
     */
    RectF getLassoStrokeBound();

    /**
     * Setter paired with isPressureSensitiveEraserEnabled.
     */
    void setPressureSensitiveEraserEnabled(boolean enabled);

    boolean isPressureSensitiveEraserEnabled();

    /**
     * 获取套索区域内的 Bitmap。
     *
     * @return 返回套索区域内的涂鸦数据。
     */
    Bitmap getLassoBitmap();

    /**
     * 判断套索区域内是否有数据。
     *
     * @return 是否有涂鸦数据。
     */
    boolean hasStrokeInLasso();

    /**
     * 手写笔是否正在触摸。
     *
     * @return 是否正在触摸。
     */
    boolean isStylusTouching();

    /**
     * Takes two float coordinates and returns whether that point lies in a tape path.
     */
    boolean isPointInTapePath(float p1, float p2);
}
