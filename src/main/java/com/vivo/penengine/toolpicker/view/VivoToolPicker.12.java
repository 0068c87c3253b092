package com.vivo.penengine.toolpicker.view;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.popupwindow.BrushFavoritesPopupWindow;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.CircleColorView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.common.view.SymbolImageView;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;
import java.util.HashMap;

public class VivoToolPicker extends FrameLayout
        implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    /**
     * The hash code is appended so that log lines from two picker instances can be told apart.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    private final Context mContext;
    private InterceptFrameLayout mRootLayout;
    private FrameLayout mTargetLayout;
    private ContentLayout mContentLayout;
    private FrameLayout mLassoLayout;
    private CustomFrameLayout mEraseLayout;
    private BaseHoverLayout mTargetImgLayout;
    private ShadowLayout mShadowLayout;
    private ViewGroup mCurrentPenView;
    private SymbolImageView mSettingView;

    private ImageView mFavoriteImageView;
    private CircleColorView mMoreColorView;
    private CircleColorView mMoreExtColorView;
    private SizeSelectPopupWindow mSizeSelectPopupWindow;
    private EraseSelectPopupWindow mEraseSelectPopupWindow;

    private LassoSelectPopupWindow mLassoSelectPopupWindow;
    private VTipsPopupWindow mLassoTipPopupWindow;
    private ColorSelectPopupWindow mColorSelectPopupWindow;
    private SettingSelectPopupWindow mSettingSelectPopupWindow;
    private PopupWindow mDismissPopupWindow;
    private BrushFavoritesPopupWindow mBrushFavoritesPopupWindow;

    private PickerStatus mPickerStatus;
    private PickerLocation mCurPickerLocation;
    private MiniPickerLocation mCurMiniPickerLocation;
    private PickerMoveLocation mPickerMoveLocation;

    private float mDistanceX;
    private float mDistanceY;

    private int mOriginMarginStart;
    private int mOriginMarginEnd;

    private long mPopupWindowDismissTime; // 弹框消失时间
    private ValueAnimator mNarrowAnimator;
    private ValueAnimator mRotationAnimator;
    private OnAnimatorEndCallback mShowEndCallback;
    private OnAnimatorEndCallback mHideEndCallback;
    private OnAnimatorEndCallback mRotationEndCallback; // 旋转动画的Callback
    private boolean mInterceptTouchEvent = false;
    private boolean mIsCanUpdateDistanceInNarrow; // 是否可以在调色盘收缩动画中更新位置
    private boolean mNeedUpdateRebound;
    private boolean mIsAutoMiniSwitchOn;
    private boolean mIsNeedAutoMiniButPickerAniSetRunning;
    private boolean mIsUpForPanelStatusVCode;
    private boolean mLastStatusIsNarrowed;
    private String mLastStatusLocation;
    private HashMap<String, String> mVCodeParamsMap;

    private enum PopupViewType {
        SIZE_SELECT,
        ERASE_SELECT,
        SETTING_SELECT,
        COLOR_SELECT,
        BRUSH_FAVORITES,
        LASSO_TIP,
        LASSO_SELECT
    }

    public enum PickerStatus {
        NARROWING,
        NARROWED,
        EXPANDING,
        EXPANDED
    }

    public enum PickerLocation {
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER
    }

    public enum PickerMoveLocation {
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER,
        LEFT_TOP,
        CENTER_CENTER,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    private PickerMoveLocation currentPickerMoveLocation() {
        return mPickerMoveLocation;
    }

    private float mLastDx, mLastDy;

    /**
     * Resets both the back layer and the content to 0 degrees so that nothing stays tilted from an
     * earlier side position.
     */
    private void resetRotationForFlingToLeftTop() {
        // 使调色盘背面显示对象0度显示
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    private void resetRotationForFlingToRightBottom() {
        // 使调色盘背面显示对象0度显示
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    /**
     * This does nothing while the narrow animator or a translation is still running. A second
     * expand started in the middle of one of those would fight over the same translation and
     * margins.
     */
    private void flingToRightCenterIfIdle() {
        if (isAnimatorRunning(mNarrowAnimator) || isTranslationAnimationRunning()) {
            return;
        }
        // The flag is cleared before the expand and rebound start, so this move is not handled as
        // a pending rebound again.
        mNeedUpdateRebound = false;
        // 使调色盘背面显示对象-90度显示
        mRootLayout.setRotation(-90);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, true, 0, 417, 0);
        translationAfterRebound(PickerLocation.RIGHT_CENTER);
    }

    private void flingToRightCenterIfNotNarrowing() {
        if (isAnimatorRunning(mNarrowAnimator) || isTranslationAnimationRunning()) {
            return;
        }
        mNeedUpdateRebound = false;
        // 使调色盘背面显示对象-90度显示
        mRootLayout.setRotation(-90);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, true, 0, 417, 0);
        translationAfterRebound(PickerLocation.RIGHT_CENTER);
    }

    private void expandToLeftCenterAfterRotation() {
        if (isTranslationAnimationRunning()) {
            return;
        }
        mNeedUpdateRebound = false;
        // 使调色盘背面显示对象90度显示
        mRootLayout.setRotation(90);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, true, 0, 417, 0);
        translationAfterRebound(PickerLocation.LEFT_CENTER);
    }

    /**
     * The boolean arguments are the running state seen by the caller. The else branch checks the
     * live state again and expands straight away, with no rotation, only if both animations have
     * stopped by now.
     */
    private void rotateAndExpandToLeftCenter(boolean isRotationAnimatorRunning, boolean isTranslationAnimationRunning) {
        if (!isRotationAnimatorRunning && !isTranslationAnimationRunning) {
            // 先设置起始角度，再旋转到0度
            if (mRootLayout.getRotation() == -90 && mTargetImgLayout.getRotation() == 0) {
                mTargetImgLayout.setRotation(-180);
            } else {
                mTargetImgLayout.setRotation(-90);
            }
            mRootLayout.setRotation(90);
            // The expand to the left centre is chained to the end of the rotation, so it starts
            // only after the turn has finished.
            mRotationEndCallback = () -> expandToLeftCenterAfterRotation();
            startRotationAnimator(0, false);
        } else if (!isAnimatorRunning(mRotationAnimator) && !isTranslationAnimationRunning()) {
            mNeedUpdateRebound = false;
            // 使调色盘背面显示对象90度显示
            mRootLayout.setRotation(90);
            // 使调色盘内容显示对象0度显示
            mTargetImgLayout.setRotation(0);
            startExpandAnimator(false, true, 0, 417, 0);
            translationAfterRebound(PickerLocation.LEFT_CENTER);
        }
    }

    private void expandToRightCenterAfterRotation() {
        if (isTranslationAnimationRunning()) {
            return;
        }
        mNeedUpdateRebound = false;
        // 使调色盘背面显示对象-90度显示
        mRootLayout.setRotation(-90);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, true, 0, 417, 0);
        translationAfterRebound(PickerLocation.RIGHT_CENTER);
    }

    private void rotateAndExpandToRightCenter(boolean isRotationAnimatorRunning, boolean isTranslationAnimationRunning) {
        if (!isRotationAnimatorRunning && !isTranslationAnimationRunning) {
            // 先设置起始角度，再旋转到0度
            if (mRootLayout.getRotation() == 90 && mTargetImgLayout.getRotation() == 0) {
                mTargetImgLayout.setRotation(180);
            } else {
                mTargetImgLayout.setRotation(90);
            }
            mRootLayout.setRotation(-90);
            mRotationEndCallback = () -> expandToRightCenterAfterRotation();
            startRotationAnimator(0, false);
        } else if (!isAnimatorRunning(mRotationAnimator) && !isTranslationAnimationRunning()) {
            mNeedUpdateRebound = false;
            // 使调色盘背面显示对象-90度显示
            mRootLayout.setRotation(-90);
            // 使调色盘内容显示对象0度显示
            mTargetImgLayout.setRotation(0);
            startExpandAnimator(false, true, 0, 417, 0);
            translationAfterRebound(PickerLocation.RIGHT_CENTER);
        }
    }

    private void resetRotationForFlingToRightTop() {
        // 使调色盘背面显示对象0度显示
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    private void onBrushFavoriteClicked(Pen pen) {
        setPenWithAnimator(pen.getPenType(), pen.getPenAlpha(), pen.getPenColor(),
                pen.getSizeLevel(), pen.getColorMode(), pen.getColorLocation());
        VCodeUtils.brushFavoritesOperationVCodeEvent("1",
                "4",
                VCodeConfig.getPenTypeForVCode(pen.getPenType()),
                mContext);
    }

    /**
     * This runs once every picker animation has ended. It releases touch interception, runs a mini
     * switch that was put off while animations were busy, and reports the panel state.
     */
    private void onPickerAnimationsFinished() {
        mInterceptTouchEvent = false;
        mRootLayout.setIntercept(false);
        if (mIsAutoMiniSwitchOn && mIsNeedAutoMiniButPickerAniSetRunning) {
            mIsNeedAutoMiniButPickerAniSetRunning = false;
            LogUtil.i(TAG, "all animator end callback domini");
            doMini();
        }
        if (mIsUpForPanelStatusVCode) {
            boolean isNarrowed = mPickerStatus == PickerStatus.NARROWED;
            // A narrowed picker reports its mini location. Otherwise the full picker location is
            // reported.
            String location = isNarrowed ? mCurMiniPickerLocation.toString() : mCurPickerLocation.toString();
            // The state is uploaded only when the narrowed flag or the location string differs
            // from the last upload. XOR on two booleans is true exactly when they differ. If
            // nothing changed, mIsUpForPanelStatusVCode stays set.
            if (mLastStatusIsNarrowed ^ isNarrowed || !TextUtils.equals(location, mLastStatusLocation)) {
                if (mVCodeParamsMap == null) {
                    mVCodeParamsMap = new HashMap<>();
                } else {
                    mVCodeParamsMap.clear();
                }
                mLastStatusIsNarrowed = isNarrowed;
                mLastStatusLocation = location;
                mVCodeParamsMap.put("status", isNarrowed ? "2" : "1");
                mVCodeParamsMap.put("pos", VCodeConfig.getPanelPositionForVCode(location));
                VCodeUtils.uploadVCodeEvent(mVCodeParamsMap, "S664|10019",
                        System.currentTimeMillis(), getContext());
                // The map is reused between uploads and is emptied both before it is filled and
                // after it is sent.
                mVCodeParamsMap.clear();
                mIsUpForPanelStatusVCode = false;
            }
        }
    }

    private void handleWindowFocusChanged(boolean hasWindowFocus) {
        LogUtil.d(TAG, "onWindowFocusChanged: " + hasWindowFocus);
        // Losing window focus closes the color picker. Regaining focus opens nothing.
        if (!hasWindowFocus) {
            closeColorPicker();
        }
    }

    private void resetRotationOnMoveStart() {
        // 使调色盘背面显示对象0度显示
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    private void expandAfterRotationOnMoveLeft() {
        startExpandAnimator(false, false, 0, 417, 0);
    }

    /**
     * The start angles are set only if the root is not already at 90. If it is, the content keeps
     * its current angle and the rotation animator carries on from there. Root 90 + content -90
     * sums to 0, so nothing jumps.
     */
    private void rotateBeforeExpandOnMoveLeft() {
        // 使调色盘背面显示对象90度显示
        if (mRootLayout.getRotation() != 90) {
            mRootLayout.setRotation(90);
            // 使调色盘内容显示对象-90度显示
            mTargetImgLayout.setRotation(-90);
        }
        mRotationEndCallback = () -> expandAfterRotationOnMoveLeft();
        startRotationAnimator(0, false);
    }

    private void resetRotationOnMoveA() {
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
    }

    private void resetRotationAndExpandOnMoveA() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, false, 0, 417, 0);
    }

    private void resetRotationOnMoveB() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    private void resetRotationAndExpandOnMoveB() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        startExpandAnimator(false, false, 0, 417, 0);
    }

    private void resetRotationOnMoveC() {
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
    }

    private void expandAfterRotationOnMoveRight() {
        startExpandAnimator(false, false, 0, 417, 0);
    }

    /**
     * This mirrors the left move. Root -90 + content 90 sums to 0, and the start angles are set
     * only if the root is not already at -90.
     */
    private void rotateBeforeExpandOnMoveRight() {
        // 使调色盘背面显示对象-90度显示
        if (mRootLayout.getRotation() != -90) {
            mRootLayout.setRotation(-90);
            // 使调色盘内容显示对象90度显示
            mTargetImgLayout.setRotation(90);
        }
        mRotationEndCallback = () -> expandAfterRotationOnMoveRight();
        startRotationAnimator(0, false);
    }

    private void resetRotationOnMoveD() {
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
    }

    private void resetRotationOnUpA() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    private void resetRotationOnUpB() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    private void resetRotationOnUpC() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    private void resetRotationOnUpD() {
        // 使调色盘背面显示对象0度显示
        mRootLayout.setRotation(0);
        // 使调色盘内容显示对象0度显示
        mTargetImgLayout.setRotation(0);
    }

    /**
     * The stored callback is cleared before the animator runs, so it is consumed by this single
     * call.
     */
    private void runHideAnimatorAfterCallback() {
        mHideEndCallback = null;
        executeHideAnimator();
    }

    private void runShowAnimatorAfterCallback() {
        mShowEndCallback = null;
        executeShowAnimator();
    }

    private void showSizeSelectView() {
        showSelectPopupView(mCurrentPenView, PopupViewType.SIZE_SELECT);
    }

    private void showEraseSelectView() {
        showSelectPopupView(mEraseLayout, PopupViewType.ERASE_SELECT);
    }

    private void showLassoSelectView() {
        showSelectPopupView(mLassoLayout, PopupViewType.LASSO_SELECT);
    }

    /**
     * The popup anchors to the extra color view while it is visible, and to the regular one
     * otherwise.
     */
    private void showColorSelectView() {
        CircleColorView circleColorView = mMoreExtColorView.getVisibility() == VISIBLE
                ? mMoreExtColorView : mMoreColorView;
        showSelectPopupView(circleColorView, PopupViewType.COLOR_SELECT);
    }

    private void showSettingSelectView() {
        showSelectPopupView(mSettingView, PopupViewType.SETTING_SELECT);
    }

    private void showBrushFavoritesView() {
        showSelectPopupView(mFavoriteImageView, PopupViewType.BRUSH_FAVORITES);
    }

    /**
     * These dismiss handlers do not close any window. They only record when a popup went away and
     * which one it was.
     */
    private void dismissSizeSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mSizeSelectPopupWindow;
    }

    private void dismissEraseSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mEraseSelectPopupWindow;
    }

    private void dismissLassoSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mLassoSelectPopupWindow;
    }

    private void dismissLassoTipPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mLassoTipPopupWindow;
    }

    private void dismissColorSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mColorSelectPopupWindow;
    }

    private void dismissSettingSelectPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mSettingSelectPopupWindow;
    }

    private void dismissBrushFavoritesPopup() {
        mPopupWindowDismissTime = System.currentTimeMillis();
        mDismissPopupWindow = mBrushFavoritesPopupWindow;
    }

    private void onAlphaAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        mContentLayout.setAlpha(value);
    }

    private void onExpandAnimationUpdate(int oriMarginStart, int tarMarginStart,
                                         int oriMarginEnd, int tarMarginEnd,
                                         float oriShadowHeight, float tarShadowHeight,
                                         float oriRadius, float tarRadius,
                                         boolean isRotationAnimatorRunning, boolean isTranslationAnimationRunning,
                                         ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        // Margins go linearly from the origin to the target. With start 0, target 40 and value
        // 0.25, the margin is 10.
        int currentStart = (int) (oriMarginStart + (tarMarginStart - oriMarginStart) * value);
        // The remaining distance to the target shrinks to 0 at value 1. The shadow margins use it
        // so the shadow follows the visible area.
        int distanceStart = tarMarginStart - currentStart;
        int currentEnd = (int) (oriMarginEnd + (tarMarginEnd - oriMarginEnd) * value);
        int distanceEnd = tarMarginEnd - currentEnd;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTargetImgLayout.getLayoutParams();
        params.setMarginStart(currentStart);
        params.setMarginEnd(currentEnd);
        mTargetImgLayout.setLayoutParams(params);

        int currentShadowHeight = (int) (oriShadowHeight - (oriShadowHeight - tarShadowHeight) * value);
        FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) mShadowLayout.getLayoutParams();
        shadowParams.height = currentShadowHeight;
        shadowParams.setMarginStart(distanceStart);
        shadowParams.setMarginEnd(distanceEnd);
        mShadowLayout.setLayoutParams(shadowParams);
        // The radius is truncated to whole pixels before it is used as a float. From 12 to 4 at
        // value 0.5 it is 8. At value 0.3 it is 9.6, which becomes 9.
        float currentRadius = (int) (oriRadius - (oriRadius - tarRadius) * value);
        mShadowLayout.setShadowRadius(currentRadius);
        // A new provider is built on each frame, because each one captures that frame's distances,
        // height and radius.
        mContentLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(distanceStart, 0,
                        mContentLayout.getWidth() - distanceEnd,
                        currentShadowHeight - mShadowLayout.getPaddingBottom() - mShadowLayout.getPaddingTop(),
                        currentRadius);
            }
        });
        mContentLayout.setClipToOutline(true);

        mTargetLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, mTargetLayout.getWidth(),
                        mTargetLayout.getHeight(), currentRadius);
            }
        });

        mTargetLayout.setClipToOutline(true);

        // The root is moved only when neither rotation nor translation is running. Otherwise two
        // animations would move the same translation.
        if (!isRotationAnimatorRunning &&!isTranslationAnimationRunning) {
            float dx = -mDistanceX * value;
            float dy = -mDistanceY * value;
            // 2147483647 marks "no previous frame". On the first frame the offset is only recorded
            // and the root does not move. Later frames add just the change. With mDistanceX 100
            // and values 0.3 then 0.5, the first frame records -30 and the next one moves by -20.
            if (mLastDx != 2147483647) {
                dx = dx - mLastDx;
                dy = dy - mLastDy;
                mRootLayout.setTranslationX(mRootLayout.getTranslationX() + dx);
                mRootLayout.setTranslationY(mRootLayout.getTranslationY() + dy);
            }
            // Expanding moves against mDistanceX and mDistanceY, the opposite direction to
            // narrowing.
            mLastDx = -mDistanceX * value;
            mLastDy = -mDistanceY * value;
        }
    }

    private void onNarrowAnimationUpdate(int oriMarginStart, int tarMarginStart,
                                         int oriMarginEnd, int tarMarginEnd,
                                         float oriShadowHeight, float tarShadowHeight,
                                         float oriRadius, float tarRadius,
                                         ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        int currentStart = (int) (oriMarginStart - (oriMarginStart - tarMarginStart) * value);
        // Unlike expand, the distance here is measured from the stored original margins, so the
        // shadow inset grows as the picker narrows.
        int distanceStart = mOriginMarginStart - currentStart;
        int currentEnd = (int) (oriMarginEnd - (oriMarginEnd - tarMarginEnd) * value);
        int distanceEnd = mOriginMarginEnd - currentEnd;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTargetImgLayout.getLayoutParams();
        params.setMarginStart(currentStart);
        params.setMarginEnd(currentEnd);
        mTargetImgLayout.setLayoutParams(params);

        int currentShadowHeight = (int) (oriShadowHeight - (oriShadowHeight - tarShadowHeight) * value);
        FrameLayout.LayoutParams shadowParams = (FrameLayout.LayoutParams) mShadowLayout.getLayoutParams();
        shadowParams.height = currentShadowHeight;
        shadowParams.setMarginStart(distanceStart);
        shadowParams.setMarginEnd(distanceEnd);
        mShadowLayout.setLayoutParams(shadowParams);
        float currentRadius = (int) (oriRadius - (oriRadius - tarRadius) * value);
        mShadowLayout.setShadowRadius(currentRadius);
        mContentLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(distanceStart, 0,
                        mContentLayout.getWidth() - distanceEnd,
                        currentShadowHeight - mShadowLayout.getPaddingBottom() - mShadowLayout.getPaddingTop(),
                        currentRadius);
            }
        });
        mContentLayout.setClipToOutline(true);

        mTargetLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, mTargetLayout.getWidth(),
                        mTargetLayout.getHeight(), currentRadius);
            }
        });

        mTargetLayout.setClipToOutline(true);

        // The position is updated during narrowing only when mIsCanUpdateDistanceInNarrow is set
        // and no translation is running.
        if (!isTranslationAnimationRunning() && mIsCanUpdateDistanceInNarrow) {
            float dx = mDistanceX * value;
            float dy = mDistanceY * value;
            // Both deltas must differ from the marker before any move is made. The expand update
            // checks only mLastDx.
            if (mLastDx != 2147483647 && mLastDy != 2147483647) {
                mRootLayout.setTranslationX(mRootLayout.getTranslationX() + (dx - mLastDx));
                mRootLayout.setTranslationY(mRootLayout.getTranslationY() + (dy - mLastDy));
            }
            mLastDx = mDistanceX * value;
            mLastDy = mDistanceY * value;
        }
    }

    /**
     * The animated value is used directly as the Y translation of the pen group, in pixels.
     */
    private static void onPenSwitchAnimationUpdateA(ViewGroup viewGroup, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        viewGroup.setTranslationY(value);
    }

    private static void onPenSwitchAnimationUpdateB(ViewGroup viewGroup, ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        viewGroup.setTranslationY(value);
    }
}
