package com.vivo.penengine.toolpicker.view;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BrushFavoritesPopupWindow;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.AccessibilityUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.UndoRedoClickListener;
import com.vivo.penengine.toolpicker.util.ConvertUtil;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;

/**
 * 继承FrameLayout的工具拾取器
 */
public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    /**
     * The hash code keeps log lines from several pickers apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private final MainHandler mMainHandler;

    private final Context mContext;
    private DoodleView mDoodleView;
    private ContentLayout mContentLayout;
    private PopupWindow mDismissPopupWindow;

    //pop相关
    private ViewGroup mCurrentPenView;
    private FrameLayout mLassoLayout;
    private CustomFrameLayout mFountainLayout,mBallPointPenLayout,mPencilLayout,mWaterLayout,mEraseLayout,mMarkPenLayout;
    private SizeSelectPopupWindow mSizeSelectPopupWindow;
    private EraseSelectPopupWindow mEraseSelectPopupWindow;
    private VTipsPopupWindow mLassoTipPopupWindow;
    private LassoSelectPopupWindow mLassoSelectPopupWindow;
    private BrushFavoritesPopupWindow mBrushFavoritesPopupWindow;
    private SettingSelectPopupWindow mSettingSelectPopupWindow;
    private ColorSelectPopupWindow mColorSelectPopupWindow;

    private PickerStatus mPickerStatus;
    //是否将撤销/重做交给外部监听处理
    private boolean mIsTransferUndoRedoControl;
    //是否可显示擦除器设置
    private boolean mCanShowEraseSelectView;
    private UndoRedoClickListener mUndoRedoClickListener;

    private boolean mIsNightMode;
    private int mCurrentBlurMode;

    //画笔动画相关
    private AnimatorSet mPenAnimatorSet;

    //用于记录pop弹出或收起的时间
    private long mPopupWindowDismissTime, mPopupWindowDownTime;

    /**
     * 工具拾取中的pen
     */
    private Pen mCurrentPen,mBallPointPen,mFountainPen,mPencil,mWatercolorPen,mMarkPen,mLasso;

    /**
     * 工具拾取中的eraser
     */
    private Pen mPointErase, mStrokeErase;

    /**
     * true:点擦; false:面擦
     */
    private boolean mIsPointErase;

    /**
     * 用于记录窗口的状态
     */
    private WindowUtil.ActivityWindowState mLastWindowStateForSideView;

    //颜色选择的view
    private CircleColorView mRedColorView, mOrangeColorView, mGreenColorView, mBlueColorView,
            mBlackColorView, mMoreColorView, mMoreExtColorView;

    //笔迹收藏侧边栏
    private BrushFavoritesSideView mBrushFavoritesSideView;

    //笔迹收藏按钮
    private ImageView mFavoriteImageView;

    private SymbolImageView mSettingView;

    //当前View是否可见
    private boolean mIsViewVisible;

    public enum PickerStatus {
        NARROWING,NARROWED,EXPANDING,EXPANDED
    }

    /**
     * 抽象所有的SelectView的类型
     */
    private enum PopupViewType {
        SIZE_SELECT,
        ERASE_SELECT,
        SETTING_SELECT,
        COLOR_SELECT,
        BRUSH_FAVORITES,
        LASSO_TIP,
        LASSO_SELECT
    }

    @Override
    public void onClick(View view) {
        //动画执行过程中不接收任何点击事件.
        if (isPickerAnimatorRunning()) {
            // Every click is ignored while the picker animation runs, including undo and redo.
            return;
        }

        //点击撤销按钮
        if (view.getId() == R.id.undo_imageView) {
            dismissPopupWindow();
            // When control is transferred, undo goes only to the listener. With no listener set,
            // the click just closes popups and is still recorded.
            if (mIsTransferUndoRedoControl) {
                if (mUndoRedoClickListener != null) {
                    mUndoRedoClickListener.onUndoClick();
                }
            } else {
                if (mDoodleView != null) {
                    mDoodleView.undo(true);
                }
            }
            // Recorded even when no undo happened.
            VCodeUtils.recordUsedTool("1");

        } else if (view.getId() == R.id.redo_imageView) { //点击重做
            dismissPopupWindow();
            if (mIsTransferUndoRedoControl) {
                if (mUndoRedoClickListener != null) {
                    mUndoRedoClickListener.onRedoClick();
                }
            } else {
                if (mDoodleView != null) {
                    mDoodleView.redo();
                }
            }
            VCodeUtils.recordUsedTool("2");

        } else if (view.getId() == R.id.ball_point_pen_layout) {
            //需要防止窗口消失的时候，整个页面还是能点击到按钮,造成窗口的重复出现
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mBallPointPenLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                // Tapping the pen that is already current opens its size popup instead of
                // animating.
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mBallPointPenLayout);
            }
        } else if (view.getId() == R.id.fountain_pen_layout) {
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mFountainLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mFountainLayout);
            }
        } else if (view.getId() == R.id.pencil_pen_layout) {
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mPencilLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mPencilLayout);
            }
        } else if (view.getId() == R.id.watercolor_pen_layout) {
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mWaterLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mWaterLayout);
            }
        } else if (view.getId() == R.id.mark_pen_imageView_layout) {
            dismissPopupWindow();
            //如果点击到的是本身，直接弹出对应的样式弹窗.
            if (mCurrentPenView == mMarkPenLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSizeSelectPopupWindow) {
                    return;
                }
                showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
            } else {
                startPenSwitchAnimator(mMarkPenLayout);
            }
        } else if (view.getId() == R.id.lasso_layout) {
            dismissPopupWindow();
            if (mCurrentPenView == mLassoLayout) {
                //防止窗口消失立马弹出的bug
                if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && (mDismissPopupWindow == mLassoSelectPopupWindow || mDismissPopupWindow == mLassoTipPopupWindow)) {
                    return;
                }
                // A null DoodleView falls through to the tip popup.
                if (mDoodleView != null && mDoodleView.isHandwrittenNotesMode()) {
                    showSelectPopupView(mCurrentPenView, PopupViewType.LASSO_SELECT);
                } else {
                    showSelectPopupView(mCurrentPenView, PopupViewType.LASSO_TIP);
                }
            } else {
                // Switching to lasso or eraser clears the colour selection first; switching
                // between pens keeps it.
                resetColorSelect();
                startPenSwitchAnimator(mLassoLayout);
            }
            // Runs on every lasso click, whether it switches tools or reopens a popup.
            VCodeUtils.setRecordState(false);
        } else if (view.getId() == R.id.erase_layout) {
            dismissPopupWindow();

            if (mCurrentPenView == mEraseLayout) {
                // When the erase settings are disabled, tapping the current eraser only closes
                // popups.
                if(mCanShowEraseSelectView) {
                    //防止窗口消失立马弹出的bug
                    if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mEraseSelectPopupWindow) {
                        return;
                    }
                    showSelectPopupView(mCurrentPenView, PopupViewType.ERASE_SELECT);
                }
            } else {
                resetColorSelect();
                startPenSwitchAnimator(mEraseLayout);
            }
            VCodeUtils.setRecordState(false);
        } else if (view.getId() == R.id.black_colorView) { //黑色
            // Colour and panel buttons also check the pen switch animation set, which may run
            // apart from the picker animation.
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            int color = mBlackColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            // mCurrentPen must already be set here, since its type is read without a null check.
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.red_colorView) { //红色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            int color = mRedColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.orange_colorView) { //橙色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }
            dismissPopupWindow();
            int color = mOrangeColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.green_colorView) { //绿色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            int color = mGreenColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.blue_colorView) { //蓝色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            int color = mBlueColorView.getDrawColor();
            setPenColor(color, "common", "");
            changeLassoColorIfNeed(true, color);
            VCodeUtils.panelColorClickVCodeEvent(-1, VCodeConfig.getPenTypeForVCode(mCurrentPen.getPenType()), "2", "1",String.valueOf(color),mContext);
        } else if (view.getId() == R.id.more_colorView) { //彩色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            //防止窗口消失立马弹出的bug
            if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mColorSelectPopupWindow) {
                return;
            }
            showSelectPopupView(mMoreColorView, PopupViewType.COLOR_SELECT);
        } else if (view.getId() == R.id.more_ext_colorView) { //彩色
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            //防止窗口消失立马弹出的bug
            if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mColorSelectPopupWindow) {
                return;
            }
            showSelectPopupView(mMoreExtColorView, PopupViewType.COLOR_SELECT);
        } else if (view.getId() == R.id.setting_imageView) { //设置
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            //防止窗口消失立马弹出的bug
            if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mSettingSelectPopupWindow) {
                return;
            }
            showSelectPopupView(mSettingView, PopupViewType.SETTING_SELECT);
            VCodeUtils.recordUsedTool("11");
        } else if (view.getId() == R.id.favorite_imageView) { //笔迹收藏
            if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                return;
            }

            dismissPopupWindow();
            //防止窗口消失立马弹出的bug
            if (!mContentLayout.isIntercept() && mPopupWindowDownTime - mPopupWindowDismissTime < 100 && mDismissPopupWindow != null && mDismissPopupWindow == mBrushFavoritesPopupWindow) {
                return;
            }
            showSelectPopupView(mFavoriteImageView, PopupViewType.BRUSH_FAVORITES);
            VCodeUtils.recordUsedTool("12");
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d(TAG, "onConfigurationChanged last state = " + mLastWindowStateForSideView);

        //停止动画
        stopAllAnimator();
        //隐藏弹窗
        dismissPopupWindow();

        //先取消掉尚未执行的同类消息,再重新发送
        mMainHandler.removeMessages(4);
        mMainHandler.sendEmptyMessage(4);

        //刷新切图
        updateImageResourceForOnConfigurationChanged();
        this.updateSideViewLocation(false, true);
        boolean isNightMode = VivoNightModeUtils.isNightMode(mContext);
        int systemBlurSwitch = VBlurUtils.getSystemBlurSwitchByConfig(mContext);
        // Images reload only when the blur switch or night mode differs from the stored state. A
        // change of blur mode updates the stored value first.
        if (systemBlurSwitch != mCurrentBlurMode || mIsNightMode != isNightMode) {
            mCurrentBlurMode = systemBlurSwitch;
            updateImageResource();
        }
    }

    @Override
    public void onCurrentPenTypeChanged(int lastPenType, int targetPenType) {
        FrameLayout targetView = null;
        if(targetPenType == 1){ //圆珠笔
            mCurrentPen = mBallPointPen;
            targetView = mBallPointPenLayout;
        }else if (targetPenType == 2) { //钢笔
            mCurrentPen = mFountainPen;
            targetView = mFountainLayout;
        } else if(targetPenType == 4){ //铅笔
            mCurrentPen = mPencil;
            targetView = mPencilLayout;
        } else if(targetPenType == 5){ //水彩笔
            mCurrentPen = mWatercolorPen;
            targetView = mWaterLayout;
        } else if(targetPenType == 3){ //马克笔
            mCurrentPen = mMarkPen;
            targetView = mMarkPenLayout;
        } else if(targetPenType == 8){ //套索
            mCurrentPen = mLasso;
            targetView = mLassoLayout;
        } else if (targetPenType == 6) { //点擦
            mCurrentPen = mPointErase;
            mIsPointErase = true;
            targetView = mEraseLayout;
        } else if (targetPenType == 7) { //整笔擦
            mCurrentPen = mStrokeErase;
            mIsPointErase = false;
            targetView = mEraseLayout;
        }
        // -1 means there is no previous pen, so nothing is recorded and no old view is reset.
        if (lastPenType != -1) {
            int lastTool = ConvertUtil.convertToToolType(lastPenType);
            int targetTool = ConvertUtil.convertToToolType(targetPenType);
            LogUtil.d(TAG, "onCurrentPenTypeChanged: last tool=" + lastTool + ", target tool : " + targetTool);
            // The previous pen is saved only when ConvertUtil places the two types in different
            // tools. A switch within one tool keeps the earlier saved value.
            if (lastTool != targetTool) {
                PenDataManager.setTargetSwitchPenType(mContext, lastPenType);
            }
            // The previous pen's view is described as not selected before the new one is described
            // as selected.
            AccessibilityUtil.setPenDescription(mContext, getTargetPenView(lastPenType), false, lastPenType);
        }

        if (targetView != null) {
            AccessibilityUtil.setPenDescription(mContext, targetView, true, targetPenType);
        }

        if (targetView != null) {
            //如果View当前不可见,需要更新画笔的参数
            if (!mIsViewVisible || getVisibility() != View.VISIBLE) {
                LogUtil.d(TAG, "onCurrentPenTypeChanged: view is not visible, need update pen params");
                if (mPickerStatus == PickerStatus.NARROWED) {
                    updatePenInNarrowed(targetView);
                } else {
                    updatePenInExpended(targetView);
                }
            }
        }
    }

    @Override
    public void onDeletedFavoritePen(Pen pen) {
        // Nothing is built when the favourites side view is turned off, so the side view is
        // created only on demand.
        if (!PenDataManager.isShowFavoriteSideView(mContext)) {
            return;
        }
        initBrushFavoritesSideViewIfNeed();
        // Called with false for a deletion.
        mBrushFavoritesSideView.addOrDeletePen(pen, false);
    }
}
