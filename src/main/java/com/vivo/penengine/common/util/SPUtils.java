/*
 * Persists pen engine settings in one private SharedPreferences file under fixed string keys.
 * Every typed get and save method first opens that file from the given Context if the shared
 * static handle is still unset, then reads or writes it. Writes use apply(), which updates the
 * in-memory copy at once and writes to disk in the background. Recent colors round-trip as text:
 * they are saved through RecentColors.toString() and parsed back with a regex. The getPen*Key
 * methods map an integer tool type to the per-tool key for one setting, and return null for types
 * they do not cover.
 */
package com.vivo.penengine.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.penengine.common.entity.RecentColors;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SPUtils {

    private static final String TAG = "SPUtils";

    private static final String SP_NAME = "penengine_config";
    /**
     * Shared by all methods and assigned from whichever Context first reaches one of them. Once it
     * is set, the Context arguments of every later call are ignored.
     */
    private static SharedPreferences sp = null;


    /**
     * Keys for tool type 1, which the getPen*Key lookups return for that type. A new per-tool
     * setting needs a key in each group and a branch in the matching lookup.
     */
    public static final String BALL_POINT_PEN_COLOR = "ball_point_pen_color";
    public static final String BALL_POINT_PEN_COLOR_LOCATION = "ball_point_pen_color_location";
    public static final String BALL_POINT_PEN_COLOR_MODE = "ball_point_pen_color_mode";
    public static final String BALL_POINT_PEN_SIZE = "ball_point_pen_size";
    public static final String BALL_POINT_PEN_SIZE_PX = "ball_point_pen_size_px";
    public static final String BALL_POINT_PEN_ALPHA = "ball_point_pen_alpha";


    /**
     * Keys for tool type 2. The pressure sensitivity key below is not returned by any lookup in
     * this class.
     */
    public static final String FOUNTAIN_PEN_COLOR = "fountain_pen_color";
    public static final String FOUNTAIN_PEN_COLOR_LOCATION = "fountain_pen_color_location";
    public static final String FOUNTAIN_PEN_COLOR_MODE = "fountain_pen_color_mode";
    public static final String FOUNTAIN_PEN_SIZE = "fountain_pen_size";
    public static final String FOUNTAIN_PEN_SIZE_PX = "fountain_pen_size_px";
    public static final String FOUNTAIN_PEN_ALPHA = "fountain_pen_alpha";
    public static final String FOUNTAIN_PEN_PRESSURE_SENSITIVITY = "fountain_pen_pressure_sensitivity";


    /**
     * Keys for tool type 4.
     */
    public static final String PENCIL_COLOR = "pencil_color";
    public static final String PENCIL_COLOR_LOCATION = "pencil_color_location";
    public static final String PENCIL_COLOR_MODE = "pencil_color_mode";
    public static final String PENCIL_SIZE = "pencil_size";
    public static final String PENCIL_SIZE_PX = "pencil_size_px";
    public static final String PENCIL_ALPHA = "pencil_alpha";


    /**
     * Keys for tool type 5.
     */
    public static final String WATERCOLOR_PEN_COLOR = "watercolor_pen_color";
    public static final String WATERCOLOR_PEN_COLOR_LOCATION = "watercolor_pen_color_location";
    public static final String WATERCOLOR_PEN_COLOR_MODE = "watercolor_pen_color_mode";
    public static final String WATERCOLOR_PEN_SIZE = "watercolor_pen_size";
    public static final String WATERCOLOR_PEN_SIZE_PX = "watercolor_pen_size_px";
    public static final String WATERCOLOR_PEN_ALPHA = "watercolor_pen_alpha";


    /**
     * Keys for tool type 3. The draw-line switch below is not tied to any tool type lookup.
     */
    public static final String MARK_PEN_COLOR = "mark_pen_color";
    public static final String MARK_PEN_COLOR_LOCATION = "mark_pen_color_location";
    public static final String MARK_PEN_COLOR_MODE = "mark_pen_color_mode";
    public static final String MARK_PEN_SIZE = "mark_pen_size";
    public static final String MARK_PEN_SIZE_PX = "mark_pen_size_px";
    public static final String MARK_PEN_ALPHA = "mark_pen_alpha";

    // 马克笔画直线开关
    public static final String MARK_PEN_DRAW_LINE_SWITCH = "mark_pen_draw_line_switch";


    public static final String IS_POINT_ERASE = "is_point_erase";

    public static final String SMART_FIRST_CLOSE_LOOP_SPELL_CHECK_RESULT = "smart_first_close_loop_spell_check_result";
    public static final String SMART_SPELL_WORD_CORRECT = "smart_spell_word_correct";
    public static final String SMART_SPELL_CHINESE_SUGGEST = "smart_spell_chinese_suggest";
    public static final String SMART_SPELL_CHINESE_TO_ENGLISH = "smart_spell_chinese_to_english";

    // 橡皮大小
    public static final String ERASER_SIZE = "eraser_size";
    // 橡皮大小px
    public static final String ERASER_SIZE_PX = "eraser_size_px";
    // 压感
    public static final String ERASER_PRESSURE_SENSITIVITY = "eraser_pressure_sensitivity";

    // 套索选择，是否可选取手写
    public static final String LASSO_SELECT_TEXT_BOX_ENABLE = "lasso_select_text_box_enable";
    // 套索选择，是否可选取图片
    public static final String LASSO_SELECT_PICTURE_ENABLE = "lasso_select_picture_enable";
    // 是否开启压感擦
    public static final String IS_PRESSURE_SENSITIVE_ERASER_ENABLED = "pressure_sensitive_eraser_enabled";
    // 是否开启自动小精灵
    public static final String PICKER_AUTO_MINI_ENABLE = "picker_auto_mini_enable";
    // 最近应用于小精灵预览显示的工具类型
    public static final String RECENT_TOOL_TYPE_FOR_EASY_PICKER = "recent_tool_type_for_easy_picker";
    // 美化字体类型
    public static final String BEAUTIFY_FONT_TYPE = "beautify_font_type";
    // 上次使用的工具类型
    public static final String TARGET_SWITCH_TOOL_TYPE = "last_tool_type";
    // 简算初始对错引导
    public static final String FORMULA_CALCULATE_CONFIRM_GUIDE = "formula_calculate_confirm_guide";
    // 简算低置信度引导
    public static final String FORMULA_CALCULATE_LOW_CONFIDENCE_GUIDE = "formula_calculate_low_confidence_guide";

    /**
     * Stored values are found by exact key text, so these strings, including the capital L here,
     * must stay as they are or values saved earlier stop being read.
     */
    public static final String MINI_PICKER_LOCATION = "mini_picker_Location";
    public static final String PICKER_LOCATION = "picker_location";
    public static final String PICKER_STATUS = "picker_status";

    public static final String TOOL_PICKER_DRAGGABLE = "tool_picker_draggable";

    public static final String CURRENT_PEN_TYPE = "current_pen_type";

    /**
     * Holds the text written by saveRecentColorToConfig and parsed by loadRecentColorFromConfig,
     * so the RecentColors string form and the parsing regex must agree.
     */
    public final static String RECENT_COLORS = "recent_colors";

    /**
     * True if the key has any stored value, whatever its type.
     */
    public static boolean contains(Context context,String key) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.contains(key);
    }

    /**
     * Per the SharedPreferences contract, a null value removes the key instead of storing null.
     */
    public static void saveString(Context context,String key, String value) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).apply();
    }

    public static void saveInt(Context context,String key, int value) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, value).apply();
    }

    public static void saveFloat(Context context,String key, float value) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putFloat(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defValue);
    }

    /**
     * Returns defValue only when the key is absent. A value stored under this key with another
     * type makes SharedPreferences throw ClassCastException, so each key must be read with the
     * type it was saved with.
     */
    public static int getInt(Context context, String key, int defValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }

    /**
     * Follows the same type rule as getInt, so the key must have been written with saveFloat.
     */
    public static float getFloat(Context context,String key, float defValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getFloat(key, defValue);
    }

    /**
     * Any exception, including one from a null recentColors, is caught and only logged, so callers
     * get no signal that nothing was saved. In that case the log shows null because colorStr was
     * never assigned.
     */
    public static void saveRecentColorToConfig(Context context, RecentColors recentColors) {
        String colorStr = null;
        try {
            colorStr = recentColors.toString();
            SPUtils.saveString(context, SPUtils.RECENT_COLORS, colorStr);
            LogUtil.d(TAG, "saved RecentColor: " + colorStr);
        } catch (Exception e) {
            LogUtil.w(TAG, "failed to save recent color: " + colorStr);
        }
    }

    /**
     * Returns null only when nothing, or an empty string, is stored. In every other case it
     * returns a RecentColors whose colors are set only if the stored text parsed; on a parse
     * failure the object is returned as constructed.
     */
    public static RecentColors loadRecentColorFromConfig(Context context) {
        RecentColors recentColors = new RecentColors();
        String colorStr = "";
        try {
            colorStr = SPUtils.getString(context, SPUtils.RECENT_COLORS, "");
            if (colorStr.isEmpty()) {
                return null;
            }
            // Matches an optional comma-separated list of signed integers in square brackets,
            // followed by one signed integer. For "[-1,255]2", group 1 is "-1,255" and group 2 is
            // "2". Because find() accepts a match anywhere in the text, extra leading or trailing
            // characters do not make it fail.
            String regex = "\\[(-?\\d+(?:,-?\\d+)*)?\\](-?\\d+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(colorStr);
            boolean isMatch = matcher.find();
            // groupCount() is fixed at 2 by the pattern, so whether a match was found decides the
            // branch.
            if (isMatch && matcher.groupCount() == 2) {
                if (!matcher.group(1).isEmpty()) {
                    String[] colorElms = matcher.group(1).split(",");
                    int[] colors = new int[colorElms.length];
                    for (int i = 0; i < colorElms.length; i++) {
                        // A number outside the int range throws NumberFormatException, which is
                        // caught below. The colors then stay unset, since setColors runs only
                        // after every element has parsed.
                        colors[i] = Integer.parseInt(colorElms[i]);
                    }
                    recentColors.setColors(colors);
                    LogUtil.d(TAG, "loaded RecentColor: " + Arrays.toString(colors));
                }
            } else {
                // Thrown only to reach the shared catch, which logs the text and falls through to
                // returning the default object.
                throw new Exception("matcher find:" + matcher.find() + " group count:" + matcher.groupCount());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "failed to parse " + colorStr + " to recent color: " + e.getMessage());
        }
        return recentColors;
    }

    /**
     * Type 1 maps to the BALL_POINT_PEN keys, 2 to FOUNTAIN_PEN, 3 to MARK_PEN, 4 to PENCIL and 5
     * to WATERCOLOR_PEN. Any other value, including 6 and 7, yields null, which callers must check
     * before using the key.
     */
    public static String getPenColorKey(int toolType) {
        if (toolType == 1) {
            return BALL_POINT_PEN_COLOR;
        } else if (toolType == 2) {
            return FOUNTAIN_PEN_COLOR;
        } else if (toolType == 4) {
            return PENCIL_COLOR;
        } else if (toolType == 5) {
            return WATERCOLOR_PEN_COLOR;
        } else if (toolType == 3) {
            return MARK_PEN_COLOR;
        }
        return null;
    }

    /**
     * Uses the same type mapping as getPenColorKey, returning the color location keys.
     */
    public static String getPenColorLocationKey(int toolType) {

        if (toolType == 1) {
            return BALL_POINT_PEN_COLOR_LOCATION;
        } else if (toolType == 2) {
            return FOUNTAIN_PEN_COLOR_LOCATION;
        } else if (toolType == 4) {
            return PENCIL_COLOR_LOCATION;
        } else if (toolType == 5) {
            return WATERCOLOR_PEN_COLOR_LOCATION;
        } else if (toolType == 3) {
            return MARK_PEN_COLOR_LOCATION;
        }
        return null;
    }

    public static String getPenColorModeKey(int toolType) {
        if (toolType == 1) {
            return BALL_POINT_PEN_COLOR_MODE;
        } else if (toolType == 2) {
            return FOUNTAIN_PEN_COLOR_MODE;
        } else if (toolType == 4) {
            return PENCIL_COLOR_MODE;
        } else if (toolType == 5) {
            return WATERCOLOR_PEN_COLOR_MODE;
        } else if (toolType == 3) {
            return MARK_PEN_COLOR_MODE;
        }
        return null;
    }

    /**
     * Also maps tool types 6 and 7, which both return ERASER_SIZE_PX, so a size saved for one is
     * read back for the other.
     */
    public static String getPenSizePxKey(int toolType) {
        if (toolType == 1) {
            return BALL_POINT_PEN_SIZE_PX;
        } else if (toolType == 2) {
            return FOUNTAIN_PEN_SIZE_PX;
        } else if (toolType == 4) {
            return PENCIL_SIZE_PX;
        } else if (toolType == 5) {
            return WATERCOLOR_PEN_SIZE_PX;
        } else if (toolType == 3) {
            return MARK_PEN_SIZE_PX;
        } else if (toolType == 6 || toolType == 7) {
            // 两种橡皮共用同一个大小
            return ERASER_SIZE_PX;
        }
        return null;
    }

    /**
     * Uses the same mapping as getPenSizePxKey, with types 6 and 7 again sharing ERASER_SIZE.
     */
    public static String getPenSizeKey(int toolType) {
        if (toolType == 1) {
            return BALL_POINT_PEN_SIZE;
        } else if (toolType == 2) {
            return FOUNTAIN_PEN_SIZE;
        } else if (toolType == 4) {
            return PENCIL_SIZE;
        } else if (toolType == 5) {
            return WATERCOLOR_PEN_SIZE;
        } else if (toolType == 3) {
            return MARK_PEN_SIZE;
        } else if (toolType == 6 || toolType == 7) {
            // 两种橡皮共用同一个大小
            return ERASER_SIZE;
        }
        return null;
    }

    /**
     * Covers only types 1 to 5; the eraser types 6 and 7 yield null here.
     */
    public static String getPenAlphaKey(int toolType) {
        if (toolType == 1) {
            return BALL_POINT_PEN_ALPHA;
        } else if (toolType == 2) {
            return FOUNTAIN_PEN_ALPHA;
        } else if (toolType == 4) {
            return PENCIL_ALPHA;
        } else if (toolType == 5) {
            return WATERCOLOR_PEN_ALPHA;
        } else if (toolType == 3) {
            return MARK_PEN_ALPHA;
        }
        return null;
    }
}
