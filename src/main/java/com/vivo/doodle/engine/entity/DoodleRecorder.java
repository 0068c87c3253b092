/*
 * Holds a snapshot of a doodle: the drawn strokes, the undo and redo step lists, canvas width,
 * stroke id, background image bytes and its vertical position. The constructor copies the elements
 * of the passed lists into its own lists, so later adds or removes on the caller's lists do not
 * reach it, though the Stroke and BaseStep objects themselves are shared. The lists are public and
 * the getters return them directly, so changes made through either path alter this recorder.
 */
package com.vivo.doodle.engine.entity;

import com.vivo.penengine.engine.entity.step.BaseStep;

import java.util.ArrayList;
import java.util.List;

public class DoodleRecorder {

    /**
     * 笔划绘制列表
     */
    public final List<Stroke> mCurStrokeList = new ArrayList<>();

    /**
     * 可撤销列表
     */
    public final List<BaseStep> mUndoStepList = new ArrayList<>();

    /**
     * 可恢复列表
     */
    public final List<BaseStep> mRedoStepList = new ArrayList<>();

    /**
     * 画布width
     */
    private final int mCanvasWidth;
    /**
     * 笔迹id
     */
    public final long mStrokeId;

    /**
     * 背景图片二进制
     */
    private byte[] mBaseLayer;
    /**
     * 底图所在文档的位置
     */
    private final float mTopOfBaseLayer;
    private static final String TAG = "DoodleRecorder";

    public DoodleRecorder(List<Stroke> curStrokeList, List<BaseStep> undoStepList, List<BaseStep> redoStepList, int canvasWidth
            , long id, byte[] baseImage, float topOfBaseLayer) {
        // Each list argument must be non-null, since addAll on null throws.
        mCurStrokeList.addAll(curStrokeList);
        mUndoStepList.addAll(undoStepList);
        mRedoStepList.addAll(redoStepList);
        mCanvasWidth = canvasWidth;
        mStrokeId = id;
        // The array reference is stored, not copied, so later writes to the caller's array show
        // through getBaseLayer.
        mBaseLayer = baseImage;
        mTopOfBaseLayer = topOfBaseLayer;
    }

    /**
     * 获取底图二进制文件
     */

    public byte[] getBaseLayer() {
        return mBaseLayer;
    }

    /**
     * 获取画布宽度
     */

    public int getCanvasWidth() {
        return mCanvasWidth;
    }

    /**
     * 获取绘制笔划列表
     */

    public List<Stroke> getCurStrokeList() {
        return mCurStrokeList;
    }

    /**
     * 获取可恢复列表
     */

    public List<BaseStep> getRedoStepList() {
        return mRedoStepList;
    }

    /**
     * 笔迹id
     */

    public long getStrokeId() {
        return mStrokeId;
    }

    /**
     * 获取底图所在文档的位置
     */

    public float getTopOfBaseLayer() {
        return mTopOfBaseLayer;
    }

    /**
     * 获取撤销列表
     */

    public List<BaseStep> getUndoStepList() {
        return mUndoStepList;
    }
}
