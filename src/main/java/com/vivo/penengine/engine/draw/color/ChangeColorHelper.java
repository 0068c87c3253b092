/*
 * Lets the user recolor a lasso selection of strokes through two popups and records each
 * recoloring as an undo step. showChangeColorPopupWindow opens a common-color popup beside the
 * selection. Its "more color" action swaps to a full color-select popup, and that popup's back
 * action swaps back. Picks from either popup go through changeLassoColor to the callback.
 * realChangeLassoColor repaints the selected strokes and then either merges the change into the
 * last undo step or adds a new one. Cleanup is split into two release methods: one clears the
 * callback, the other releases both popups.
 */
package com.vivo.penengine.engine.draw.color;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.ChangeColorStep;
import com.vivo.penengine.engine.popupwindow.CommonColorPopupWindow;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChangeColorHelper implements IChangeColorHelper {
    private static final String TAG = "ChangeColorHelper";

    private final View mContentView;
    private final Context mContext;
    /**
     * These are the caller's own list instances, not copies, so changes to strokes and steps are
     * seen by the caller; reads of the undo list here hold mLockForUndoStack.
     */
    private final List<Stroke> mCurStrokeList;
    private final List<BaseStep> mUndoStepList;
    private final Object mLockForUndoStack;
    private final Handler mMainHandler;

    private boolean mIsNightMode;
    /**
     * Together with mColorChanged this suppresses repeated picks of the same color while a popup
     * stays open; both are reset when either popup is dismissed, so the -1 start value is never
     * compared while mColorChanged is false.
     */
    private int mLastChangeColor = -1; // 记录上一次改变的颜色
    private boolean mColorChanged = false;
    private CommonColorPopupWindow mCommonColorPopupWindow;
    private ColorSelectPopupWindow mColorSelectPopupWindow;
    private OnChangeColorOperationCallback mCallback;

    public ChangeColorHelper(View view,
                             List<Stroke> curStrokeList,
                             List<BaseStep> undoStepList,
                             Object lockForUndoStack,
                             Handler mainHandler) {
        mContentView = view;
        mContext = mContentView.getContext();
        mCurStrokeList = curStrokeList;
        mUndoStepList = undoStepList;
        mLockForUndoStack = lockForUndoStack;
        mMainHandler = mainHandler;
        // Night mode is read once here; later changes arrive only through setIsNightMode.
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
    }

    /**
     * Skips a pick equal to the last one in the current popup session: picking red twice reports
     * and forwards red once, but after a dismissal red goes through again. The event is logged
     * with the selection's current colors before the state is updated.
     */
    private void changeLassoColor(int newColor) {
        if (mLastChangeColor == newColor && mColorChanged) {
            return;
        }
        if (mCallback != null) {
            VCodeUtils.changeColorOperationVCodeEvent("3", mCallback.getLassoColorSet(), newColor, mContext);
        }
        mLastChangeColor = newColor;
        mColorChanged = true;
        if (mCallback != null) {
            mCallback.changeLassoColor(newColor);
        }
    }

    /**
     * The popup is built lazily once and reused, so its listeners are attached only on creation;
     * every show refreshes recent colors, layout, night mode and position (window coordinates).
     */
    private void showColorSelectPopupWindow(int x, int y) {
        if (mColorSelectPopupWindow == null) {
            mColorSelectPopupWindow = new ColorSelectPopupWindow(mContext, true, false);
            mColorSelectPopupWindow.setOperateCallback(new ColorSelectPopupWindow.OperateCallback() {
                @Override
                public void onClickBack(int color) {
                    // This popup is opened only from the common popup's "more color" action, so
                    // mCommonColorPopupWindow exists here; the picked color is carried to its
                    // footer and it reopens where this popup was shown.
                    mCommonColorPopupWindow.setFooterViewColor(color);
                    mColorSelectPopupWindow.dismiss();
                    mCommonColorPopupWindow.showAtLocation(mContentView, Gravity.NO_GRAVITY, mColorSelectPopupWindow.getShowX(), mColorSelectPopupWindow.getShowY());
                }

                @Override
                public void onGridColorSelect(int color, int index) {
                    changeLassoColor(color);
                }

                @Override
                public void onNormalColorSelect(int color) {
                    changeLassoColor(color);
                }

                @Override
                public void onPickColor(int color) {
                    changeLassoColor(color);
                }

                // Activating the picker and plain spectra selection change nothing; only the
                // release callback below applies a spectra color.
                @Override
                public void onPickColorActivated() {
                }

                @Override
                public void onRecentColorSelect(int color) {
                    changeLassoColor(color);
                }

                @Override
                public void onSpectraColorSelect(int color) {
                }

                @Override
                public void onSpectraForUpColorSelect(int color, float offsetX, float offsetY) {
                    changeLassoColor(color);
                }
            });
            mColorSelectPopupWindow.setOnDismissListener(() -> {
                mLastChangeColor = -1;
                mColorChanged = false;
            });
            WindowUtil.setWindowAnimation(mColorSelectPopupWindow, Gravity.CENTER);
        }
        mColorSelectPopupWindow.initRecentColors(PenDataManager.getRecentColor(mContext), -1);
        mColorSelectPopupWindow.showGridView();
        mColorSelectPopupWindow.showColorLayout(false);
        mColorSelectPopupWindow.showExTitleLayout(true);
        mColorSelectPopupWindow.setIsNightMode(mIsNightMode);
        mColorSelectPopupWindow.showAtLocation(mContentView, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void dismissPopupWindow() {
        if (mCommonColorPopupWindow != null && mCommonColorPopupWindow.isShowing()) {
            mCommonColorPopupWindow.dismiss();
        }
        if (mColorSelectPopupWindow != null && mColorSelectPopupWindow.isShowing()) {
            mColorSelectPopupWindow.dismiss();
        }
    }

    /**
     * Returns false when lassoColorSet is null or when the whole selection already had newColor;
     * returns true when a step was added or merged.
     */
    @Override
    public boolean realChangeLassoColor(long changeColorId,
                                        int newColor,
                                        List<Long> lassoIdList,
                                        Set<Integer> lassoColorSet,
                                        boolean needChangePress,
                                        float rotateAngle,
                                        float scaleRatio,
                                        PointF rotateCenter) {
        LogUtil.d(TAG, "realChangeLassoColor: changeColorId=" + changeColorId + ", color=" + newColor);
        if (lassoColorSet == null) {
            LogUtil.d(TAG, "realChangeLassoColor: lassoColorSet is null");
            return false;
        }
        List<Long> strokeIdList = new ArrayList<>();
        List<Stroke> strokeList = DoodleUtil.findStrokeListById(mCurStrokeList, lassoIdList, true);
        List<Integer> strokeColorList = new ArrayList<>();
        // Original ids and colors are captured before each pen is overwritten, so the undo step
        // can restore every stroke to its own color; strokes that are null, cleared, penless or of
        // pen type 100 are left out of both the change and the step.
        for (Stroke stroke : strokeList) {
            if (stroke == null || stroke.isCleared() || stroke.getPen() == null || stroke.getPen().getPenType() == 100) {
                continue;
            }
            strokeIdList.add(stroke.getId());
            strokeColorList.add(stroke.getPen().getPenColor());
            stroke.getPen().setPenColor(newColor);
        }
        // At this point pen colors are already set, but with a single-color selection equal to
        // newColor (set {red}, newColor red) nothing visibly changed, so no redraw and no step
        // follow.
        if (lassoColorSet.size() == 1 && lassoColorSet.stream().findFirst().get() == newColor) {
            LogUtil.d(TAG, "realChangeLassoColor: same color, so return");
            return false;
        }
        // Undoing the selection's transform is needed only when pressure changes are requested and
        // there is a real scale or rotation about a known center.
        boolean transform = needChangePress && rotateCenter != null && (scaleRatio != 1 || rotateAngle != 0);
        if (transform) {
            // Scaling is uniform and about the same center as the rotation, so the order of the
            // two posts does not change the result. For example, with scaleRatio 2 a pen size of 8
            // becomes 4 for the redraw and is restored to 8 afterwards.
            Matrix invertMatrix = new Matrix();
            invertMatrix.postScale(1 / scaleRatio, 1 / scaleRatio,
                    rotateCenter.x, rotateCenter.y);
            invertMatrix.postRotate(-rotateAngle, rotateCenter.x, rotateCenter.y);
            for (Stroke stroke : strokeList) {
                Pen pen = stroke.getPen();
                pen.setPenSize(pen.getPenSize() / scaleRatio);
                stroke.setScaleFactor(stroke.getScaleFactor() / scaleRatio);
                DoodleUtil.transformStroke(stroke, invertMatrix);
            }
        }
        if (mCallback != null) {
            mCallback.redrawOnlyLasso();
        }
        // The forward transform reapplies exactly what the inverse removed, leaving geometry, pen
        // size and scale factor as they were before the redraw.
        if (transform) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRatio, scaleRatio, rotateCenter.x, rotateCenter.y);
            matrix.postRotate(rotateAngle, rotateCenter.x, rotateCenter.y);
            for (Stroke stroke : strokeList) {
                Pen pen = stroke.getPen();
                pen.setPenSize(pen.getPenSize() * scaleRatio);
                stroke.setScaleFactor(stroke.getScaleFactor() * scaleRatio);
                DoodleUtil.transformStroke(stroke, matrix);
            }
        }
        // Picks that share a changeColorId collapse into one step: if blue strokes go red then
        // green, the first pick adds a step holding blue, the second only retargets it to green,
        // so one undo restores blue. The recent-color list likewise gets its first entry replaced
        // rather than a new entry.
        synchronized (mLockForUndoStack) {
            if (!mUndoStepList.isEmpty()) {
                BaseStep lastUndoStep = mUndoStepList.get(mUndoStepList.size() - 1);
                if (lastUndoStep instanceof ChangeColorStep) {
                    ChangeColorStep lastColorStep = (ChangeColorStep) lastUndoStep;
                    if (lastColorStep.getChangeColorId() == changeColorId) {
                        lastColorStep.setTargetColor(newColor);
                        mMainHandler.post(() -> {
                            PenDataManager.replaceFirstRecentColor(mContext, newColor);
                        });
                        return true;
                    }
                }
            }
        }
        // The new step is built outside the lock and handed to the callback; with no callback set,
        // nothing is recorded, though the pens are already recolored.
        ChangeColorStep step = new ChangeColorStep();
        step.setChangeColorId(changeColorId);
        step.setStrokeIdList(strokeIdList);
        step.setStrokeColorList(strokeColorList);
        step.setTargetColor(newColor);
        // Recent-color updates are posted to the main handler rather than run on the calling
        // thread.
        mMainHandler.post(() -> {
            PenDataManager.addRecentColor(mContext, newColor);
        });
        if (mCallback != null) {
            mCallback.addStepToUndoStepList(step, true);
        }
        return true;
    }

    @Override
    public void releaseFromDrawThread() {
        // Once cleared, picks and realChangeLassoColor still run but skip every callback call,
        // including adding undo steps.
        mCallback = null;
    }

    @Override
    public void releaseFromMainThread() {
        // Both popups are released and nulled, so a later show builds fresh instances.
        if (mCommonColorPopupWindow != null) {
            mCommonColorPopupWindow.release();
            mCommonColorPopupWindow = null;
        }
        if (mColorSelectPopupWindow != null) {
            mColorSelectPopupWindow.release();
            mColorSelectPopupWindow = null;
        }
    }

    @Override
    public void setIsNightMode(boolean nightMode) {
        // Unchanged values return early; otherwise any popups already built are updated
        // immediately, and unbuilt ones pick up the value when first shown.
        if (mIsNightMode == nightMode) {
            return;
        }
        mIsNightMode = nightMode;
        if (mCommonColorPopupWindow != null) {
            mCommonColorPopupWindow.setIsNightMode(nightMode);
        }
        if (mColorSelectPopupWindow != null) {
            mColorSelectPopupWindow.setIsNightMode(nightMode);
        }
    }

    @Override
    public void setOnChangeColorOperationCallback(OnChangeColorOperationCallback callback) {
        mCallback = callback;
    }

    @Override
    public void showChangeColorPopupWindow(Set<Integer> selectedColorsSet, RectF rect) {
        int size = selectedColorsSet.size();
        // The first element is used as a default, but it is applied only when exactly one color is
        // selected, so a mixed selection opens with nothing preselected.
        int defaultSelectColor = (size > 0) ? selectedColorsSet.stream().findFirst().get().intValue() : -1;
        if (mCommonColorPopupWindow == null) {
            mCommonColorPopupWindow = new CommonColorPopupWindow(mContext, false);
            mCommonColorPopupWindow.setOperateCallback(new CommonColorPopupWindow.OperateCallback() {
                @Override
                public void onClickMoreColor() {
                    mCommonColorPopupWindow.dismiss();
                    // The show position is read after dismissing, so the full popup opens where
                    // the common popup was.
                    showColorSelectPopupWindow(mCommonColorPopupWindow.getShowX(), mCommonColorPopupWindow.getShowY());
                }

                @Override
                public void onCommonColorSelected(int selectedColor) {
                    // The full popup, if built, is reset before a common color is applied.
                    if (mColorSelectPopupWindow != null) {
                        mColorSelectPopupWindow.reset();
                    }
                    changeLassoColor(selectedColor);
                }
            });
            mCommonColorPopupWindow.setOnDismissListener(() -> {
                mLastChangeColor = -1;
                mColorChanged = false;
            });
            WindowUtil.setWindowAnimation(mCommonColorPopupWindow, Gravity.CENTER);
        }
        // The popup is reset on every show so a previous selection does not carry over.
        mCommonColorPopupWindow.reset();
        if (size == 1) {
            mCommonColorPopupWindow.setSelectColor(defaultSelectColor);
        }
        Rect visibleRect = new Rect();
        mContentView.getLocalVisibleRect(visibleRect);
        int[] contentLoc = new int[2];
        mContentView.getLocationInWindow(contentLoc);
        int x;
        // The popup goes to the right of the selection when it fits in the visible area, otherwise
        // its right edge meets the selection's left edge. For example, visible right 1080,
        // rect.right 800 and width 200 leave 280 > 200, so x is the view's window x plus 800.
        if ((visibleRect.right - rect.right) > mCommonColorPopupWindow.getWidth()) {
            x = contentLoc[0] + (int) rect.right;
        } else {
            x = contentLoc[0] + (int) rect.left - mCommonColorPopupWindow.getWidth();
        }
        // The top is aligned with the selection's top, lifted by the popup's top shadow padding.
        int y = contentLoc[1] + (int) rect.top - mCommonColorPopupWindow.getTopShadowPadding();
        mCommonColorPopupWindow.setIsNightMode(mIsNightMode);
        mCommonColorPopupWindow.showAtLocation(mContentView, Gravity.NO_GRAVITY, x, y);
    }
}
