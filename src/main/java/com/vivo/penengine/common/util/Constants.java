/*
 * Shared constant values for the pen engine: lasso color states, stylus prediction rates,
 * day/night mode values, package and component names, string keys with their on/off or selection
 * values, custom tool indices, a vibration type enum and eraser defaults. Because they are
 * declared in an interface, every field is implicitly public, static and final, and the nested
 * interface and enum are implicitly static.
 */
package com.vivo.penengine.common.util;

import java.util.Collections;
import java.util.List;

/**
 * constants
 */
public interface Constants {

    /**
     * The three lasso color states are 0, 1 and 2, with 0 meaning disabled.
     */
    interface LASSO_COLOR_STATE {
        int DISABLE = 0;
        int SINGLE_COLOR = 1;
        int MULTI_COLOR = 2;
    }

    String STYLUS_PREDICT_ENABLE = "stylus_predict_enable";

    /**
     * These are plain multipliers. The default of 1.15 sits between the front-buffer value of 0.85
     * and the finger value of 1.8.
     */
    float TRACK_PREDICT_RATE_DEFAULT = 1.15f;
    float TRACK_PREDICT_RATE_FOR_FRONT_BUFFER = 0.85f;
    float TRACK_PREDICT_RATE_FOR_FINGER = 1.8f;

    /**
     * 日夜间模式
     */
    int MODE_NORMAL = -2;
    /**
     * The two mode values are -2 and 1, not 0 and 1, so a stored mode must be compared with these
     * constants rather than tested against zero.
     */
    int MODE_NIGHT = 1;

    int NOTIFY_NO_DELAY = 32768;

    String STYLUS_ALGO_PKG_NAME = "com.vivo.penalgoengine";
    String GLOBAL_WRITING_PKG_NAME = "com.vivo.penwrite";
    String NOTE_PKG_NAME = "com.android.notes";
    String VIVO_NOTE_PKG_NAME = "com.vivo.notes";
    String PENKIT_PKG_NAME = "com.vivo.penkit";
    String GLOBAL_EXCERPT_PKG_NAME = "com.vivo.extractannotate";
    String HAPTIC_FEEDBACK_ACTIVITY_NAME = "com.vivo.penwrite.ui.HapticFeedbackActivity";
    String GLOBAL_WRITING_SETTING_COMPONENT_NAME = "com.vivo.penwrite.ui.PenSettingActivity";

    /**
     * This key is paired with the value 1 for inside a multi-window and 0 for outside it.
     */
    String IN_MULTI_WINDOW = "in_multi_window";
    int VALUE_IN_MULTI_WINDOW = 1;
    int VALUE_NOT_IN_MULTI_WINDOW = 0;

    int STYLUS_MAX_TILT = 60;

    /**
     * This is a compile-time constant, so it cannot be switched at runtime. Turning debug mode on
     * means changing this value and rebuilding.
     */
    boolean isDebugMode = false; //开关调试模式

    int VALUE_GESTURE_OFF = 0;
    int VALUE_GESTURE_ON = 1;
    String NAVIGATION_GESTURE_ON = "navigation_gesture_on";
    String PEN_GRAFFITI_SWITCH = "vivo_pen_graffiti_switch";
    String STYLUS_AUTO_MINI_SWITCH = "vivo_pen_auto_mini_switch";
    String KEY_GRAFFITI_ENABLE = "graffiti_enable";
    /**
     * 是否允许自动缩小
     */
    String KEY_AUTO_MINI_ENABLE = "auto_mini_enable";

    /**
     * The graffiti and auto-mini switches both use 1 for on and 0 for off, matching
     * VALUE_GESTURE_ON and VALUE_GESTURE_OFF.
     */
    int PEN_GRAFFITI_SWITCH_ON = 1;
    int PEN_GRAFFITI_SWITCH_OFF = 0;


    int STYLUS_AUTO_MINI_SWITCH_OFF = 0;
    int STYLUS_AUTO_MINI_SWITCH_ON = 1;

    String GRAFFITI_PERMISSION = "com.vivo.penwrite.permission.CHANGE_GRAFFITI";

    String ACTION_CHANGE_GRAFFITI = "com.vivo.penengine.ACTION_CHANGE_GRAFFITI";
    String ACTION_CHANGE_AUTO_MINI = "com.vivo.penengine.ACTION_CHANGE_AUTO_MINI";

    /**
     * Collections.singletonList returns an immutable list, so calling add on it throws
     * UnsupportedOperationException. More activities must be listed here in the initializer.
     */
    List<String> DISALLOW_SHAPE_RECOGNIZE_ACTIVITY = Collections.singletonList(HAPTIC_FEEDBACK_ACTIVITY_NAME);

    String STYLUS_DOUBLE_CLICK_SELF_SELECT = "vivo_stylus_double_click_self_select";
    String STYLUS_DOUBLE_CLICK_SELF_SELECT_CUSTOM_TOOL = "vivo_stylus_double_click_self_select_custom_tool";
    String STYLUS_LIGHT_PINCH_SELF_SELECT = "vivo_stylus_light_pinch_self_select";
    String STYLUS_LIGHT_PINCH_SELF_SELECT_CUSTOM_TOOL = "vivo_stylus_light_pinch_self_select_custom_tool";

    /**
     * The custom tool indices run without gaps from 0 to 8, and each tool has a distinct value.
     */
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_FOUNTAIN_PEN = 0;
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_PENCIL = 1;
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_WATERCOLOR_PEN = 2;
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_MARK_PEN = 3;
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_LASSO = 4;
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_ERASER = 5;
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_PROP = 6;
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_PALETTE = 7;
    int STYLUS_CUSTOM_TOOL_SELF_SELECT_BALL_POINT_PEN = 8;

    /**
     * 书写振动类型
     */
    enum STYLUS_WRITING_VIBRATE_TYPE {
        /**
         * 关闭
         */
        OFF,
        /**
         * The ordinals are OFF = 0, TYPE_1 = 1 and TYPE_2 = 2. Inserting or reordering constants
         * changes any ordinal-based value.
         */
        TYPE_1,
        TYPE_2
    }

    String KEY_WRITING_VIBRATE_PEN_TYPE = "writing_vibrate_pen_type";

    String BRUSH_FOUNTAIN_PRESSURE_SENSITIVE_FACTOR = "brush_fountain_pressure_sensitive_factor";

    /**
     * The gesture selection values run from 0 to 3, with 0 meaning closed.
     */
    int STYLUS_GESTURE_SELECT_CLOSE = 0;
    int STYLUS_GESTURE_SELECT_LAST = 1;
    int STYLUS_GESTURE_SELECT_CUSTOM = 2;
    int STYLUS_GESTURE_SELECT_TOOL_PANEL = 3;

    /**
     * The default pressure-eraser sensitivity of 2 lies within this maximum of 4.
     */
    int DEFAULT_MAX_ERASER_SENSITIVITY = 4;
    boolean DEFAULT_PRESSURE_ERASER_SWITCH_STATUS = false;
    int DEFAULT_PRESSURE_ERASER_SENSITIVITY = 2;
    boolean DEFAULT_IS_SHOW_SIDE_FAVORITE_VIEW = false;
    boolean DEFAULT_IS_POINT_ERASER = true;
}
