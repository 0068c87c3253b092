package com.vivo.penengine.toolpicker.view;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.engine.view.DoodleView;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.ConvertUtil;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

/**
 * Floating pen tool picker. It also receives draw-status, stylus-gesture and pen-data-change
 * callbacks, so it can react to these while collapsed.
 */
public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {

    private final String TAG = "VivoToolPicker_" + hashCode();
    private final Context mContext;

    // 用于存储 PopupWindow 中各个 View 类型的枚举
    private enum PopupViewType {
        SIZE_SELECT, ERASE_SELECT, SETTING_SELECT, COLOR_SELECT, BRUSH_FAVORITES, LASSO_TIP, LASSO_SELECT
    }

    // picker的状态标识位
    public enum PickerStatus {
        NARROWING, NARROWED,
        EXPANDING, EXPANDED
    }

    /**
     * picker迷你化后的位置标识位
     */
    public enum PickerLocation {
        NONE, LEFT_CENTER, TOP_CENTER, RIGHT_CENTER, BOTTOM_CENTER
    }

    public enum PickerMoveLocation {
        LEFT_CENTER, TOP_CENTER, RIGHT_CENTER, BOTTOM_CENTER, LEFT_TOP, CENTER_CENTER, LEFT_BOTTOM,
        RIGHT_TOP, RIGHT_BOTTOM
    }

    private ShadowLayout mShadowLayout;
    private InterceptFrameLayout mRootLayout;
    private ContentLayout mContentLayout;
    private FrameLayout mTargetLayout;
    private FrameLayout mUndoRedoLayout;
    private FrameLayout mLassoLayout;
    private CustomFrameLayout mBallPointPenLayout;
    private CustomFrameLayout mFountainLayout;
    private CustomFrameLayout mPencilLayout;
    private CustomFrameLayout mWaterLayout;
    private CustomFrameLayout mMarkPenLayout;
    private CustomFrameLayout mEraseLayout;

    private BaseHoverLayout mTargetImgLayout;
    private View mTargetCenterView;
    private ViewGroup mCurrentPenView;
    private CircleColorView mMoreColorView;
    private CircleColorView mMoreExtColorView;

    private Pen mCurrentPen;
    private DoodleView mDoodleView;
    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;
    private boolean mIsSplitScreenMode;

    private int mCenterViewToTargetCenterViewHorizontalDistance;
    private int mCenterViewToTargetCenterViewVerticalDistance;

    private boolean mIsViewVisible = false;
    private ColorSelectPopupWindow mColorSelectPopupWindow;
    private EraseSelectPopupWindow mEraseSelectPopupWindow;
    private LassoSelectPopupWindow mLassoSelectPopupWindow;
    private SizeSelectPopupWindow mSizeSelectPopupWindow;

    private BrushFavoritesSideView mBrushFavoritesSideView;
    // mIsRotationCanceled : 标记是否取消屏幕旋转回调 ; mIsTranslationCanceled : 标记是否取消平移动画回调
    private boolean mIsRotationCanceled = false;
    private boolean mIsTranslationCanceled = false;

    private int mDoubleClickStylusBodySwitch;
    private int mDoubleClickCustomTooType;
    private int mLightPinchStylusBodySwitch;
    private int mLightPinchCustomTooType;

    private OnAnimatorEndCallback mTranslationEndCallback;


    /**
     * Handles a stylus body gesture. It returns true only when a tool was switched or a popup was
     * toggled, and only then reports the VCode event. Every guard below returns false, so a
     * rejected gesture leaves tool and popups unchanged.
     */
    private boolean stylusGestureClickSwitchTool(int gesture) {
        if (!mIsViewVisible || getVisibility() != VISIBLE) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: view is not visible");
            return false;
        }
        // The focus check applies only when hosted in an Activity. With any other context this
        // check is skipped.
        if (mContext instanceof Activity && !hasWindowFocus()) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: has no window focus");
            return false;
        }
        if (isPickerAnimatorRunning()) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: animator is running");
            return false;
        }

        // Gestures are ignored while the picker is between the narrowed and expanded states, even
        // if no animator is reported running.
        if (mPickerStatus == PickerStatus.NARROWING || mPickerStatus == PickerStatus.EXPANDING) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: picker is not executing");
            return false;
        }
        if (mDoodleView == null || mDoodleView.isStylusTouching()) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: is touching");
            return false;
        }
        LogUtil.d(TAG, "stylusGestureClickSwitchTool: gesture=" + gesture);

        // -1 marks "not configured". Any gesture other than 3 or 32 keeps both values at -1 and is
        // rejected below.
        int switcher = -1;
        int customTooType = -1;
        // 3: 双击笔身; 32: 轻捏笔身
        if (gesture == 3) {
            switcher = mDoubleClickStylusBodySwitch;
            customTooType = mDoubleClickCustomTooType;
        } else if (gesture == 32) {
            switcher = mLightPinchStylusBodySwitch;
            customTooType = mLightPinchCustomTooType;
            // For the light pinch, a switch value of 3 is rejected here. The log calls it the tool
            // panel target.
            if (switcher == 3) {
                LogUtil.d(TAG, "stylusGestureClickSwitchTool: target is tool panel");
                return false;
            }
        }
        if (switcher == -1 || customTooType == -1) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: invalid");
            return false;
        } else if (switcher == 0) {
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: switch is off");
            return false;
        }
        LogUtil.d(TAG, "stylusGestureClickSwitchTool: switch=" + switcher + ", customTooType=" + customTooType);
        // mCurrentPen is dereferenced without a null check, so a pen must be set before a gesture
        // can get this far.
        final int currentTool = ConvertUtil.convertToToolType(mCurrentPen.getPenType());
        final int lastTool = ConvertUtil.convertToToolType(PenDataManager.getTargetSwitchPenType(mContext));
        LogUtil.d(TAG, "stylusGestureClickSwitchTool: curTool=" + currentTool + ", lastTool=" + lastTool);
        // 若当前工具和要切换到的目标工具一样，则什么都不做
        if (currentTool == lastTool && customTooType != 6
                && customTooType != 7) {
            return false;
        }

        boolean succeed = false;
        int realLastTool = lastTool;
        // With switch mode 2 and no stored target yet, the target is derived from the custom
        // setting and persisted. Later gestures then read it back instead of deriving it again.
        if (switcher == 2 && lastTool == -1) {
            realLastTool = ConvertUtil.convertSettingValueToToolType(customTooType);
            if (currentTool == realLastTool) {
                LogUtil.d(TAG, "stylusGestureClickSwitchTool: curTool == tool");
                return false;
            }
            PenDataManager.setTargetSwitchPenType(mContext, ConvertUtil.convertToPenType(realLastTool));
            LogUtil.d(TAG, "stylusGestureClickSwitchTool: final last tool=" + realLastTool);
        }

        // Custom types 0 to 5 and 8 toggle between a fixed tool and the stored target. Type 8 maps
        // to tool 6, and the others map to the tool of the same number. For example, with type 2
        // and current tool 0, the gesture switches to 2. Repeating it while on 2 switches back to
        // realLastTool.
        if (switcher == 2) {
            if (customTooType == 8) {
                if (currentTool != 6) {
                    succeed = realSwitchTool(6);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 0) {
                if (currentTool != 0) {
                    succeed = realSwitchTool(0);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 1) {
                if (currentTool != 1) {
                    succeed = realSwitchTool(1);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 2) {
                if (currentTool != 2) {
                    succeed = realSwitchTool(2);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 3) {
                if (currentTool != 3) {
                    succeed = realSwitchTool(3);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 4) {
                if (currentTool != 4) {
                    succeed = realSwitchTool(4);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 5) {
                if (currentTool != 5) {
                    succeed = realSwitchTool(5);
                } else {
                    succeed = realSwitchTool(realLastTool);
                }
            } else if (customTooType == 6) {
                // Type 6 toggles the settings popup that fits the current tool. Tools 6 and 0 to 3
                // get the size popup, tool 5 gets the erase popup, and tool 4 gets the lasso
                // popup. Any other tool leaves succeed false.
                if (currentTool == 6 || currentTool == 0 ||
                        currentTool == 1 || currentTool == 2 ||
                        currentTool == 3) {
                    // Any open popup is always dismissed first, so at most one is shown. The
                    // anchor is the current pen view when expanded, otherwise mTargetLayout in the
                    // mini picker.
                    if (mSizeSelectPopupWindow != null && mSizeSelectPopupWindow.isShowing()) {
                        dismissPopupWindow();
                    } else {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mCurrentPenView : mTargetLayout, PopupViewType.SIZE_SELECT);
                    }
                    succeed = true;
                } else if (currentTool == 5) {
                    if (mEraseSelectPopupWindow != null && mEraseSelectPopupWindow.isShowing()) {
                        dismissPopupWindow();
                    } else {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mCurrentPenView: mTargetLayout, PopupViewType.ERASE_SELECT);
                    }
                    succeed = true;
                } else if (currentTool == 4 && !(mDoodleView == null || !mDoodleView.isHandwrittenNotesMode())) {
                    if (mLassoSelectPopupWindow != null && mLassoSelectPopupWindow.isShowing()) {
                        dismissPopupWindow();
                    } else {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mCurrentPenView : mTargetLayout, PopupViewType.LASSO_SELECT);
                    }
                    succeed = true;
                }
            } else if (customTooType == 7) {
                // Type 7 toggles the color popup. It anchors to mMoreExtColorView when that is
                // visible, otherwise to mMoreColorView. If the chosen view is not clickable,
                // nothing opens and the result is false.
                if (mColorSelectPopupWindow != null && mColorSelectPopupWindow.isShowing()) {
                    dismissPopupWindow();
                    succeed = true;
                } else if (mMoreExtColorView.getVisibility() == View.VISIBLE) {
                    if (mMoreExtColorView.isClickable()) {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mMoreExtColorView : mTargetLayout, PopupViewType.COLOR_SELECT);
                        succeed = true;
                    }
                } else {
                    if (mMoreColorView.isClickable()) {
                        dismissPopupWindow();
                        showSelectPopupView(mPickerStatus == PickerStatus.EXPANDED ? mMoreColorView : mTargetLayout, PopupViewType.COLOR_SELECT);
                        succeed = true;
                    }
                }
            }
        } else if (switcher == 1) {
            // Mode 1 always goes to the stored target tool with no toggle back.
            succeed = realSwitchTool(realLastTool);
        }
        if (succeed) {
            // The flag is true for the double-click gesture and false for the pinch.
            VCodeUtils.switchToolVCodeEvent(gesture == 3, mContext);
        }
        return succeed;
    }

    /**
     * Applies either the split-screen or the normal dimension set to every pen slot, content,
     * root, shadow and undo/redo layout. Both branches must list the same views, or leaving
     * split-screen would keep some sizes. The fillet radius is reapplied after the radius mode
     * changes.
     */
    private void switchToSplitScreenMode(boolean isSplitScreen, ShadowLayout.RadiusMode mode) {
        mIsSplitScreenMode = isSplitScreen;
        mShadowLayout.setRadiusMode(mode);
        float picker_radius = getResources().getDimension(R.dimen.vivo_tool_picker_radius);
        FilletManager.getInstance().updateFilletView(mShadowLayout, picker_radius);
        if (isSplitScreen) {
            setPenLayoutSize(mBallPointPenLayout, true);
            setPenLayoutSize(mFountainLayout, true);
            setPenLayoutSize(mPencilLayout, true);
            setPenLayoutSize(mWaterLayout, true);
            setPenLayoutSize(mMarkPenLayout, true);
            setPenLayoutSize(mLassoLayout, true);
            setPenLayoutSize(mEraseLayout, true);
            setPenLayoutSize(mTargetImgLayout, true);
            setLayoutHeight(mContentLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_content_height_split_screen));
            // Root and shadow layouts always take the same height.
            setLayoutHeight(mRootLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_height_split_screen));
            setLayoutHeight(mShadowLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_height_split_screen));
            setLayoutHeight(mUndoRedoLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_layout_height_split_screen));
            setLayoutMargin(mUndoRedoLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_marginTop_split_screen),
                    mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_marginBottom_split_screen));
        } else {
            setPenLayoutSize(mBallPointPenLayout, false);
            setPenLayoutSize(mFountainLayout, false);
            setPenLayoutSize(mPencilLayout, false);
            setPenLayoutSize(mWaterLayout, false);
            setPenLayoutSize(mMarkPenLayout, false);
            setPenLayoutSize(mLassoLayout, false);
            setPenLayoutSize(mEraseLayout, false);
            setPenLayoutSize(mTargetImgLayout, false);
            setLayoutHeight(mContentLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_content_height));
            setLayoutHeight(mRootLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_height));
            setLayoutHeight(mShadowLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_height));
            setLayoutHeight(mUndoRedoLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_layout_height));
            setLayoutMargin(mUndoRedoLayout, mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_marginTop),
                    mContext.getResources().getDimensionPixelSize(R.dimen.vivo_tool_picker_undo_redo_marginBottom));
        }
        LogUtil.d(TAG, "switchToSplitScreenMode mRootLayout height: " + mRootLayout.getHeight() + ", width->" + mRootLayout.getWidth());
    }

    /**
     * Static bridge letting other classes in the package read this private flag.
     */
    static boolean isRotationCanceled(VivoToolPicker vivoToolPicker) {
        return vivoToolPicker.mIsRotationCanceled;
    }

    /**
     * Static bridge to the private hideSideView.
     */
    static void callHideSideView(VivoToolPicker vivoToolPicker) {
        vivoToolPicker.hideSideView();
    }

    /**
     * Updates the favorites side view after the picker moves. It does nothing without a move
     * location or when the side view should not show for the current list size.
     */
    @SuppressLint("SecDev_Quality_03_1")
    private void toolPickChangeLocNotify() {
        LogUtil.d(TAG, "toolPickChangeLocNotify and mPickerStatus=" + this.mPickerStatus + ";mCurPickerLocation=" + this.mCurPickerLocation + ";mPickerMoveLocation:" + this.mPickerMoveLocation);
        if (this.mPickerMoveLocation == null || !PenDataManager.isShowFavoriteSideViewConsiderListSize(this.mContext)) {
            return;
        }
        BrushFavoritesSideView brushFavoritesSideView = this.mBrushFavoritesSideView;
        if (brushFavoritesSideView != null) {
            brushFavoritesSideView.notifyAlpha(true);
            PickerMoveLocation pickerMoveLocation = this.mPickerMoveLocation;
            // Only the left and right center locations force a direction. Other locations keep
            // whatever direction the side view already has.
            if (pickerMoveLocation == PickerMoveLocation.LEFT_CENTER) {
                this.mBrushFavoritesSideView.forceDirection(false);
            } else if (pickerMoveLocation == PickerMoveLocation.RIGHT_CENTER) {
                this.mBrushFavoritesSideView.forceDirection(true);
            }
        }
    }

    // 回弹后将迷你picker平移到对应停靠位置
    private void translationAfterRebound(PickerLocation pickerLocation) {
        float finalX;
        int taskOrNavigationBarHeight;
        float finalY;
        if (pickerLocation == PickerLocation.LEFT_CENTER) {
            // At the left and right edges, x is built from the picker height and the vertical
            // offset, and y from the horizontal offset. The top and bottom edges use the opposite
            // pairing.
            finalX = (getRealHeight() / 2f) - mShadowLayout.getPaddingBottom() + mCenterViewToTargetCenterViewVerticalDistance;
            // When a task or navigation bar exists, its height is added back, so the vertical
            // center is taken over the full height.
            final int contextHeight = DisplayUtil.hasTaskOrNavigationBar(getContext()) ? (DisplayUtil.getContextHeight(getContext()) + DisplayUtil.getTaskOrNavigationBarHeight(getContext())) : DisplayUtil.getContextHeight(getContext());
            finalY = contextHeight / 2f - mCenterViewToTargetCenterViewHorizontalDistance;
        } else if (pickerLocation == PickerLocation.RIGHT_CENTER) {
            finalX = DisplayUtil.getContextWidth(getContext()) - (getRealHeight() / 2f) + mShadowLayout.getPaddingBottom() - mCenterViewToTargetCenterViewVerticalDistance;
            taskOrNavigationBarHeight = DisplayUtil.hasTaskOrNavigationBar(getContext()) ? (DisplayUtil.getContextHeight(getContext()) + DisplayUtil.getTaskOrNavigationBarHeight(getContext())) : DisplayUtil.getContextHeight(getContext());
            finalY = taskOrNavigationBarHeight / 2f + mCenterViewToTargetCenterViewHorizontalDistance;
        } else if (pickerLocation == PickerLocation.TOP_CENTER) {
            finalX = DisplayUtil.getContextWidth(getContext()) / 2f - mCenterViewToTargetCenterViewHorizontalDistance;
            taskOrNavigationBarHeight = DisplayUtil.getStatusBarHeight(getContext());
            // The top dock starts below the status bar, offset by the shadow's top padding.
            finalY = taskOrNavigationBarHeight - mShadowLayout.getPaddingTop() + (getRealHeight() / 2f) - mCenterViewToTargetCenterViewVerticalDistance;
        } else {
            finalX = DisplayUtil.getContextWidth(getContext()) / 2f - mCenterViewToTargetCenterViewHorizontalDistance;
            float bottomCenterY = DisplayUtil.getContextHeight(getContext()) - (getRealHeight() / 2f) + mShadowLayout.getPaddingTop();
            // The bottom dock uses the context height without the bar and adds the mini picker
            // raise compensation.
            finalY = bottomCenterY - mCenterViewToTargetCenterViewVerticalDistance + getMiniPickerSystemRaiseCompensation();
        }
        int[] location = new int[2];
        mTargetCenterView.getLocationInWindow(location);
        // For example, finalX 540 with the view at x 300 gives tx 240.
        float tx = finalX - location[0];
        float ty = finalY - location[1];
        // Clears any earlier end callback, so none runs when this docking move finishes.
        mTranslationEndCallback = null;
        startTranslationAnimator(tx, ty, 350, 0);
    }

    static boolean isTranslationCanceled(VivoToolPicker vivoToolPicker) {
        return vivoToolPicker.mIsTranslationCanceled;
    }

    static boolean callIsAnimatorRunning(VivoToolPicker vivoToolPicker, ValueAnimator valueAnimator) {
        return vivoToolPicker.isAnimatorRunning(valueAnimator);
    }
}
