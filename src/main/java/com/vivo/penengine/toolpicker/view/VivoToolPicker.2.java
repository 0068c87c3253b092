package com.vivo.penengine.toolpicker.view;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.k0_2;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.view.InterceptScrollView;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.animation.DynamicAnimation;
import com.vivo.penengine.toolpicker.springkit.scorller.ReboundOverScroller;
import com.vivo.penengine.toolpicker.util.ConvertUtil;
import java.util.HashSet;
import java.util.Set;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener,
        DrawStatusListener, VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {
    /**
     * The instance hash code is appended so log lines from several pickers can be told apart.
     */
    private final String TAG = VivoToolPicker.class.getSimpleName() + "_" + hashCode();
    private final Context mContext;
    private final int LASSO_TIP_LEFT_Y_OFFSET = (int) getContext().getResources().getDimension(R.dimen.lasso_tip_x_offset);
    private final int LASSO_TIP_TOP_Y_OFFSET = (int) getContext().getResources().getDimension(R.dimen.lasso_tip_top_y_offset);
    private final int LASSO_TIP_RIGHT_Y_OFFSET = (int) getContext().getResources().getDimension(R.dimen.lasso_tip_right_y_offset);
    private final int LASSO_TIP_RIGHT_X_OFFSET = (int) getContext().getResources().getDimension(R.dimen.lasso_tip_right_x_offset);
    private final int LASSO_TIP_Y_OFFSET = (int) getContext().getResources().getDimension(R.dimen.lasso_tip_y_offset);
    private final int LASSO_TIP_X_OFFSET = (int) getContext().getResources().getDimension(R.dimen.lasso_tip_x_offset);
    private boolean mNeedDismissPopupWindow = false;
    private boolean mForbidCloseBrushWindow = false;
    private boolean mCanShowEraseSelectView = true;
    private boolean mIsPointErase = false;
    private float mLastDx = Integer.MAX_VALUE;
    private float mLastDy = Integer.MAX_VALUE;
    private boolean mMiniPickerIsClicked = true;

    private float mRotationEndDegree = Float.MAX_VALUE;

    private Pen mStrokeErase;
    private Pen mPointErase;

    private SizeSelectPopupWindow mSizeSelectPopupWindow;
    private SettingSelectPopupWindow mSettingSelectPopupWindow;
    private InterceptFrameLayout mRootLayout;
    private ShadowLayout mShadowLayout;
    private InterceptScrollView mPenScrollView;
    private ImageView mTargetImageViewColor;
    private ValueAnimator mRotationAnimator;
    /**
     * This is a set, so adding a pen type that is already present has no effect.
     */
    private final Set<Integer> mEnablePenTypes = new HashSet<>();

    private final MainHandler mMainHandler = new MainHandler(Looper.getMainLooper());
    /**
     * A new picker starts in the HIDDEN state.
     */
    private ShowStatus mShowStatus = ShowStatus.HIDDEN;
    private boolean mIsUserMovePickerWithAutoMiniSwitchOn = false;
    private boolean mIsBluetoothPenConnected = false;
    private final Runnable mDoMiniRunnable = () -> doMini();
    private ReboundOverScroller mScrollerX;
    private ReboundOverScroller mScrollerY;
    private boolean mNeedUpdateRebound;
    private float mReboundLastX;
    private float mReboundLastY;
    private OnReboundCallback mReboundCallback;
    private OnAnimatorEndCallback mNarrowEndCallback;
    private OnAnimatorEndCallback mShowEndCallback;
    private OnAnimatorEndCallback mRotationEndCallback;
    private boolean mLastDraggable = true;
    private boolean mSpecialSceneRaiseEnabled = false;
    private boolean mIsFirstInUseForSizeChange = true;
    private boolean mIsLassoColorSetEmpty = true;
    private int mCachedSystemRaiseAmount = 0;
    private boolean mIsSplitScreenMode = false;
    /**
     * Kept as one shared instance rather than a new lambda at each use.
     */
    private final OnAnimatorEndCallback mAllAnimatorEndCallback = () -> onAllAnimatorEnd();

    private final VivoStylusGestureManager.PenConnectionCallback mPenConnectionCallback = new VivoStylusGestureManager.PenConnectionCallback() {
        @Override
        public void onConnected() {
            LogUtil.d(TAG, "mPenConnectionCallback onConnected");
            // Connection state is always applied on the main looper, whatever thread delivers the
            // callback.
            mMainHandler.post(() -> {
                setIsBluetoothPenConnected(true);
            });
        }

        @Override
        public void onDisconnected() {
            LogUtil.d(TAG, "mPenConnectionCallback onDisconnected");
            mMainHandler.post(() -> {
                setIsBluetoothPenConnected(false);
            });
        }
    };

    /**
     * Created in a field initializer, before the view is attached, so getHandler() returns null
     * here and onChange is delivered on a binder thread rather than the main thread. That is why
     * UI updates below go through post() or the main handler.
     */
    private final ContentObserver mContentObserver = new ContentObserver(getHandler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // A one-element array, so the lambdas posted below can read a value that each branch
            // assigns after declaration. A plain local would not be effectively final.
            final boolean[] isChanged = new boolean[1];
            if (Settings.System.getUriFor("vivo_pen_graffiti_switch").equals(uri)) {
                // The default when the setting is absent depends on the project: 0 on DPD2106, 1
                // elsewhere. Handwriting is enabled only while this switch reads as off.
                isChanged[0] = Settings.System.getInt(getContext().getContentResolver(), "vivo_pen_graffiti_switch",
                        SystemPropertiesUtils.isProjectDPD2106() ? 0 : 1) == 1;
                LogUtil.d(TAG, "onChange:  graffiti switch changed=" + isChanged[0]);
                post(() -> {
                    if (mSettingSelectPopupWindow != null) {
                        mSettingSelectPopupWindow.setWritingPenSwitchChecked(isChanged[0]);
                    }
                    setHandWritingEnable(!isChanged[0]);
                });
            } else if (Settings.Secure.getUriFor("vivo_pen_auto_mini_switch").equals(uri)) {
                // Auto minimise counts as off when the setting is absent.
                isChanged[0] = Settings.Secure.getInt(getContext().getContentResolver(), "vivo_pen_auto_mini_switch", 0) == 1;
                LogUtil.d(TAG, "onChange: autoMini switch:" + isChanged[0]);
                // Applied directly on the observer's thread. Only the popup checkbox update is
                // posted to the UI thread.
                setAutoMiniSwitch(VivoToolPicker.this, isChanged[0]);
                post(() -> {
                    if (mSettingSelectPopupWindow != null) {
                        mSettingSelectPopupWindow.setAutoMinimiseChecked(isChanged[0]);
                    }
                });
            } else if (Settings.System.getUriFor("vivo_stylus_double_click_self_select").equals(uri)) {
                // The default is 2 when the setting is absent.
                setDoubleClickStylusBodySwitch(VivoToolPicker.this,
                        Settings.System.getInt(getContext().getContentResolver(),
                                "vivo_stylus_double_click_self_select", 2));
                LogUtil.d(TAG, "onChange: double click stylus body switch="
                        + getDoubleClickStylusBodySwitch(VivoToolPicker.this));
            } else if (Settings.Secure.getUriFor("vivo_stylus_light_pinch_self_select").equals(uri)) {
                // The default is 3 when the setting is absent.
                setLightPinchStylusBodySwitch(VivoToolPicker.this,
                        Settings.Secure.getInt(getContext().getContentResolver(),
                                "vivo_stylus_light_pinch_self_select", 3));
                LogUtil.d(TAG, "onChange: light pinch stylus body switch="
                        + getLightPinchStylusBodySwitch(VivoToolPicker.this));
            } else if (Settings.System.getUriFor("vivo_stylus_double_click_self_select_custom_tool")
                    .equals(uri) || Settings.Secure.getUriFor(
                    "vivo_stylus_light_pinch_self_select_custom_tool").equals(uri)) {
                int customTooType;
                int customValue;
                int switchValue;
                if (Settings.System.getUriFor("vivo_stylus_double_click_self_select_custom_tool")
                        .equals(uri)) {
                    customTooType = Settings.System.getInt(getContext().getContentResolver(),
                            "vivo_stylus_double_click_self_select_custom_tool", 5);
                    customValue = getDoubleClickCustomTooType(VivoToolPicker.this);
                    // An unchanged value returns early, so a notification that carries the stored
                    // value does not reapply the target pen.
                    if (customTooType == customValue) {
                        return;
                    }
                    setDoubleClickCustomTooType(VivoToolPicker.this, customTooType);
                    LogUtil.d(TAG, "onChange: double click custom tool changed="
                            + getDoubleClickCustomTooType(VivoToolPicker.this));
                    switchValue = getDoubleClickStylusBodySwitch(VivoToolPicker.this);
                } else {
                    customTooType = Settings.Secure.getInt(getContext().getContentResolver(),
                            "vivo_stylus_light_pinch_self_select_custom_tool", 5);
                    customValue = getLightPinchCustomTooType(VivoToolPicker.this);
                    if (customTooType == customValue) {
                        return;
                    }
                    setLightPinchCustomTooType(VivoToolPicker.this, customTooType);
                    LogUtil.d(TAG, "onChange: light pinch custom tool changed="
                            + getLightPinchCustomTooType(VivoToolPicker.this));
                    switchValue = getLightPinchStylusBodySwitch(VivoToolPicker.this);
                }
                // Both gesture branches continue only when their body switch equals 2, the same
                // value used as the double-click default. Any other mode leaves the target pen
                // type untouched.
                if (switchValue != 2) {
                    return;
                }
                LogUtil.d(TAG, "onChange: customTooType=" + customTooType);
                // Setting values 6 and 7 are never converted to a tool type. The target switch pen
                // is left as it was.
                if (customTooType == 6 || customTooType == 7) {
                    return;
                }
                int targetToolType = ConvertUtil.convertSettingValueToToolType(customTooType);
                int penType = getCurrentPen2(VivoToolPicker.this).getPenType();
                int curTool = ConvertUtil.convertToToolType(penType);

                LogUtil.d(TAG, "onChange: targetToolType=" + targetToolType + ", curTool" + "=" + curTool);
                // If the custom tool is the one already in use, the current pen type is stored
                // rather than a converted one. This keeps the exact pen variant instead of the
                // default for that tool.
                if (curTool == targetToolType) {
                    LogUtil.d(TAG, "onChange: tool is same");
                    PenDataManager.setTargetSwitchPenType(mContext, penType);
                } else {
                    // Only tool types 0 to 6 are mapped to a pen type. Any other result from the
                    // conversion leaves the stored target unchanged.
                    if (targetToolType == 0 || targetToolType == 1 || targetToolType == 2 || targetToolType == 3 || targetToolType == 4 || targetToolType == 5 || targetToolType == 6) {
                        // tool type convert pen type
                        int targetPenType = ConvertUtil.convertToPenType(targetToolType);
                        LogUtil.d(TAG, "onChange: save last tool type=" + targetToolType);
                        PenDataManager.setTargetSwitchPenType(mContext, targetPenType);
                    }
                }
            } else if (Settings.Secure.getUriFor("navigation_gesture_on")
                    .equals(uri)) {
                // A navigation mode change marks popups for dismissal before the refit runs.
                setNeedDismissPopupWindow(VivoToolPicker.this, true);
                // True when the gesture setting reads 0, or is missing. That case waits 650 ms
                // before refitting; otherwise the wait is 520 ms.
                isChanged[0] = Settings.Secure.getInt(mContext.getContentResolver(),
                        "navigation_gesture_on", 0) == 0;
                postDelayed(() -> {
                    callFitNavigationBar(VivoToolPicker.this);
                    // Pending message 4 is removed first, so repeated setting changes leave at
                    // most one queued from here.
                    mMainHandler.removeMessages(4);
                    mMainHandler.sendEmptyMessage(4);
                }, isChanged[0] ? 650 : 520);
            }

        }
    };

    private final VivoStylusGestureManager.ServiceConnectionCallback mServiceConnectionCallback = new VivoStylusGestureManager.ServiceConnectionCallback() {
        @Override
        public void onConnected() {
            final VivoStylusGestureManager.PenConnectionStatus state =
                    VivoStylusGestureManager.getInstance(mContext).getPenConnectionStatus();
            LogUtil.d(TAG, "setServiceConnectionCallback: service connected, state=" + state);
            // Only a definite CONNECTED or DISCONNECTED status updates the flag. Any other status
            // keeps the previous value.
            if (state == VivoStylusGestureManager.PenConnectionStatus.CONNECTED
                    || state == VivoStylusGestureManager.PenConnectionStatus.DISCONNECTED) {
                setIsBluetoothPenConnected(state == VivoStylusGestureManager.PenConnectionStatus.CONNECTED);
            }
        }
    };

    private final ViewTreeObserver.OnWindowFocusChangeListener mOnWindowFocusChangeListener =
            (hasFocus) -> onPickerWindowFocusChanged(hasFocus);

    private final BroadcastReceiver mFreeFormStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast delivered to this receiver closes the color picker. The intent
            // contents are not inspected.
            LogUtil.d(TAG, "mFreeFormStatusReceiver onReceive");
            closeColorPicker();
        }
    };

    private interface OnAnimatorEndCallback {
        void onAnimatorEnd();
    }

    private interface OnReboundCallback {
        void onFlingEnd();

        void onReboundXUpdate(float x);

        void onReboundYUpdate(float y);

        void onReboundEnd();
    }

    private enum ShowStatus {
        NONE, SHOWED, HIDDEN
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

    public VivoToolPicker(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        k0_2.C0(this, 0);
        LayoutInflater.from(context).inflate(R.layout.vivo_tool_picker_layout, this, true);
        mContext = context;

        // The picker attaches itself to a window only when created with an Activity context. Other
        // contexts skip that step.
        if (mContext instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            addToWindow(window);
        }
        bindView();
        bindEvent();
        initOrUpdatePen();
    }

    /**
     * A null view is ignored. Alpha is the ratio of current to max transparency; for example, 128
     * / 255 gives about 0.5. A max of 0 makes the division yield Infinity, or NaN when both are 0.
     */
    private void setColorFilter(ImageView view, int color, float currentTransparency, float maxTransparency) {
        if (view == null) {
            return;
        }
        view.setColorFilter(color);
        float alpha = currentTransparency / maxTransparency;
        view.setAlpha(alpha);
    }

    private void setPenLayoutSize(final FrameLayout layout, final int width, final int height, final int topMargin) {
        final ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            // Returning when nothing changed avoids a setLayoutParams call, which requests a new
            // layout.
            if (layoutParams.height == height && layoutParams.width == width && layoutParams.topMargin == topMargin) {
                return;
            }
            layoutParams.height = height;
            layoutParams.width = width;
            layoutParams.topMargin = topMargin;
            layout.setLayoutParams(layoutParams);
        } else if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            if (layoutParams.height == height && layoutParams.width == width && layoutParams.topMargin == topMargin) {
                return;
            }
            layoutParams.height = height;
            layoutParams.width = width;
            layoutParams.topMargin = topMargin;
            layout.setLayoutParams(layoutParams);
        } else {
            LogUtil.w(TAG, "setPenLayoutSize: unsupported LayoutParams type: " + params.getClass().getSimpleName());
            // The replacement is a fresh FrameLayout.LayoutParams with only width, height and top
            // margin set. Any other field of the old params is dropped.
            try {
                final FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(width, height);
                newParams.topMargin = topMargin;
                layout.setLayoutParams(newParams);
            } catch (Exception e) {
                LogUtil.e(TAG, "setPenLayoutSize: failed to create new LayoutParams", e);
            }
        }
    }

    /**
     * The static methods from here on give other classes in this package access to private fields
     * and methods of a given picker. Each one only reads a field or forwards a call.
     */
    static OnAnimatorEndCallback getNarrowEndCallback(VivoToolPicker picker) {
        return picker.mNarrowEndCallback;
    }

    static void callRealUpdatePickerLocationForExpand(VivoToolPicker picker) {
        picker.realUpdatePickerLocationForExpand();
    }

    static boolean isNeedUpdateRebound(VivoToolPicker picker) {
        return picker.mNeedUpdateRebound;
    }

    static void callRealUpdatePickerLocationForNarrow(VivoToolPicker picker) {
        picker.realUpdatePickerLocationForNarrow();
    }

    static InterceptScrollView getPenScrollView(VivoToolPicker picker) {
        return picker.mPenScrollView;
    }

    static void callReleaseValueAnimator(VivoToolPicker picker, ValueAnimator animator) {
        picker.releaseValueAnimator(animator);
    }

    static Pen getPointErase(VivoToolPicker picker) {
        return picker.mPointErase;
    }

    static void callResetColorSelect(VivoToolPicker picker) {
        picker.resetColorSelect();
    }

    static OnReboundCallback getReboundCallback(VivoToolPicker picker) {
        return picker.mReboundCallback;
    }

    static void callSaveLocationAndStatus(VivoToolPicker picker) {
        picker.saveLocationAndStatus();
    }

    static float getReboundLastX(VivoToolPicker picker) {
        return picker.mReboundLastX;
    }

    static void callSetCircleColor(VivoToolPicker picker, int color, boolean checked) {
        picker.setCircleColor(color, checked);
    }

    static float getReboundLastY(VivoToolPicker picker) {
        return picker.mReboundLastY;
    }

    static void callSetColorFilter(VivoToolPicker picker, ImageView view, int color, float currentTransparency,
            float maxTransparency) {
        picker.setColorFilter(view, color, currentTransparency, maxTransparency);
    }

    /**
     * This forwarder is public, unlike the others, so it can be reached from outside the package.
     */
    public static void invokeStartTranslationWithRebound(VivoToolPicker target,
                                                         PickerMoveLocation targetLocation,
                                                         PickerMoveLocation sourceLocation,
                                                         float velocityX, float velocityY,
                                                         float startX, float startY,
                                                         float endX, float endY,
                                                         DynamicAnimation animation,
                                                         float value, float velocity) {
        target.runStartTranslationWithRebound(targetLocation, sourceLocation, velocityX, velocityY, startX, startY,
                endX, endY, animation, value, velocity);
    }

    static InterceptFrameLayout getRootLayout(VivoToolPicker picker) {
        return picker.mRootLayout;
    }

    static void callSetPenColorFilter(VivoToolPicker picker, ImageView view, Pen pen) {
        picker.setColorFilter(view, pen);
    }

    static ValueAnimator getRotationAnimator(VivoToolPicker picker) {
        return picker.mRotationAnimator;
    }

    static void callSetCurrentNoShadow(VivoToolPicker picker, ViewGroup group) {
        picker.setCurrentNoShadow(group);
    }

    static OnAnimatorEndCallback getRotationEndCallback(VivoToolPicker picker) {
        return picker.mRotationEndCallback;
    }

    static void callSetHandWritingEnable(VivoToolPicker picker, boolean enable) {
        picker.setHandWritingEnable(enable);
    }

    static ReboundOverScroller getScrollerX(VivoToolPicker picker) {
        return picker.mScrollerX;
    }

    static void callSetIsBluetoothPenConnected(VivoToolPicker picker, boolean connected) {
        picker.setIsBluetoothPenConnected(connected);
    }

    static ReboundOverScroller getScrollerY(VivoToolPicker picker) {
        return picker.mScrollerY;
    }

    static void callSetPenAlpha(VivoToolPicker picker, int alpha) {
        picker.setPenAlpha(alpha);
    }

    static SettingSelectPopupWindow getSettingSelectPopupWindow(VivoToolPicker picker) {
        return picker.mSettingSelectPopupWindow;
    }

    static void callSetPenColor(VivoToolPicker picker, int color, String colorName, String colorDescription) {
        picker.setPenColor(color, colorName, colorDescription);
    }

    static ShadowLayout getShadowLayout(VivoToolPicker picker) {
        return picker.mShadowLayout;
    }

    static void callSetPenInternal(VivoToolPicker picker, Pen pen) {
        picker.setPenInternal(pen);
    }

    static OnAnimatorEndCallback getShowEndCallback(VivoToolPicker picker) {
        return picker.mShowEndCallback;
    }

    static void callSetPenSizeLevel(VivoToolPicker picker, Pen.SizeLevel level) {
        picker.setPenSizeLevel(level);
    }

    static SizeSelectPopupWindow getSizeSelectPopupWindow(VivoToolPicker picker) {
        return picker.mSizeSelectPopupWindow;
    }

    static void callSetTargetImageShadow(VivoToolPicker picker) {
        picker.setTargetImageShadow();
    }

    static Pen getStrokeErase(VivoToolPicker picker) {
        return picker.mStrokeErase;
    }

    static void callSetTargetViewClipBounds(VivoToolPicker picker) {
        picker.setTargetViewClipBounds();
    }

    static ImageView getTargetImageViewColor(VivoToolPicker picker) {
        return picker.mTargetImageViewColor;
    }

    static void callShowByEasyPicker(VivoToolPicker picker) {
        picker.showByEasyPicker();
    }
}
