/*
 * Opens and positions the settings, brush, colour, eraser and lasso popup windows for the easy
 * picker's tool views, and sends the user's choices in them to stored pen data, broadcasts and
 * callbacks. handleOperate is the entry point: it closes any open popup, then showPopupWindow
 * picks a window by tool type, builds it on first use, refreshes it from the current pen, and
 * places it beside the anchor tool. The dismiss time and tool type recorded by the dismiss
 * listener let a second tap on the same tool close its popup instead of opening it again.
 * handleNightModeChange and recreatePopupWindowIfNeed rebuild windows and show them again on the
 * last anchor, and release drops them all.
 */
package com.vivo.penengine.easypicker.helper;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.common.popupwindow.ColorSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.EraseSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.LassoSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SettingSelectPopupWindow;
import com.vivo.penengine.common.popupwindow.SizeSelectPopupWindow;
import com.vivo.penengine.common.util.DeviceUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.PointUtil;
import com.vivo.penengine.common.util.SystemPropertiesUtils;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.easypicker.entity.Position;
import com.vivo.penengine.easypicker.listener.BrushDataChangeListener;
import com.vivo.penengine.easypicker.listener.ToolOperateCallback;
import com.vivo.penengine.easypicker.toolview.BaseToolView;
import com.vivo.penengine.easypicker.toolview.ShadowToolView;
import com.vivo.penengine.easypicker.utils.RectPointCalculator;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;
import com.vivo.penengine.toolpicker.vcode.VCodeConfig;

import java.util.List;

/**
 * A single process-wide instance holds every popup window and the listeners wired into them, so
 * all tool views share one set of windows and at most one of them is showing after a show request.
 */
public class PopupWindowManager {
    private static final String TAG = "PopupWindowManager";
    /**
     * Time window in milliseconds. A tap on a tool that comes this soon after that same tool's
     * popup closed is taken as a request to close it, not to reopen it.
     */
    private static final int REPEAT_SHOW_DURATION = 100;

    private ToolOperateCallback mToolOperateCallback;
    /**
     * Created once through getInstance and never set back to null; release frees the windows but
     * the instance stays.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PopupWindowManager sInstance;
    private SettingSelectPopupWindow mSettingPopupWindow;
    private SizeSelectPopupWindow mBrushPopupWindow;
    private ColorSelectPopupWindow mColorPopupWindow;
    private EraseSelectPopupWindow mEraserPopupWindow;
    private LassoSelectPopupWindow mLassoPopupWindow;

    private boolean mIsNightMode;
    private boolean mIsHandwrittenNotesMode;
    /**
     * Anchor of the last popup shown. recreatePopupWindowIfNeed uses it to show a rebuilt window
     * in the same place again. It is not cleared when the popup closes.
     */
    private BaseToolView mShowingAnchorView;
    /**
     * Set by each popup's dismiss listener to the time of closing. handleOperate compares it with
     * the time of a new tap.
     */
    private long mDismissTime;
    /**
     * Tool type of the anchor whose popup closed last. It is paired with mDismissTime to find a
     * repeat tap on the same tool.
     */
    private int mDismissPopupWindowType;
    private BrushDataChangeListener mBrushDataChangeListener;
    /**
     * When set, popup placement is measured against this container's size instead of the window's
     * decor view, and the lasso popup is not shown.
     */
    private ViewGroup mViewGroupContainer;

    private PopupWindowManager() {

    }

    /**
     * Double-checked locking. The volatile field makes sure a thread that skips the lock sees a
     * fully built instance, and the second null check inside the lock stops two threads from each
     * creating one.
     */
    public static PopupWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (PopupWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new PopupWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Caches the night-mode state so that handleNightModeChange can ignore calls that report no
     * change. If this is not called, the cached value starts as false.
     */
    public void initPopupWindowManager(Context context) {
        this.mIsNightMode = VivoNightModeUtils.isNightMode(context);
    }

    public void registerToolOperateCallback(ToolOperateCallback callback) {
        this.mToolOperateCallback = callback;
    }

    public void registerBrushDataChangeListener(BrushDataChangeListener brushDataChangeListener) {
        this.mBrushDataChangeListener = brushDataChangeListener;
    }


    public void setGraffitiOnlyStylusSwitch(boolean isOpen) {
        if (mSettingPopupWindow != null) {
            mSettingPopupWindow.setWritingPenSwitchChecked(isOpen);
        }
    }

    public void setIsHandwrittenNotesMode(boolean isHandwrittenNotesMode) {
        this.mIsHandwrittenNotesMode = isHandwrittenNotesMode;
    }

    /**
     * Reports whether drawing is limited to the stylus. The answer is always false on a device
     * without stylus support, whatever the setting holds.
     */
    public boolean getGraffitiOnlyStylusSwitch(Context context) {
        if (!DeviceUtil.isStylusSupported()) {
            return false;
        }
        // A missing setting reads as 1, so the switch counts as on until the system setting holds
        // some other value. Any value other than 1, not only 0, counts as off.
        int value = Settings.System.getInt(context.getContentResolver(), "vivo_pen_graffiti_switch", 1);
        return value == 1;
    }

    public void setViewGroupContainer(ViewGroup container) {
        mViewGroupContainer = container;
    }

    /**
     * Returns early when the mode is unchanged, so repeated calls do not rebuild windows that are
     * already showing.
     */
    public void handleNightModeChange(boolean nightMode) {
        if (mIsNightMode == nightMode) {
            return;
        }
        mIsNightMode = nightMode;
        // The brush window is not rebuilt by recreatePopupWindowIfNeed, so if it is on screen its
        // mode is switched in place here. If it is hidden, showPopupWindow applies the mode the
        // next time it is shown.
        if (mBrushPopupWindow != null && mBrushPopupWindow.isShowing()) {
            mBrushPopupWindow.setIsNightMode(mIsNightMode);
        }
        // Throws away the other four windows so they are built again with the new mode. Any of
        // them that was showing comes back on its anchor.
        recreatePopupWindowIfNeed();
    }

    /**
     * Closing first makes sure only one popup is ever open. That dismissal also runs the closed
     * window's dismiss listener, which stamps mDismissTime and mDismissPopupWindowType used in the
     * check below.
     */
    public void handleOperate(BaseToolView anchorView) {
        this.dismissPopupWindow();
        // Example: the brush popup for tool type 3 is open and the user taps tool 3 again. The
        // dismissal above stamps the time as now and the type as 3, so the gap is about 0 ms,
        // under 100, and the types match, so the method returns and the popup stays closed. A tap
        // on tool 13 instead fails the type test and opens the colour popup.
        if ((System.currentTimeMillis() - mDismissTime < REPEAT_SHOW_DURATION)
                && mDismissPopupWindowType == anchorView.getToolType()) {
            return;
        }
        LogUtil.d(TAG, "try show popup window : " + anchorView.getToolType());
        this.showPopupWindow(anchorView);
    }

    /**
     * Closes any showing popup before releasing it, and drops both listeners so the windows'
     * callbacks cannot reach stale receivers. After this, showPopupWindow builds each window again
     * the next time it is needed.
     */
    public void release() {
        this.dismissPopupWindow();
        this.mToolOperateCallback = null;
        this.mBrushDataChangeListener = null;
        if (mSettingPopupWindow != null) {
            mSettingPopupWindow.release();
            mSettingPopupWindow = null;
        }
        if (mBrushPopupWindow != null) {
            mBrushPopupWindow.release();
            mBrushPopupWindow = null;
        }
        if (mColorPopupWindow != null) {
            mColorPopupWindow.release();
            mColorPopupWindow = null;
        }
        if (mEraserPopupWindow != null) {
            mEraserPopupWindow.release();
            mEraserPopupWindow = null;
        }
        if (mLassoPopupWindow != null) {
            mLassoPopupWindow.release();
            mLassoPopupWindow = null;
        }
    }

    /**
     * For the settings, colour, eraser and lasso windows, releases each one that exists and clears
     * its field, so the next show constructs it anew. A window that was on screen is also shown
     * again on mShowingAnchorView.
     */
    public void recreatePopupWindowIfNeed() {
        if (mSettingPopupWindow != null) {
            if (mSettingPopupWindow.isShowing()) {
                mSettingPopupWindow.release();
                mSettingPopupWindow = null;
                if (mShowingAnchorView != null) {
                    // The re-show is posted, not called directly, so it runs after this method has
                    // cleared every field. showPopupWindow then finds the field null and creates a
                    // new window.
                    mShowingAnchorView.post(() -> showPopupWindow(mShowingAnchorView));
                }
            } else {
                mSettingPopupWindow.release();
                mSettingPopupWindow = null;
            }
        }
        if (mColorPopupWindow != null) {
            if (mColorPopupWindow.isShowing()) {
                mColorPopupWindow.release();
                mColorPopupWindow = null;
                if (mShowingAnchorView != null) {
                    mShowingAnchorView.post(() -> showPopupWindow(mShowingAnchorView));
                }
            } else {
                mColorPopupWindow.release();
                mColorPopupWindow = null;
            }
        }
        if (mEraserPopupWindow != null) {
            if (mEraserPopupWindow.isShowing()) {
                mEraserPopupWindow.release();
                mEraserPopupWindow = null;
                if (mShowingAnchorView != null) {
                    mShowingAnchorView.post(() -> showPopupWindow(mShowingAnchorView));
                }
            } else {
                mEraserPopupWindow.release();
                mEraserPopupWindow = null;
            }
        }
        if (mLassoPopupWindow != null) {
            if (mLassoPopupWindow.isShowing()) {
                mLassoPopupWindow.release();
                mLassoPopupWindow = null;
                if (mShowingAnchorView != null) {
                    mShowingAnchorView.post(() -> showPopupWindow(mShowingAnchorView));
                }
            } else {
                mLassoPopupWindow.release();
                mLassoPopupWindow = null;
            }
        }
    }

    /**
     * Every show rebuilds the window's contents from current data: the window is created only when
     * its field is null, but its init step runs each time. If no branch picks a window, nothing is
     * shown. Any exception thrown while building, initialising or placing a window is logged and
     * the popup is simply not shown.
     */
    private void showPopupWindow(BaseToolView anchorView) {
        if (anchorView == null) {
            return;
        }
        Context context = anchorView.getContext();
        BasePopupWindow windowToShow = null;
        try {
            // The trailing comments on each branch name the tool each type range belongs to. Types
            // that match none of the branches leave windowToShow null.
            if (anchorView.getToolType() == 15) { // setting tool
                if (mSettingPopupWindow == null) {
                    this.createSettingPopupWindow(context);
                }
                this.initSettingPopupWindow(context);
                windowToShow = mSettingPopupWindow;
            } else if ((anchorView.getToolType() >= 2) // brush tool
                    && (anchorView.getToolType() <= 6)) {
                if (mBrushPopupWindow == null) {
                    this.createBrushPopupWindow(context);
                }
                this.initBrushPopupWindow(context);
                windowToShow = mBrushPopupWindow;
                // Records an analytics event for opening this popup, tagged with the current pen's
                // type as mapped by VCodeConfig.
                VCodeUtils.simpleUploadVCodeEvent("type",
                        VCodeConfig.getPenTypeForVCode(BrushManager.getCurrentPen().getPenType()),
                        "S664|10014", System.currentTimeMillis(), context);
            } else if (anchorView.getToolType() == 26
                    || anchorView.getToolType() == 13) { // color tool
                if (mColorPopupWindow == null) {
                    this.createColorPopupWindow(context);
                }
                this.initColorPopupWindow(context);
                windowToShow = mColorPopupWindow;
            } else if (anchorView.getToolType() == 0 // erase tool
                    || anchorView.getToolType() == 1) {
                if (mEraserPopupWindow == null) {
                    this.createEraserPopupWindow(context);
                }
                this.initEraserPopupWindow(context);
                windowToShow = mEraserPopupWindow;
                VCodeUtils.simpleUploadVCodeEvent("type",
                        VCodeConfig.getPenTypeForVCode(BrushManager.getCurrentPen().getPenType()),
                        "S664|10014", System.currentTimeMillis(), context);
            } else if (anchorView.getToolType() == 7) { // lasso tool
                // The lasso popup is skipped entirely when a container view has been set. It is
                // also skipped when handwritten-notes mode is off, and in both cases the method
                // returns before any dismissal or analytics event.
                if (mViewGroupContainer != null) {
                    return;
                }

                if (!mIsHandwrittenNotesMode) {
                    return;
                }

                if (mLassoPopupWindow == null) {
                    this.createLassoPopupWindow(context);
                }

                this.initLassoPopupWindow(context);
                windowToShow = mLassoPopupWindow;
                VCodeUtils.simpleUploadVCodeEvent("type",
                        VCodeConfig.getPenTypeForVCode(BrushManager.getCurrentPen().getPenType()),
                        "S664|10014", System.currentTimeMillis(), context);
            }

            if (windowToShow == null) {
                return;
            }

            // The listener is set again on every show, so the tool type it records is the one for
            // the latest anchor. handleOperate relies on this stamp to recognise a second tap on
            // the same tool.
            windowToShow.setOnDismissListener(() -> {
                mDismissTime = System.currentTimeMillis();
                mDismissPopupWindowType = anchorView.getToolType();
            });
            // Closes any other popup that is still open. handleOperate has already done this, but
            // the posted re-show from recreatePopupWindowIfNeed reaches this method without going
            // through handleOperate.
            this.dismissPopupWindow();
            windowToShow.setIsNightMode(mIsNightMode);
            // Night mode and fillet styling are applied before realShowPopupWindow measures and
            // places the window.
            FilletManager.getInstance().updateFilletView(windowToShow);
            this.realShowPopupWindow(windowToShow, anchorView);
            // The anchor is recorded even when realShowPopupWindow returned without showing
            // anything because no position could be computed.
            mShowingAnchorView = anchorView;
        } catch (Exception e) {
            LogUtil.d(TAG, "failed to show popup window : " + e.getMessage());
        }

    }

    private void createSettingPopupWindow(Context context) {
        // Created with the same boolean flag as the other popup windows built in this class.
        mSettingPopupWindow = new SettingSelectPopupWindow(context, false);
        mSettingPopupWindow.setOperateCallback(new SettingSelectPopupWindow.OperateCallback() {
            @Override
            public void useFingerDrawCheckChanged(boolean isChecked) {
                LogUtil.d(TAG, "switch change : draw only stylus = " + isChecked);
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.vivo.penengine.ACTION_CHANGE_GRAFFITI");
                    // The extra carries 1 when the switch is on and 0 when it is off, matching the
                    // values that getGraffitiOnlyStylusSwitch reads back from the system setting.
                    intent.putExtra("graffiti_enable", isChecked ? 1 : 0);
                    intent.setPackage("com.vivo.penwrite");
                    // The broadcast is limited to one target package, and the permission argument
                    // means only receivers holding that permission get it.
                    context.sendBroadcast(intent, "com.vivo.penwrite.permission.CHANGE_GRAFFITI");
                    VCodeUtils.simpleUploadVCodeEvent("type", isChecked ? "1" : "0",
                            "S664|10011", System.currentTimeMillis(),
                            context);
                } catch (Exception exception) {
                    LogUtil.d(TAG, "failed to handle graffiti switch change : " + exception.getMessage());
                }
                // Marks the settings window as the last window used for analytics. This runs even
                // when the broadcast throws, because it sits outside the try block.
                VCodeUtils.setLastWindowType(6);
            }

            @Override
            public void clickPenSetting() {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(
                            new ComponentName("com.vivo.penwrite", "com.vivo.penwrite.ui.PenSettingActivity"));
                    // The context may not be an Activity, and Android requires this flag to start
                    // an activity from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception exception) {
                    LogUtil.d(TAG, "failed to jump setting page : " + exception.getMessage());
                }
                VCodeUtils.setLastWindowType(6);
            }

            @Override
            public void autoMinimiseCheckedChanged(boolean isChecked) {

            }
        });
    }

    private void initSettingPopupWindow(Context context) {
        mSettingPopupWindow.setVisible(false, true);
        mSettingPopupWindow.setWritingPenSwitchChecked(getGraffitiOnlyStylusSwitch(context));
    }

    private void createBrushPopupWindow(Context context) {
        mBrushPopupWindow = new SizeSelectPopupWindow(context, false);
        mBrushPopupWindow.setOperateCallback(new SizeSelectPopupWindow.OperateCallback() {

            @Override
            public Pen getCurrentPen() {
                // Hands the window a copy, so anything the window does to the pen object does not
                // change the pen that BrushManager holds.
                return new Pen(BrushManager.getCurrentPen());
            }

            @Override
            public void onSizeLevelChanged(Pen.SizeLevel sizeLevel) {
                final Pen currentPen = BrushManager.getCurrentPen();
                if (currentPen == null) {
                    return;
                }
                // Saves the confirmed size level for the current pen type. Preview changes go
                // through onSizeLevelChangedForPreview instead.
                PenDataManager.setPenSizeLevel(context, currentPen.getPenType(), sizeLevel);
                VCodeUtils.setRecordState(false);
                VCodeUtils.stylusPopupClickVCodeEvent(1,
                        VCodeConfig.getPenTypeForVCode(currentPen.getPenType()), String.valueOf(sizeLevel.ordinal()),
                        String.valueOf(currentPen.getPenAlpha()), String.valueOf(currentPen.getPenColor()),
                        BrushManager.isPointEraser(), context);
            }

            @Override
            public void onAlphaChanged(int alpha) {
                final Pen currentPen = BrushManager.getCurrentPen();
                if (currentPen == null) {
                    return;
                }
                PenDataManager.setPenAlpha(context, currentPen.getPenType(), alpha);
                VCodeUtils.setRecordState(false);
                VCodeUtils.stylusPopupClickVCodeEvent(1,
                        VCodeConfig.getPenTypeForVCode(currentPen.getPenType()), String.valueOf(currentPen.getSizeLevel().ordinal()), String.valueOf(alpha),
                        String.valueOf(currentPen.getPenColor()), BrushManager.isPointEraser(), context);
            }

            @Override
            public void onDrawLineSwitchCheckedChanged(boolean isChecked) {
                if (mToolOperateCallback != null) {
                    mToolOperateCallback.onDrawLineSwitchCheckedChanged(isChecked);
                }
            }

            @Override
            public void onPressureSensitiveChanged(float pressureSensitive) {
                PenDataManager.setFountainPenPressureSensitivity(context, pressureSensitive);
            }

            // Live alpha preview: the tool callback is told first, then the window is redrawn with
            // a copy whose alpha is changed. Because of the copy, the stored pen keeps its alpha
            // until onAlphaChanged saves a new one.
            @Override
            public void onAlphaPreview(int alpha) {
                if (mToolOperateCallback != null) {
                    mToolOperateCallback.previewBrushAlphaChange(alpha);
                }
                final Pen currentPen = BrushManager.getCurrentPen();
                if (currentPen == null) {
                    return;
                }
                final Pen previewPen = new Pen(currentPen);
                previewPen.setPenAlpha(alpha);
                mBrushPopupWindow.setPen(previewPen);
            }

            @Override
            public void onSizeLevelChangedForPreview(Pen.SizeLevel sizeLevel) {
                final Pen currentPen = BrushManager.getCurrentPen();
                if (currentPen == null) {
                    return;
                }
                // Unlike the alpha preview, this sets the size level on the pen object returned by
                // BrushManager itself, not on a copy.
                currentPen.setSizeLevel(sizeLevel);
                mBrushPopupWindow.setPen(currentPen);
            }
        });
    }

    /**
     * Loads the window with the current pen's colour, size, alpha and maximum alpha, plus the
     * stored pressure sensitivity. If there is no current pen, the window keeps whatever state it
     * had last time.
     */
    private void initBrushPopupWindow(Context context) {
        final Pen currentPen = BrushManager.getCurrentPen();
        if (currentPen == null) {
            return;
        }
        mBrushPopupWindow.setPen(currentPen);
        mBrushPopupWindow.setSelectColor(currentPen.getPenColor());
        mBrushPopupWindow.setSelectSizeLevel(currentPen.getSizeLevel());
        mBrushPopupWindow.showPressureSensitiveIfNeed(true);
        mBrushPopupWindow.setPressureSensitive(PenDataManager.getFountainPenPressureSensitivity(context));
        mBrushPopupWindow.setSelectAlpha(currentPen.getPenAlpha(), currentPen.getMaxAlpha());
        // Only when this system check passes is the draw-line switch shown, and only for pen type
        // 3, with its checked state taken from stored pen data.
        if (SystemPropertiesUtils.isRomVersionOver16()) {
            final boolean markPenLineEnable = PenDataManager.isMarkPenDrawLineEnable(context, false);
            mBrushPopupWindow.showDrawLineSwitchIfNeed(currentPen.getPenType() == 3,
                    markPenLineEnable);
        }
        // Called after every field is set, so the window can redraw once with the full set of
        // attributes.
        mBrushPopupWindow.onBrushAttrChanged();
    }

    private void createColorPopupWindow(Context context) {
        mColorPopupWindow = new ColorSelectPopupWindow(context, false, false);
        mColorPopupWindow.setOperateCallback(new ColorSelectPopupWindow.OperateCallback() {
            @Override
            public void onGridColorSelect(int color, int colorPosition) {
                // Each selection callback in this window saves the colour together with a mode
                // name and a location string for the current pen type. updateColorPopupWindow
                // reads those values back to restore which colour is highlighted.
                int penType = BrushManager.getCurrentPen().getPenType();
                PenDataManager.setPenColor(context, penType, color, "grid", String.valueOf(colorPosition));
                mToolOperateCallback.onLassoColorChange("grid", color);
                VCodeUtils.setRecordState(false);
                VCodeUtils.panelColorClickVCodeEvent(2,
                        VCodeConfig.getPenTypeForVCode(penType), "1",
                        "3", String.valueOf(color), context);
            }

            @Override
            public void onNormalColorSelect(int color) {
                int penType = BrushManager.getCurrentPen().getPenType();
                PenDataManager.setPenColor(context, penType, color, "common", "");
                mToolOperateCallback.onLassoColorChange("common", color);
                VCodeUtils.setRecordState(false);
                VCodeUtils.panelColorClickVCodeEvent(2,
                        VCodeConfig.getPenTypeForVCode(penType), "1",
                        "3", String.valueOf(color), context);
            }

            @Override
            public void onClickBack(int color) {

            }

            @Override
            public void onPickColor(int integer) {
                int penType = BrushManager.getCurrentPen().getPenType();
                PenDataManager.setPenColor(context, penType, integer, "pickcolor", "");
                mToolOperateCallback.onLassoColorChange("pickcolor", integer);
                VCodeUtils.setRecordState(false);
                VCodeUtils.panelColorClickVCodeEvent(2,
                        VCodeConfig.getPenTypeForVCode(penType), "1",
                        "5", String.valueOf(integer), context);
            }

            @Override
            public void onPickColorActivated() {

            }

            @Override
            public void onRecentColorSelect(int color) {
                int penType = BrushManager.getCurrentPen().getPenType();
                PenDataManager.setPenColor(context, penType, color, "recent", "");
                mToolOperateCallback.onLassoColorChange("recent", color);
                VCodeUtils.setRecordState(false);
                VCodeUtils.panelColorClickVCodeEvent(2,
                        VCodeConfig.getPenTypeForVCode(penType), "1",
                        "2", String.valueOf(color), context);
            }

            @Override
            public void onSpectraForUpColorSelect(int color, float x, float y) {
                int penType = BrushManager.getCurrentPen().getPenType();
                // The spectra location is saved as "x-y". Example: a touch at 0.25, 0.75 is stored
                // as "0.25-0.75", and updateColorPopupWindow splits it on "-" back into two
                // floats.
                PenDataManager.setPenColor(context, penType, color, "spectra", x + "-" + y);
                mToolOperateCallback.onLassoColorChange("spectra", color);
                VCodeUtils.setRecordState(false);
                VCodeUtils.panelColorClickVCodeEvent(2,
                        VCodeConfig.getPenTypeForVCode(penType), "1",
                        "4", String.valueOf(color), context);
            }

            @Override
            public void onSpectraColorSelect(int color) {
                // Called while a spectra colour is still being picked. The colour only goes to the
                // brush listener here; it is saved when onSpectraForUpColorSelect fires.
                mBrushDataChangeListener.onSpectraColorSelecting(color);
            }
        });
    }

    private void initColorPopupWindow(Context context) {
        final Pen currentPen = BrushManager.getCurrentPen();
        final String colorMode = currentPen.getColorMode();
        // -1 is passed when the pen's colour mode is not "recent"; otherwise the pen's own colour
        // is passed as the recent colour to mark.
        int recentColor = -1;
        if ("recent".equals(colorMode)) {
            recentColor = BrushManager.getCurrentPen().getPenColor();
        }
        // The recent list is loaded before the grid or spectra view is chosen and a colour is
        // selected in updateColorPopupWindow.
        mColorPopupWindow.initRecentColors(PenDataManager.getRecentColor(context), recentColor);
        mColorPopupWindow.showColorLayout(false);
        this.updateColorPopupWindow(context);
    }

    private void createEraserPopupWindow(Context context) {
        mEraserPopupWindow = new EraseSelectPopupWindow(context, false);
        mEraserPopupWindow.setOperateCallback(new EraseSelectPopupWindow.OperateCallback() {
            @Override
            public void onEraseSelect(boolean isPointEraser) {
                // Saves the chosen eraser mode.
                PenDataManager.setIsPointEraser(context, isPointEraser, true);
            }

            @Override
            public void onEraseSelectClickForVCode(boolean isPointEraser) {
                final Pen currentPen = BrushManager.getCurrentPen();
                VCodeUtils.stylusPopupClickVCodeEvent(4,
                        VCodeConfig.getPenTypeForVCode(currentPen.getPenType()),
                        String.valueOf(currentPen.getSizeLevel().ordinal()),
                        String.valueOf(currentPen.getPenAlpha()),
                        String.valueOf(currentPen.getPenColor()),
                        isPointEraser, context);
            }

            @Override
            public void onClickClearAll() {
                VCodeUtils.simpleUploadVCodeEvent(null, null,
                        "S664|10022", System.currentTimeMillis(), context);
                if (mToolOperateCallback != null) {
                    mToolOperateCallback.clearAll();
                }
                // The eraser window closes itself after a clear-all. This still runs its dismiss
                // listener, so the stamped time and tool type are updated as for any other close.
                mEraserPopupWindow.dismiss();
            }

            @Override
            public void onSizeLevelChanged(Pen.SizeLevel sizeLevel) {
                // Size levels are saved separately per eraser mode: pen type 6 when the point
                // eraser is on, 7 otherwise. initEraserPopupWindow uses the same type 6 to pick
                // point erase.
                if (BrushManager.isPointEraser()) {
                    PenDataManager.setPenSizeLevel(context, 6, sizeLevel);
                } else {
                    PenDataManager.setPenSizeLevel(context, 7, sizeLevel);
                }
                final Pen currentPen = BrushManager.getCurrentPen();
                VCodeUtils.setRecordState(false);
                VCodeUtils.stylusPopupClickVCodeEvent(4,
                        VCodeConfig.getPenTypeForVCode(currentPen.getPenType()),
                        String.valueOf(sizeLevel.ordinal()),
                        String.valueOf(currentPen.getPenAlpha()),
                        String.valueOf(currentPen.getPenColor()),
                        BrushManager.isPointEraser(), context);
            }

            @Override
            public void onPressureSensitiveEraserEnable(boolean isPressureSensitive) {
                PenDataManager.setPressureSensitiveEraserEnable(context, isPressureSensitive);
            }

            @Override
            public void onPressureSensitiveThresholdChanged(int pressureSensitive) {
                PenDataManager.setEraserPressureSensitivity(context, pressureSensitive);
            }
        });
    }

    private void createLassoPopupWindow(Context context) {
        mLassoPopupWindow = new LassoSelectPopupWindow(context, false);
        mLassoPopupWindow.setOperateCallback(new LassoSelectPopupWindow.OperateCallback() {
            @Override
            public void onLassoSelectPictureSwitchChanged(boolean isChecked) {
                PenDataManager.setLassoSelectPictureEnable(context, isChecked);
                VCodeUtils.setLastWindowType(5);
                VCodeUtils.toolPickerSwitchOperationVCodeEvent("13",
                        isChecked ? "1" : "0", context);
            }

            @Override
            public void onLassoSelectTextBoxSwitchChanged(boolean isChecked) {
                PenDataManager.setLassoSelectTextBoxEnable(context, isChecked);
                VCodeUtils.setLastWindowType(5);
                VCodeUtils.toolPickerSwitchOperationVCodeEvent("14",
                        isChecked ? "1" : "0", context);
            }
        });
    }

    private void initEraserPopupWindow(Context context) {
        mEraserPopupWindow.showPressureSensitiveEraserSettings(true);
        mEraserPopupWindow.setSelectSizeLevel(BrushManager.getCurrentPen().getSizeLevel());
        mEraserPopupWindow.setPressureSensitiveSwitchEnabled(PenDataManager.isPressureSensitiveEraserEnable(context));
        mEraserPopupWindow.setPressureSensitivity(PenDataManager.getEraserPressureSensitivity(context));
        // Point erase is selected only when the current pen type is 6, the same type that
        // onSizeLevelChanged writes to for the point eraser.
        mEraserPopupWindow.selectPointErase(BrushManager.getCurrentPen().getPenType() == 6);
    }

    private void initLassoPopupWindow(Context context) {
        mLassoPopupWindow.setLassoSelectPictureEnable(PenDataManager.isLassoSelectPictureEnable(context));
        mLassoPopupWindow.setLassoSelectTextBoxEnable(PenDataManager.isLassoSelectTextBoxEnable(context));
    }

    /**
     * Measures the window and the available area, picks a position from the anchor's geometry, and
     * shows the window there. If no position can be found, nothing is shown.
     */
    @SuppressLint("RtlHardcoded")
    private void realShowPopupWindow(final BasePopupWindow popupWindow, BaseToolView anchorView) {
        final float viewWidth = anchorView.getToolWidth();
        final float viewBaseX = anchorView.getToolBaseX();
        final float viewBaseY = anchorView.getToolBaseY();
        final int windowWidth = popupWindow.getWidth();
        final int windowHeight = popupWindow.getHeight();

        int[] windowSize = null;
        if (mViewGroupContainer == null) {
            // Without a container, the popup is fitted to the decor view of the anchor's window;
            // with one, it is fitted to the container's size.
            windowSize = EasyPickerUtils.getDecorViewSize(anchorView.getContext());
        } else {
            windowSize = EasyPickerUtils.getViewGroupSize(mViewGroupContainer);
        }
        final int decorWidth = windowSize[0];
        final int decorHeight = windowSize[1];
        final Position popupWindowPosition;
        // Shadow tool views can be rotated, so their corner points are worked out from the shared
        // base point, the rotation angle and the size, and placement follows those points. Other
        // tool views use their base X and Y directly.
        if (anchorView instanceof ShadowToolView) {
            final RectPointCalculator calculator = RectPointCalculator.INSTANCE;
            final LocationHelper locationHelper = LocationHelper.getInstance();
            final List<PointF> pointList = calculator.getRectPointList(locationHelper.getBasePoint(),
                    anchorView.getToolRealAngle(), anchorView.getToolBaseX(), anchorView.getToolBaseY(),
                    anchorView.getToolWidth(), anchorView.getToolHeight());
            popupWindowPosition = this.getShadowToolViewPopupWindowPosition(pointList,
                    windowWidth, windowHeight, popupWindow.getLeftShadowPadding(),
                    popupWindow.getRightShadowPadding(), popupWindow.getTopShadowPadding(),
                    popupWindow.getBottomShadowPadding(), decorWidth, decorHeight);
        } else {
            popupWindowPosition = this.getSimpleToolViewPopupWindowPosition(viewBaseX, viewBaseY, viewWidth,
                    windowWidth, windowHeight, popupWindow.getLeftShadowPadding(),
                    popupWindow.getRightShadowPadding(), popupWindow.getTopShadowPadding(),
                    popupWindow.getBottomShadowPadding(), decorWidth, decorHeight);
        }
        // Only the shadow path can give null, when its point list or a point helper comes back
        // empty.
        if (popupWindowPosition == null) {
            return;
        }

        this.showPopupWindowAtLocation(popupWindow, anchorView, popupWindowPosition);
    }

    @SuppressLint("RtlHardcoded")
    private void showPopupWindowAtLocation(BasePopupWindow popupWindow, BaseToolView anchorView, Position position) {
        // location: 0 left, 1 top, 2 right, 3 bottom of the tool; the arrow points back at the tool
        int animDirection;
        switch (position.getLocation()) {
            case 0:
                animDirection = Gravity.RIGHT;
                break;
            case 1:
                animDirection = Gravity.BOTTOM;
                break;
            case 2:
                animDirection = Gravity.LEFT;
                break;
            case 3:
                animDirection = Gravity.TOP;
                break;
            default:
                animDirection = Gravity.NO_GRAVITY;
                break;
        }

        // The animation and the arrow use the same gravity, so the window grows from, and points
        // back toward, the side the tool is on.
        WindowUtil.setWindowAnimation(popupWindow, animDirection);
        popupWindow.setArrow(true, animDirection, 0.0F);
        // With NO_GRAVITY, the x and y are used as absolute offsets within the anchor's window.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, position.getX(), position.getY());
    }


    /**
     * Tries the sides in a fixed order: top, left, right, and finally bottom. The first side whose
     * test passes wins, and the later tests are skipped because resultPosition is no longer null.
     * Bottom is used unconditionally, so this method never returns null.
     */
    private Position getSimpleToolViewPopupWindowPosition(float viewBaseX, float viewBaseY, float viewWidth,
            int windowWidth, int windowHeight, float leftShadowPadding, float rightShadowPadding,
            float topShadowPadding, float bottomShadowPadding, int decorWidth, int decorHeight) {
        Position resultPosition = null;
        // first, try show at top
        float popupX = viewBaseX - windowWidth / 2f;
        float popupY = viewBaseY - windowHeight;
        // Example: base 500 and 800, window 400 by 300, paddings 30, area 1080 by 2340. popupX =
        // 300 and popupY = 500. The tests pass: 270 > 0, 440 > 0, 730 < 1080 and 800 < 2340. The
        // result is Position(300, 490, 1).
        if (resultPosition == null
                && (popupX - leftShadowPadding > 0)
                && (popupY - topShadowPadding - bottomShadowPadding > 0)
                && (popupX + windowWidth + rightShadowPadding < decorWidth)
                && viewBaseY < decorHeight) {
            resultPosition = new Position((int) popupX, (int) (popupY - bottomShadowPadding / 3), 1);
        }
        // second, try show at left
        popupX = viewBaseX - viewWidth / 2f - windowWidth;
        popupY = viewBaseY - windowHeight / 2f;
        if (resultPosition == null
                && (popupX - leftShadowPadding - rightShadowPadding > 0)
                && (popupY - topShadowPadding > 0)
                && (viewBaseX + viewWidth / 2f < decorWidth)
                && (viewBaseY + windowHeight / 2f + bottomShadowPadding < decorHeight)) {
            // The window is moved a third of the right shadow padding toward the tool, so the
            // shadow overlaps the gap rather than widening it.
            resultPosition = new Position((int) (popupX + rightShadowPadding / 3), (int) popupY, 0);
        }
        // third, try show at right
        popupX = viewBaseX + viewWidth / 2f;
        popupY = viewBaseY - windowHeight / 2f;
        if (resultPosition == null
                && popupX > 0
                && popupY - topShadowPadding > 0
                && popupX + windowWidth + leftShadowPadding + rightShadowPadding < decorWidth
                && viewBaseY + windowHeight + bottomShadowPadding < decorHeight) {
            // Shifted left by a third of the right shadow padding, again toward the tool.
            resultPosition = new Position((int) (popupX - rightShadowPadding / 3), (int) popupY, 2);
        }
        // finally show at bottom
        if (resultPosition == null) {
            popupX = viewBaseX - windowWidth / 2f;
            popupY = viewBaseY;
            // The fallback goes below the base point, lowered by a third of the top shadow
            // padding, with no bounds check, so the window may extend past the area.
            resultPosition = new Position((int) popupX, (int) (popupY + topShadowPadding / 3), 3);
        }

        return resultPosition;
    }

    /**
     * Same top, left, right, bottom order as the simple case, but each side measures from a
     * different point of the rotated rectangle. Top uses the centre of the two highest corners,
     * left uses the leftmost point, and right and bottom use the centre point. It returns null
     * when the list is empty or any point helper returns null.
     */
    private Position getShadowToolViewPopupWindowPosition(List<PointF> rectPointList, int popupWidth, int popupHeight,
            float leftShadowPadding, float rightShadowPadding, float topShadowPadding, float bottomShadowPadding,
            int decorWidth, int decorHeight) {
        if (rectPointList == null || rectPointList.isEmpty()) {
            return null;
        }
        PointF pointF = PointUtil.INSTANCE.getCenterOfTwoHighestPoints(rectPointList);
        if (pointF == null) {
            return null;
        }
        // first, try show at top
        float popupX = pointF.x - popupWidth / 2f;
        float popupY = pointF.y - popupHeight;
        if (popupX - leftShadowPadding > 0
                && popupY - topShadowPadding - bottomShadowPadding > 0
                && popupX + popupWidth + rightShadowPadding < decorWidth
                && pointF.y < decorHeight) {
            // Unlike the simple top case, which moves the window up by a third of the bottom
            // shadow padding, this one moves it down by that amount.
            return new Position((int) popupX, (int) (popupY + bottomShadowPadding / 3), 1);
        }
        // second, try show at left
        pointF = PointUtil.INSTANCE.getLeftPoint(rectPointList);
        if (pointF == null) {
            return null;
        }
        popupX = pointF.x - popupWidth - leftShadowPadding - rightShadowPadding;
        popupY = pointF.y - popupHeight / 2f;
        if (popupX > 0
                && popupY - topShadowPadding > 0
                && pointF.x < decorWidth
                && pointF.y + popupHeight / 2f + bottomShadowPadding < decorHeight) {
            // The returned x is built from the left point minus the popup width plus half the
            // right padding. It is not the popupX tested above, which also subtracted both shadow
            // paddings.
            return new Position((int) (pointF.x - popupWidth + rightShadowPadding / 2), (int) popupY, 0);
        }

        // third, try show at right
        pointF = PointUtil.INSTANCE.getCenterPoint(rectPointList);
        if (pointF == null) {
            return null;
        }
        popupX = pointF.x;
        popupY = pointF.y - popupHeight / 2f;
        if (pointF.x > 0
                && popupY - topShadowPadding > 0
                && popupX + popupWidth + leftShadowPadding + rightShadowPadding < decorWidth
                && pointF.y + popupHeight + bottomShadowPadding < decorHeight) {
            return new Position((int) popupX, (int) popupY, 2);
        }
        // finally show at bottom
        pointF = PointUtil.INSTANCE.getCenterPoint(rectPointList);
        if (pointF == null) {
            return null;
        }
        popupX = pointF.x - popupWidth / 2f;
        popupY = pointF.y;
        // Bottom is the last resort and has no bounds check; the window's top edge is set at the
        // centre point's y.
        return new Position((int) popupX, (int) popupY, 3);
    }

    /**
     * Closes whichever windows are showing. Each dismissal runs that window's dismiss listener,
     * which updates mDismissTime and mDismissPopupWindowType.
     */
    public void dismissPopupWindow() {
        if (mSettingPopupWindow != null && mSettingPopupWindow.isShowing()) {
            mSettingPopupWindow.dismiss();
        }
        if (mBrushPopupWindow != null && mBrushPopupWindow.isShowing()) {
            mBrushPopupWindow.dismiss();
        }
        if (mColorPopupWindow != null && mColorPopupWindow.isShowing()) {
            mColorPopupWindow.dismiss();
        }
        if (mEraserPopupWindow != null && mEraserPopupWindow.isShowing()) {
            mEraserPopupWindow.dismiss();
        }
        if (mLassoPopupWindow != null && mLassoPopupWindow.isShowing()) {
            mLassoPopupWindow.dismiss();
        }
    }

    private void updateColorPopupWindow(Context context) {
        // The mode chooses the view: the spectra view only for "spectra", and the grid view for
        // every other mode, including "common", "recent" and "pickcolor".
        final String pickColorMode = BrushManager.getCurrentPen().getColorMode(); // grid spectra common pickcolor recent
        if ("spectra".equals(pickColorMode)) {
            mColorPopupWindow.showSpectraView();
        } else {
            mColorPopupWindow.showGridView();
        }
        // The selection is reset before the saved one is applied. With mode "pickcolor", or a
        // location that does not parse, nothing is selected after the reset.
        mColorPopupWindow.reset();
        final String pickColorPosition = BrushManager.getCurrentPen().getColorLocation();
        if ("common".equals(pickColorMode)) {
            mColorPopupWindow.chooseCommonColor(BrushManager.getCurrentPen().getPenColor());
        } else if ("grid".equals(pickColorMode)) {
            if (pickColorPosition != null) {
                try {
                    // The grid location is the cell index saved as text by onGridColorSelect. A
                    // value that is not a number is logged and leaves no cell selected.
                    int colorPosition = Integer.parseInt(pickColorPosition);
                    mColorPopupWindow.chooseGridColor(colorPosition);
                } catch (Exception exception) {
                    LogUtil.d(TAG, "failed to choose grid color : " + exception.getMessage());
                }
            }
        } else if ("spectra".equals(pickColorMode)) {
            if (pickColorPosition != null) {
                try {
                    // Expects exactly two parts, as written by onSpectraForUpColorSelect. If the
                    // text splits into any other number of parts, no spectra point is chosen.
                    String[] xy = pickColorPosition.split("-");
                    if (xy.length == 2) {
                        float x = Float.parseFloat(xy[0]);
                        float y = Float.parseFloat(xy[1]);
                        mColorPopupWindow.chooseSpectraColor(x, y);
                    }
                } catch (Exception exception) {
                    LogUtil.d(TAG, "failed to choose spectra color : " + exception.getMessage());
                }
            }
        } else if ("recent".equals(pickColorMode)) {
            final int color = BrushManager.getCurrentPen().getPenColor();
            // The recent colour is highlighted only if the pen's colour is still in the saved
            // recent list. The first match wins.
            for (int recentColor : PenDataManager.getRecentColor(context).getColorList()) {
                if (color == recentColor) {
                    mColorPopupWindow.chooseRecentColor(recentColor);
                    break;
                }
            }
        }
        mColorPopupWindow.updateTextColor();
    }

    /**
     * Has no effect until the lasso window exists. A window created later gets its value from
     * stored data in initLassoPopupWindow.
     */
    public void setLassoSelectPictureEnable(boolean lassoSelectPictureEnable) {
        if (mLassoPopupWindow != null) {
            mLassoPopupWindow.setLassoSelectPictureEnable(lassoSelectPictureEnable);
        }
    }

    public void setLassoSelectTextBoxEnable(boolean lassoSelectTextBoxEnable) {
        if (mLassoPopupWindow != null) {
            mLassoPopupWindow.setLassoSelectTextBoxEnable(lassoSelectTextBoxEnable);
        }
    }
}
