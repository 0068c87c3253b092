/*
 * Holds string constants: window titles of system and screenshot-related overlays, a few lowercase
 * exclusion tags, and two bundle keys. They live in a final class with a private constructor and
 * one static INSTANCE. Every value is a compile-time constant except the navigation bar title.
 * That title is picked once when the class initializes and is read through the instance getter
 * getTITLE_NAVIGATION_BAR().
 */
package com.vivo.penengine.common.util;

import android.os.Build;

import org.jetbrains.annotations.NotNull;

public final class ScreenshotConstants {

    /**
     * The only instance, since the constructor is private. It is needed to reach the navigation
     * bar getter, which is not static.
     */
    @NotNull
    public static final ScreenshotConstants INSTANCE = new ScreenshotConstants();

    @NotNull
    public static final String TITLE_PREVIEW_THUMBNAIL = "ThumbnailFloatingWindow";

    @NotNull
    public static final String TITLE_PREVIEW_FAST_SHOT = "ScreenshotAnimation";

    /**
     * Has the same value as TITLE_PREVIEW_FAST_SHOT, so comparing a title against either constant
     * gives the same result and cannot tell the two apart.
     */
    @NotNull
    public static final String TITLE_FINGER_THUMBNAIL = "ScreenshotAnimation";

    @NotNull
    public static final String TITLE_STATUS_BAR = "StatusBar";

    @NotNull
    public static final String TITLE_STATUS_BAR_LEFT = "NotificationShade";

    @NotNull
    public static final String TITLE_STATUS_BAR_RIGHT = "QSCenter";

    // 悬浮球
    @NotNull
    public static final String TITLE_FLOATING_BALL_CONTENT = "FloatingBallContent";
    @NotNull
    public static final String TITLE_FLOATING_BALL_DRAG = "FloatingBallDragView";
    @NotNull
    public static final String TITLE_FLOATING_BALL_IDLE = "FloatingBallIdleView";
    @NotNull
    public static final String TITLE_FLOATING_BALL_EDGE = "FloatingBallEdgeView";
    @NotNull
    public static final String TITLE_FLOATING_BALL_EXPAND = "FloatingBallExpandedView";

    // Jovi 悬浮窗
    @NotNull
    public static final String TITLE_JOVI_AGENT_MAIN = "Jovi_FloatWindow";
    @NotNull
    public static final String TITLE_JOVI_AGENT_BG = "Jovi_FloatWindow_bg";
    @NotNull
    public static final String TITLE_JOVI_AGENT_LGB = "Jovi_FloatWindow_lgb";
    @NotNull
    public static final String TITLE_JOVI_AGENT_ICO = "Jovi_FloatWindow_ico";

    /**
     * Evaluated once during class initialization. On API level 31 (Android 12) and later the value
     * is "NavigationBar0"; on earlier levels it is "NavigationBar".
     */
    @NotNull
    private static final String TITLE_NAVIGATION_BAR =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "NavigationBar0" : "NavigationBar";

    /**
     * Private, so INSTANCE stays the single instance.
     */
    private ScreenshotConstants() {
    }

    /**
     * An instance method, so callers go through INSTANCE. It returns the value chosen at class
     * load and never checks the SDK level again.
     */
    public final @NotNull String getTITLE_NAVIGATION_BAR() {
        return TITLE_NAVIGATION_BAR;
    }

    // 侧滑手势条
    @NotNull
    public static final String TITLE_SIDE_GESTURE_BAR = "side_dock_gesture_bar";

    // 虚拟键
    @NotNull
    public static final String TITLE_VIRTUAL_BUTTON = "VirtualButtonPress";

    // 长截屏
    @NotNull
    public static final String GLOBAL_EXCEPT_ROOT_WINDOW = "global_except_root_window";
    @NotNull
    public static final String TITLE_WINDOW_SHOT_MENU = "WINDOW_SHOT_MENU";
    @NotNull
    public static final String TITLE_LIGHT_EFFECT = "LightEffectView";
    @NotNull
    public static final String TITLE_SCROLL_SHOT_DISLPAY = "ScrollshotDisplay";
    @NotNull
    public static final String TITLE_SCROLL_SHOT_ADJUST_EXIT_DIALOG = "ScrollshotDisplay-AdjustExitDialog";
    @NotNull
    public static final String TITLE_AON_GESTURE_WINDOW = "AONGestureGuide";
    @NotNull
    public static final String TITLE_SCROLL_SHOT_ADJUST_TIP_POPUP_WINDOW = "AdjustTipPopupWindow";

    // 录屏
    @NotNull
    public static final String TITLE_RECORD_TRACK_BALL = "ScreenRecordTrackBall";
    @NotNull
    public static final String TITLE_RECORD_MENU_WINDOW = "screen_record_menu";

    // 超级截屏
    @NotNull
    public static final String SUPER_SHOT_WINDOW_SHOT_VIEW = "SuperShotWindowShotView";


    /**
     * Like the other values starting with global_except_, this is a lowercase tag rather than a
     * window title in the style of the TITLE_ constants.
     */
    @NotNull
    public static final String GLOBAL_EXCEPT_TOOL_PIKER = "global_except_tool_piker";

    // 截屏选择toolpikcer弹窗
    @NotNull
    public static final String AREA_SCREENSHOT_TOOLBAR = "area_screenshot_toolbar";

    // ToolPikcer框选截屏
    @NotNull
    public static final String TITLE_AREA_RECORD_TOP_WINDOW = "VivoSmartShotAreaRecordTopFrame";
    /**
     * Its value is the same text as its own name, unlike the other TITLE_ constants.
     */
    @NotNull
    public static final String TITLE_AREA_RECT_TIP_VIEW = "TITLE_AREA_RECT_TIP_VIEW";

    // ToolPikcer贴边录屏
    @NotNull
    public static final String TITLE_PARTIAL_RECORD_MENU_WINDOW = "VivoSmartShotRectRecordMenu";
    @NotNull
    public static final String TITLE_PARTIAL_RECORD_RECT_FRAME = "VivoSmartShotRectRecordFrame";

    // 截屏选择弹窗条
    @NotNull
    public static final String SHOT_SELECTOR_TIP_POPUP_WINDOW = "ShotSelectorTipPopupWindow";

    @NotNull
    public static final String SCREEN_SHOTS_GROUP_WINDOW = "global_except_screenshotsgroup";

    @NotNull
    public static final String TITLE_MAIN_FLOATING_WINDOW = "SmartShotMainFloatView";

    /**
     * These are bundle keys, not window titles, so a value put under one must be read back under
     * exactly the same string.
     */
    @NotNull
    public static final String BUNDLE_KEY_PACKAGE_LIST = "packageList";
    @NotNull
    public static final String BUNDLE_KEY_SCREENSHOT_BITMAP = "screenshotBitmap";

    @NotNull
    public static final String TITLE_BBK_LOG_FLOATING_WINDOW = "BbkLogFloatingWindow";

    // 滑滑助手
    @NotNull
    public static final String TITLE_UPSLIDE_PANEL = "UpSlideTransparentView";

    // 多任务视窗
    @NotNull
    public static final String TITLE_VIVO_MULTIWINDOW = "FreeformMini";

    // Vivo音量面板
    @NotNull
    public static final String TITLE_VIVO_VOLUME_DIALOG = "VivoVolumeDialogImpl";

    @NotNull
    public static final String TITLE_VIVO_ACTIONS_DIALOG = "VivoActionsDialog";

    @NotNull
    public static final String TITLE_SCREEN_SHOT_DETECTION_HINT = "VivoScreenshotDetectionHint";

    // 软键盘
    @NotNull
    public static final String TITLE_SOFT_KEYBOARD = "InputMethod";

    // 隐藏压感键盘显示图层
    @NotNull
    public static final String TITLE_HIDDEN_PRESSURE_KEY = "CapacityKey";

    @NotNull
    public static final String TITLE_SECURE_INPUT = "SecureInputMethod";
}
