package com.vivo.penengine.toolpicker.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import java.util.Set;

/**
 * 这是一个功能完整的快速切换工具的控件
 */
public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    /**
     * 控件的收起和展开状态
     */
    public enum PickerStatus {
        /**
         * 正在收起
         */
        NARROWING,
        /**
         * 已经收起
         */
        NARROWED,
        /**
         * 正在展开
         */
        EXPANDING,
        /**
         * 已经展开
         */
        EXPANDED,
    }

    private final Context mContext;
    /**
     * The hash code separates log lines from several picker instances.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();
    private ColorSelectPopupWindow mColorSelectPopupWindow;

    private PickerStatus mPickerStatus;

    private Pen mCurrentPen;
    private DoodleView mDoodleView;

    private ShowStatus mShowStatus;

    private BrushFavoritesSideView mBrushFavoritesSideView;

    /**
     * 是否由外部调用隐藏了控件
     */
    private boolean mIsHideByExternal;

    /**
     * 控件是否在等待显示
     */
    private boolean mIsPickerWaitingToShow;

    /**
     * 是否需要隐藏撤销重做的视图
     */
    private boolean mIsNeedToHideUndoRedoLayout;
    /**
     * 是否点擦
     */
    private boolean mIsPointErase;

    /**
     * 是否允许显示擦除选择面板的临时变量
     */
    private boolean mCanShowEraseSelectView;

    /**
     * 开启的笔的类型集合
     */
    private final Set<Integer> mEnablePenTypes;

    // region 表示可用笔或橡皮的Layout
    private CustomFrameLayout mBallPointPenLayout;

    private CustomFrameLayout mFountainLayout;

    private CustomFrameLayout mMarkPenLayout;

    private CustomFrameLayout mWaterLayout;

    private CustomFrameLayout mPencilLayout;

    private CustomFrameLayout mEraseLayout;

    private FrameLayout mLassoLayout;

    // endregion

    private final MainHandler mMainHandler;

    /**
     * 快拾控件最外层的布局
     */
    private InterceptFrameLayout mRootLayout;
    /**
     * 悬浮工具栏的撤消重做视图
     */
    private FrameLayout mUndoRedoLayout;

    private WindowUtil.ActivityWindowState mCurWindowState;

    /**
     * 当前屏幕显示状态
     */
    private enum ShowStatus {
        /**
         * 既不显示，也没有被隐藏
         */
        NONE,

        /**
         * 显示
         */
        SHOWED,

        /**
         * 被隐藏
         */
        HIDDEN
    }

    /**
     * 改变控件的展开和伸缩状态。
     * 如果一组控件没有被隐藏（{@code ShowStatus.HIDDEN}），
     * 该方法不起作用。
     *
     * @param isExpand 是否展开，true为展开，false为收起
     */
    public void changePickerStatus(boolean isExpand) {
        // The stored status changes only while hidden; it is only recorded here and nothing is
        // redrawn.
        if (mShowStatus != ShowStatus.HIDDEN) {
            LogUtil.d(TAG, "changePickerStatus: current show status is not hidden");
            return;
        }
        mPickerStatus = isExpand ? PickerStatus.EXPANDED : PickerStatus.NARROWED;
        LogUtil.d(TAG, "changePickerStatus: change status to " + (isExpand ? "expand" : "narrow"));
    }

    /**
     * 关闭颜色选择面板
     */
    public void closeColorPicker() {
        if (mColorSelectPopupWindow != null) {
            mColorSelectPopupWindow.closeColorPicker();
        }
    }

    /**
     * 禁用controller的显示的工具控件
     */
    public void disablePens(Set<Integer> disablePenTypes) {
        if (disablePenTypes == null || disablePenTypes.isEmpty()) {
            return;
        }
        // Without a DoodleView nothing changes, including mEnablePenTypes.
        if (mDoodleView == null) {
            return;
        }
        if (disablePenTypes.contains(1)) {
            mBallPointPenLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(1);
        }
        if (disablePenTypes.contains(2)) {
            mFountainLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(2);
        }
        if (disablePenTypes.contains(4)) {
            mPencilLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(4);
        }
        if (disablePenTypes.contains(5)) {
            mWaterLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(5);
        }
        if (disablePenTypes.contains(3)) {
            mMarkPenLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(3);
        }
        if (disablePenTypes.contains(8)) {
            mLassoLayout.setVisibility(View.GONE);
            mEnablePenTypes.remove(8);
        }
        // Type 6 decides the eraser mode. If 6 is disabled, point erase is off and the erase
        // select view is not allowed. Otherwise point erase is on, type 7 always leaves the
        // enabled set, and the select view is allowed only when 7 is not disabled as well. The
        // eraser layout stays visible in both cases.
        if (disablePenTypes.contains(6)) {
            mIsPointErase = false;
            mCanShowEraseSelectView = false;
            mEnablePenTypes.remove(6);
        } else {
            mIsPointErase = true;
            mEnablePenTypes.remove(7);
            mCanShowEraseSelectView = !disablePenTypes.contains(7);
        }
        // The width is recomputed after the layouts change visibility, so the root shrinks to fit
        // the pens that remain.
        ViewGroup.LayoutParams layoutParams = mRootLayout.getLayoutParams();
        layoutParams.width = getRealWidth();
        mRootLayout.setLayoutParams(layoutParams);
    }

    public Pen getCurrentPen() {
        return mCurrentPen;
    }

    /**
     * 获取各个笔的位置，如果是本身已经被隐藏了的笔，就返回null
     */
    public int[] getPenLocationOnScreen(int penType) {
        if (penType == -1) {
            return null;
        }

        View penLayout = null;
        if (penType == 1) {
            if (mBallPointPenLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mBallPointPenLayout;
        } else if (penType == 2) {
            if (mFountainLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mFountainLayout;
        } else if (penType == 4) {
            if (mPencilLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mPencilLayout;
        } else if (penType == 5) {
            if (mWaterLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mWaterLayout;
        } else if (penType == 3) {
            if (mMarkPenLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mMarkPenLayout;
        } else if (penType == 8) {
            if (mLassoLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mLassoLayout;
        } else if (penType == 6 || penType == 7) {
            if (mEraseLayout.getVisibility() != VISIBLE) {
                return null;
            }
            penLayout = mEraseLayout;
        }
        // Types not listed above (besides -1) also return null.
        if (penLayout == null) {
            return null;
        }
        int[] location = new int[2];
        penLayout.getLocationOnScreen(location);
        // Centres the point along the picker's long axis, depending on how the root is rotated.
        // With a width of 80, rotation 0 adds 40 to x, 90 adds 40 to y, and any other angle
        // subtracts 40 from y.
        if (mRootLayout.getRotation() == 0f) {
            location[0] += penLayout.getWidth() / 2;
        } else if (mRootLayout.getRotation() == 90f) {
            location[1] += penLayout.getWidth() / 2;
        } else {
            location[1] -= penLayout.getWidth() / 2;
        }
        return location;
    }

    /**
     * 隐藏控件，通过外部控制
     */
    public void hide() {
        LogUtil.d(TAG, "hide");
        mIsHideByExternal = true;
        // Clearing the waiting flag keeps a pending show from overriding this external hide.
        mIsPickerWaitingToShow = false;
        // 6: 隐藏控件的消息
        mMainHandler.removeMessages(6);
        mMainHandler.sendEmptyMessage(6);
    }

    /**
     * 隐藏撤销重做的视图，并调整整个布局的宽度
     */
    public void hideUndoRedoLayout() {
        mIsNeedToHideUndoRedoLayout = true;
        ViewGroup.LayoutParams layoutParams = mRootLayout.getLayoutParams();
        if (mIsNeedToHideUndoRedoLayout) {
            // 隐藏撤销重做的视图
            layoutParams.width = (int) getResources().getDimension(R.dimen.vivo_tool_picker_width_without_undo_redo);
            mUndoRedoLayout.setVisibility(GONE);
        } else {
            // 显示撤销重做的视图
            layoutParams.width = (int) getResources().getDimension(R.dimen.vivo_tool_picker_width);
            mUndoRedoLayout.setVisibility(VISIBLE);
        }
        mRootLayout.setLayoutParams(layoutParams);
    }

    /**
     * 控件是否已经显示了
     */
    public boolean isShowing() {
        // This reflects only this view's own visibility, not its parents' visibility or whether it
        // is attached.
        return getVisibility() == VISIBLE;
    }

    // region PenDataChangedListener
    @Override
    public void onAddedFavoritePen(Pen pen) {
        // When the side view is turned off, a new favorite changes nothing here.
        if (!PenDataManager.isShowFavoriteSideView(mContext)) {
            return;
        }

        initBrushFavoritesSideViewIfNeed();
        // 大于1，说明已经不是第一个收藏的笔了
        if (PenDataManager.getFavoritePenListSize(mContext) == 1) {
            mBrushFavoritesSideView.showView(mCurrentPen);
            mBrushFavoritesSideView.updateSideView(mCurWindowState, false);
            mBrushFavoritesSideView.appearAnimator(true);
        } else {
            mBrushFavoritesSideView.addOrDeletePen(pen, true);
        }
    }


    // endregion

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        LogUtil.d(TAG, "onApplyWindowInsets");
        // The picker is repositioned on every insets dispatch, and the insets are then passed to
        // the parent unchanged.
        fitNavigationBar();
        updateShadowRadiusMode();
        return super.onApplyWindowInsets(insets);
    }
}
