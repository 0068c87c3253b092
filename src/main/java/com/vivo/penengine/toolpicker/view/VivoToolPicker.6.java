package com.vivo.penengine.toolpicker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BrushFavoritesPopupWindow;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.CubicInterpolator;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.listener.OnPickerShowStatusListener;
import com.vivo.penengine.toolpicker.springkit.scorller.ReboundOverScroller;
import com.vivo.penengine.toolpicker.util.ConvertUtil;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.StylusUseTimeConfig;

import java.util.ArrayList;
import java.util.List;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    private final String TAG = "VivoToolPicker_" + hashCode();
    private final Context mContext;

    // 回弹滚动
    private ReboundOverScroller mScrollerX;
    private ReboundOverScroller mScrollerY;

    private float xVelocity;
    private float yVelocity;

    private boolean mIsUserMovePickerWithAutoMiniSwitchOn = false;
    private boolean mIsNeedAutoMiniButPenAniSetRunning = false;
    private boolean mIsNeedAutoMiniButPickerAniSetRunning = false;

    private InterceptFrameLayout mRootLayout;
    private SymbolImageView mSettingView;
    private ImageView mFavoriteImageView;// 收藏按钮

    private SymbolImageView mUndoImageView;
    private SymbolImageView mRedoImageView;

    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation; // 记录展开态下picker的位置
    private MiniPickerLocation mCurMiniPickerLocation; // 记录缩小态下picker的位置
    private ViewGroup mCurrentPenView; // 记录当前选中的画笔View

    // 按钮点击更换画笔
    private CustomFrameLayout mPencilLayout; // 铅笔图标
    private CustomFrameLayout mBallPointPenLayout;// 圆珠笔图标
    private CustomFrameLayout mFountainLayout;// 钢笔图标
    private CustomFrameLayout mMarkPenLayout;// 马克笔图标
    private CustomFrameLayout mEraseLayout;// 橡皮擦图标
    private FrameLayout mLassoLayout;// 选区图标
    private CustomFrameLayout mWaterLayout; // 水彩笔图标

    // 记录当前选中的画笔信息
    private Pen mCurrentPen;
    private ColorSelectPopupWindow mColorSelectPopupWindow;
    private SizeSelectPopupWindow mSizeSelectPopupWindow;
    private EraseSelectPopupWindow mEraseSelectPopupWindow;
    private LassoSelectPopupWindow mLassoSelectPopupWindow;
    private BrushFavoritesPopupWindow mBrushFavoritesPopupWindow;
    private SettingSelectPopupWindow mSettingSelectPopupWindow;
    private VTipsPopupWindow mLassoTipPopupWindow;

    private AnimatorSet mPenAnimatorSet;

    // 颜色列表
    private CircleColorView mBlackColorView;
    private CircleColorView mRedColorView;
    private CircleColorView mOrangeColorView;
    private CircleColorView mGreenColorView;
    private CircleColorView mBlueColorView;
    private CircleColorView mMoreColorView;
    private CircleColorView mMoreExtColorView;
    private boolean mIsRotationCanceled;// 旋转动画是否被取消

    // 为true时跳过一次关闭收藏弹窗
    private boolean mForbidCloseBrushWindow;

    /**
     * Stays NONE until the first show or hide.
     */
    private ShowStatus mShowStatus;

    private OnPickerShowStatusListener mPickerShowStatusListener;
    private boolean mIsUpForPanelStatusVCode;
    private AnimatorSet mHideAnimatorSet;

    private OnAnimatorEndCallback mHideEndCallback;

    private enum ShowStatus{
        NONE,
        SHOWED,
        HIDDEN
    }

    public enum PickerStatus {
        NARROWING, // 缩小中
        NARROWED, // 已缩小
        EXPANDING, // 展开中
        EXPANDED // 已展开
    }

    public enum PickerLocation {
        NONE, // 缺省
        LEFT_CENTER, //居左中间
        TOP_CENTER, //居上中间
        RIGHT_CENTER, //居右中
        BOTTOM_CENTER, //居下中间
    }

    // 缩小时picker的位置
    public enum MiniPickerLocation {
        NONE, // 缺省
        LEFT_TOP, //左上角
        LEFT_BOTTOM, //左下角
        RIGHT_TOP, //右上角
        RIGHT_BOTTOM //右下角
    }

    // 由fling返回的落点
    public enum PickerMoveLocation {
        LEFT_CENTER, //居左中间
        TOP_CENTER, //居上中间
        RIGHT_CENTER, //居右中间
        BOTTOM_CENTER, //居下中间
        LEFT_TOP, //左上角
        CENTER_CENTER, //中间
        LEFT_BOTTOM, //左下角
        RIGHT_TOP, //右上角
        RIGHT_BOTTOM //右下角
    }

    /**
     * Marks the pen's saved colour in the popup according to its colour mode. A null location, an
     * unparsable location or an unknown mode selects nothing. updateTextColor still runs at the
     * end in every case.
     */
    private void chooseColorByPopupWindow() {
        String mode = mCurrentPen.getColorMode();
        String location = mCurrentPen.getColorLocation();

        if ("common".equals(mode)) {
            // 普通模式，选中指定颜色的圆点
            int colorId = mCurrentPen.getPenColor();
            mColorSelectPopupWindow.chooseCommonColor(colorId);
        } else if ("grid".equals(mode)) {
            // 网格色模式
            if (location != null) {
                // A parse failure is logged and swallowed, leaving the popup's current selection
                // as it is.
                try {
                    int index = Integer.parseInt(location);
                    mColorSelectPopupWindow.chooseGridColor(index); // 选中指定颜色
                } catch (Exception e) {
                    LogUtil.e(TAG, "convert string to int error", e);
                }
            }
        } else if ("spectra".equals(mode)) {
            // 色谱模式
            if (location != null) {
                try {
                    // The location must be "pos-alpha" with exactly two parts. For example,
                    // "0.5-1.0" gives pos 0.5 and alpha 1.0. Because the split is on "-", a
                    // negative number yields more than two parts and is ignored.
                    String[] items = location.split("-"); // 取出参数分量
                    if (items.length == 2) {
                        float pos = Float.parseFloat(items[0]);
                        float alpha = Float.parseFloat(items[1]);
                        mColorSelectPopupWindow.chooseSpectraColor(pos, alpha);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "convert string to int error", e);
                }
            }
        } else if ("recent".equals(mode)) {
            // 最近颜色模式
            List<Integer> colorList = PenDataManager.getRecentColor(mContext).getColorList();
            // Only the first matching recent colour is chosen. If the pen colour is not in the
            // list, nothing is selected.
            for (int i = 0; i < colorList.size(); i++) {
                int color = colorList.get(i);
                if (mCurrentPen.getPenColor() == colorList.get(i)) {
                    mColorSelectPopupWindow.chooseRecentColor(color);
                    break;
                }
            }
        }
        mColorSelectPopupWindow.updateTextColor();
    }

    /**
     * mCurrentPenView must already point at the new pen's view. It is raised only after all icons
     * are lowered, because it is itself one of the lowered views. Reversing the order would leave
     * it down.
     */
    private void choosePen(int type) {
        float downY = getResources().getDimension(R.dimen.vivo_tool_picker_translation_down_y);
        float upY = getResources().getDimension(R.dimen.vivo_tool_picker_translation_up_y);
        // 切换画笔时，先将所有画笔图标下移，再将选中的图标上移
        mBallPointPenLayout.setTranslationY(downY);
        mFountainLayout.setTranslationY(downY);
        mPencilLayout.setTranslationY(downY);
        mWaterLayout.setTranslationY(downY);
        mMarkPenLayout.setTranslationY(downY);
        mLassoLayout.setTranslationY(downY);
        mEraseLayout.setTranslationY(downY);
        mCurrentPenView.setTranslationY(upY);
        realChoosePen(type);
    }

    static Context getPickerContext(VivoToolPicker picker) {
        return picker.mContext;
    }

    /**
     * Lets other classes in the package set or clear the deferred-mini flag that doMini sets while
     * the pen animation runs.
     */
    static void setNeedAutoMiniPenAnimatorRunning(VivoToolPicker picker, boolean running) {
        picker.mIsNeedAutoMiniButPenAniSetRunning = running;
    }

    /**
     * The checks run from the widest layout to the narrowest, and the first that fits wins. A
     * width equal to the default counts as fitting. For example, default 800, with-color 900 and
     * split-with-color 700 gives SPLIT_WITH_COLOR. If nothing fits, the result is SCROLLABLE.
     */
    private LayoutMode determineLayoutMode(float defaultWidth, float layoutWithColorWidth, float layoutSplitWithColorWidth, float layoutSplitWithoutColorWidth) {
        if (layoutWithColorWidth <= defaultWidth) {
            return LayoutMode.FULL_WITH_COLOR;
        } else if (layoutSplitWithColorWidth <= defaultWidth) {
            return LayoutMode.SPLIT_WITH_COLOR;
        } else if (layoutSplitWithoutColorWidth <= defaultWidth) {
            return LayoutMode.SPLIT_WITHOUT_COLOR;
        } else {
            return LayoutMode.SCROLLABLE;
        }
    }

    private enum LayoutMode {
        FULL_WITH_COLOR,
        SPLIT_WITH_COLOR,
        SPLIT_WITHOUT_COLOR,
        SCROLLABLE
    }


    /**
     * Each popup is null-checked, so this is valid before any popup has been created.
     */
    private void dismissPopupWindow() {
        if (mSizeSelectPopupWindow != null && mSizeSelectPopupWindow.isShowing()) {
            mSizeSelectPopupWindow.dismiss();
        }
        if (mColorSelectPopupWindow!= null && mColorSelectPopupWindow.isShowing()) {
            mColorSelectPopupWindow.dismiss();
        }
        if (mEraseSelectPopupWindow!= null && mEraseSelectPopupWindow.isShowing()) {
            mEraseSelectPopupWindow.dismiss();
        }
        if (mLassoSelectPopupWindow!= null && mLassoSelectPopupWindow.isShowing()) {
            mLassoSelectPopupWindow.dismiss();
        }
        if (mLassoTipPopupWindow != null && mLassoTipPopupWindow.isShowing()) {
            mLassoTipPopupWindow.n();
        }
        if (mSettingSelectPopupWindow != null && mSettingSelectPopupWindow.isShowing()) {
            mSettingSelectPopupWindow.dismiss();
        }
        if (mBrushFavoritesPopupWindow != null && mBrushFavoritesPopupWindow.isShowing()) {
            // The skip flag is consumed only while the favourites window is showing. If the window
            // is closed, the flag stays set for a later call.
            if (mForbidCloseBrushWindow) {
                mForbidCloseBrushWindow = false;
            } else {
                mBrushFavoritesPopupWindow.dismiss();
            }
        }
    }

    // 分发点击事件，有一个消费了就可以退出了
    private void dispatchClickEvent(MotionEvent e) {
        List<View> clickableList = new ArrayList<>();
        clickableList.add(mUndoImageView);
        clickableList.add(mRedoImageView);
        clickableList.add(mBallPointPenLayout);
        clickableList.add(mFountainLayout);
        clickableList.add(mPencilLayout);
        clickableList.add(mWaterLayout);
        clickableList.add(mMarkPenLayout);
        clickableList.add(mLassoLayout);
        clickableList.add(mEraseLayout);
        clickableList.add(mBlackColorView);
        clickableList.add(mRedColorView);
        clickableList.add(mOrangeColorView);
        clickableList.add(mGreenColorView);
        clickableList.add(mBlueColorView);
        clickableList.add(mMoreColorView);
        clickableList.add(mSettingView);
        clickableList.add(mFavoriteImageView);

        for (int i = 0; i < clickableList.size(); i++) {
            boolean isConsumed = onClickConsume(clickableList.get(i), e);
            if (isConsumed) {
                break;
            }
        }
        clickableList.clear();
    }

    // 处理边界为中心的展开
    private void doExpandToCenterBottom(boolean pendingShow, boolean needRelease) {
        if (mScrollerX != null && !mScrollerX.isFinished()) {
            mScrollerX.abortAnimation();
        }
        if (mScrollerY != null && !mScrollerY.isFinished()) {
            mScrollerY.abortAnimation();
        }
        // With a pending show, nothing happens while a translation animation runs or when
        // needRelease is false. Without one, the picker expands in place without a rebound
        // translation.
        if (pendingShow) {
            if (!isTranslationAnimationRunning()) {
                if (needRelease) {
                    translationAfterRebound(PickerLocation.BOTTOM_CENTER);
                    startExpandAnimator(false, true, 0, 417, 0);
                }
            }
        } else {
            startExpandAnimator(false, true, 0, 417, 0);
        }
    }

    // 处理边界为中心的展开
    private void doExpandToCenterTop(boolean pendingShow, boolean needRelease) {
        if (mScrollerX != null && !mScrollerX.isFinished()) {
            mScrollerX.abortAnimation();
        }
        if (mScrollerY != null && !mScrollerY.isFinished()) {
            mScrollerY.abortAnimation();
        }
        if (pendingShow) {
            if (!isTranslationAnimationRunning()) {
                if (needRelease) {
                    translationAfterRebound(PickerLocation.TOP_CENTER);
                    startExpandAnimator(false, true, 0, 417, 0);
                }
            }
        } else {
            startExpandAnimator(false, true, 0, 417, 0);
        }
    }

    @SuppressLint("SecDev_Quality_03_1")
    private void doMini() {

        // A mini request that arrives during the pen animation or a picker animation is not
        // dropped. It sets the matching flag and returns. Reaching a later check clears that flag,
        // so at most one of the two flags stays set per deferral.
        if ((mPenAnimatorSet != null) && mPenAnimatorSet.isRunning()) {
            mIsNeedAutoMiniButPenAniSetRunning = true;
            return;
        } else {
            mIsNeedAutoMiniButPenAniSetRunning = false;
        }

        if (isPickerAnimatorRunning()) {
            mIsNeedAutoMiniButPickerAniSetRunning = true;
            return;
        } else {
            mIsNeedAutoMiniButPickerAniSetRunning = false;
        }

        // An already narrowed picker returns here after both deferral flags have been cleared.
        if (mPickerStatus == PickerStatus.NARROWED) {
            return;
        }
        mIsUpForPanelStatusVCode = true;

        boolean isSamePos = ConvertUtil.isPickerAtSameSide(mCurPickerLocation, mCurMiniPickerLocation);
        LogUtil.i(TAG, "do mini at location:" + mCurPickerLocation + ",curMiniPickerLocation:" + mCurMiniPickerLocation +
                ",isUserMovePickerForNarrow:" + mIsUserMovePickerWithAutoMiniSwitchOn);
        // The velocities are unit direction hints for onFling, not real speeds. For example, x 0
        // and y -1 slides up along the current edge into a top corner. If neither branch matches a
        // location (for example NONE), no fling happens, but mIsUpForPanelStatusVCode has already
        // been set.
        if (mIsUserMovePickerWithAutoMiniSwitchOn && isSamePos) {
            // 缩小的位置和展开的位置在同一边时，沿该边上下缩小
            if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP) {
                xVelocity = 0;
                yVelocity = -1;
                onFling(false, PickerMoveLocation.LEFT_TOP);
            } else if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_BOTTOM) {
                xVelocity = 0;
                yVelocity = 1;
                onFling(false, PickerMoveLocation.LEFT_BOTTOM);
            } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                xVelocity = 0;
                yVelocity = -1;
                onFling(false, PickerMoveLocation.RIGHT_TOP);
            } else if (mCurMiniPickerLocation == MiniPickerLocation.RIGHT_BOTTOM) {
                xVelocity = 0;
                yVelocity = 1;
                onFling(false, PickerMoveLocation.RIGHT_BOTTOM);
            }
        } else {
            // 否则按展开的位置缩小到对应的角落
            if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                xVelocity = 1;
                yVelocity = 0;
                onFling(false, PickerMoveLocation.RIGHT_BOTTOM);
            } else if (mCurPickerLocation == PickerLocation.RIGHT_CENTER) {
                xVelocity = 0;
                yVelocity = 1;
                onFling(false, PickerMoveLocation.RIGHT_BOTTOM);
            } else if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                xVelocity = 1;
                yVelocity = 0;
                onFling(false, PickerMoveLocation.RIGHT_TOP);
            } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                xVelocity = 0;
                yVelocity = 1;
                onFling(false, PickerMoveLocation.LEFT_BOTTOM);
            }
        }
    }

    static Pen getPickerCurrentPen(VivoToolPicker picker) {
        return picker.mCurrentPen;
    }

    static void setRotationCanceled(VivoToolPicker picker, boolean rotationCanceled) {
        picker.mIsRotationCanceled = rotationCanceled;
    }

    private interface OnAnimatorEndCallback {
        void onAnimatorEnd();
    }

    /**
     * Disabled colour views become unclickable, drop to half alpha, and are excluded from
     * accessibility. Enabling reverses all three.
     */
    private void enableColorSelect(boolean enable) {

        mBlackColorView.setClickable(enable);
        mRedColorView.setClickable(enable);
        mOrangeColorView.setClickable(enable);
        mGreenColorView.setClickable(enable);
        mBlueColorView.setClickable(enable);
        mMoreColorView.setClickable(enable);
        mMoreExtColorView.setClickable(enable);
        if (enable) {
            mBlackColorView.setAlpha(1.0f);
            mRedColorView.setAlpha(1.0f);
            mOrangeColorView.setAlpha(1.0f);
            mGreenColorView.setAlpha(1.0f);
            mBlueColorView.setAlpha(1.0f);
            mMoreColorView.setAlpha(1.0f);
            mMoreExtColorView.setAlpha(1.0f);
        } else {
            mBlackColorView.setAlpha(0.5f);
            mRedColorView.setAlpha(0.5f);
            mOrangeColorView.setAlpha(0.5f);
            mGreenColorView.setAlpha(0.5f);
            mBlueColorView.setAlpha(0.5f);
            mMoreColorView.setAlpha(0.5f);
            mMoreExtColorView.setAlpha(0.5f);
        }
        // 禁用时颜色视图不参与无障碍
        int importantForAccessibility;
        if (enable) {
            importantForAccessibility = ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES;
        } else {
            importantForAccessibility = ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO;
        }
        ViewCompat.setImportantForAccessibility(mBlackColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mRedColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mOrangeColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mGreenColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mBlueColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mMoreColorView, importantForAccessibility);
        ViewCompat.setImportantForAccessibility(mMoreExtColorView, importantForAccessibility);
    }

    /**
     * Hides the picker by sliding it one full height off its edge while fading it out. A call made
     * while a hide is already running returns without touching the callback. A call made when
     * already HIDDEN skips the animation and runs mHideEndCallback at once, so callers get their
     * callback either way.
     */
    private void executeHideAnimator() {
        if ((mHideAnimatorSet != null) && mHideAnimatorSet.isRunning()) {
            return;
        }
        if (mShowStatus == ShowStatus.HIDDEN) {
            if (mHideEndCallback != null) {
                mHideEndCallback.onAnimatorEnd();
            }
            return;
        }
        // The status is set before the animation starts, so a repeated call during the slide is
        // caught by the running check above, and a call after it ends is caught by the HIDDEN
        // check.
        mShowStatus = ShowStatus.HIDDEN;

        if (mPickerShowStatusListener != null) {
            mPickerShowStatusListener.onPickerHide();
        }

        // These are captured before any movement. The update lambda offsets from them, and the end
        // listener puts the root layout back here, so the next show starts from the pre-hide
        // position and not the off-screen one.
        float originTranslationX = mRootLayout.getTranslationX();
        float originTranslationY = mRootLayout.getTranslationY();

        mHideAnimatorSet = new AnimatorSet();

        ValueAnimator translationAnimator;
        // Only EXPANDED uses the centre-location branch. NARROWING, NARROWED and EXPANDING all
        // take the mini-corner branch below.
        if (mPickerStatus == PickerStatus.EXPANDED) {
            if (mCurPickerLocation == PickerLocation.TOP_CENTER) {
                // 顶部展开时，隐藏时上移一个身位
                translationAnimator = ValueAnimator.ofFloat(0, -getRealHeight());
            } else if (mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                // 底部展开时，隐藏时下移一个身位
                translationAnimator = ValueAnimator.ofFloat(0, getRealHeight());
            } else if (mCurPickerLocation == PickerLocation.LEFT_CENTER) {
                // 左侧展开时，隐藏时上移一个身位
                translationAnimator = ValueAnimator.ofFloat(0, -getRealHeight());
            }  else {
                // 右侧展开时，隐藏时下移一个身位
                translationAnimator = ValueAnimator.ofFloat(0, getRealHeight());
            }
        } else {
            // LEFT_TOP and RIGHT_TOP move up. The bottom corners and NONE move down.
            if (mCurMiniPickerLocation == MiniPickerLocation.LEFT_TOP || mCurMiniPickerLocation == MiniPickerLocation.RIGHT_TOP) {
                // 顶部缩小，隐藏时上移
                translationAnimator = ValueAnimator.ofFloat(0, -getRealHeight());
            } else {
                // 底部缩小，隐藏时下移
                translationAnimator = ValueAnimator.ofFloat(0, getRealHeight());
            }
        }
        translationAnimator.addUpdateListener(animator -> onHideTranslationUpdate(originTranslationY, originTranslationX, animator));
        translationAnimator.setDuration(350);
        CubicInterpolator translationInterpolator = new CubicInterpolator(0.26f, 0.21f,
                0.1f, 1f);
        translationAnimator.setInterpolator(translationInterpolator);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1, 0);
        alphaAnimator.addUpdateListener(animator -> onHideAlphaUpdate(animator));
        // The fade lasts 183 ms against 350 ms for the slide. Both start together, so the picker
        // is fully transparent well before it stops moving.
        alphaAnimator.setDuration(183);
        CubicInterpolator alphaInterpolator = new CubicInterpolator(0.33f, 0f,
                0.67f, 1f);
        alphaAnimator.setInterpolator(alphaInterpolator);

        mHideAnimatorSet.playTogether(translationAnimator,alphaAnimator);
        mHideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                invokeReleaseValueAnimator(VivoToolPicker.this, translationAnimator);
                invokeReleaseValueAnimator(VivoToolPicker.this, alphaAnimator);

                // The picker itself goes INVISIBLE while the root layout is made visible again
                // with its old translation. Only the outer view's visibility carries the hidden
                // state.
                setVisibility(INVISIBLE);
                getRootLayout(VivoToolPicker.this).setVisibility(View.VISIBLE);
                getRootLayout(VivoToolPicker.this).setTranslationX(originTranslationX);
                getRootLayout(VivoToolPicker.this).setTranslationY(originTranslationY);
                finishRebound(VivoToolPicker.this);

                if (getHideEndCallback(VivoToolPicker.this) != null) {
                    getHideEndCallback(VivoToolPicker.this).onAnimatorEnd();
                }
                // The shared end callback fires only when no other picker animator is still
                // running.
                if (!VivoToolPicker.checkPickerAnimatorRunning(VivoToolPicker.this)) {
                    getAnimatorEndCallback(VivoToolPicker.this).onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
                getRootLayout(VivoToolPicker.this).setVisibility(View.VISIBLE);
            }
        });
        mHideAnimatorSet.start();

        // These records are taken when the hide starts, not when the animation ends.
        VCodeUtils.putPenInfo(getContext(), "2");
        StylusUseTimeConfig.setDurEndTime(System.currentTimeMillis());
        VCodeUtils.stylusUseTimeVCodeEvent(mContext);
    }
}
