/*
 * Defines the preference keys for the pen tool picker, along with static getters and setters over
 * one SharedPreferences file named penengine_config. Each accessor lazily opens that file from the
 * Context it is given and keeps the handle in a static field shared by all later calls. Because of
 * this, only the Context passed before the file is first opened is used. Writes go through apply,
 * which updates the in-memory values at once and persists them to disk asynchronously.
 */
package com.vivo.penengine.toolpicker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    /**
     * Each key's value type is chosen by the caller's saveX/getX pair. Reading a key as a
     * different type than it was saved with makes SharedPreferences throw ClassCastException.
     */
    public final static String CURRENT_PEN_TYPE = "current_pen_type";
    public final static String LAST_TOOL_TYPE = "last_tool_type";

    //尺寸存储
    public final static String FOUNTAIN_PEN_SIZE = "fountain_pen_size";
    public final static String MARK_PEN_SIZE = "mark_pen_size";
    public final static String WATERCOLOR_PEN_SIZE = "watercolor_pen_size";
    public final static String PENCIL_SIZE = "pencil_size";
    public final static String ERASER_SIZE = "eraser_size";

    //颜色存储
    public final static String FOUNTAIN_PEN_COLOR = "fountain_pen_color";
    public final static String MARK_PEN_COLOR = "mark_pen_color";
    public final static String WATERCOLOR_PEN_COLOR = "watercolor_pen_color";
    public final static String PENCIL_COLOR = "pencil_color";

    //透明度存储
    public final static String FOUNTAIN_PEN_ALPHA = "fountain_pen_alpha";
    public final static String MARK_PEN_ALPHA = "mark_pen_alpha";
    public final static String WATERCOLOR_PEN_ALPHA = "watercolor_pen_alpha";
    public final static String PENCIL_ALPHA = "pencil_alpha";

    public final static String PICKER_LOCATION = "picker_location";  //选色区域展开时位置
    public final static String PICKER_STATUS = "picker_status";  //选色区域展开时状态
    public final static String MINI_PICKER_LOCATION = "mini_picker_Location";  //选色区域收缩时位置
    public final static String FOUNTAIN_PEN_COLOR_LOCATION = "fountain_pen_color_location";//笔颜色所在位置
    public final static String MARK_PEN_COLOR_LOCATION = "mark_pen_color_location";
    public final static String WATERCOLOR_PEN_COLOR_LOCATION = "watercolor_pen_color_location";//笔颜色所在位置
    public final static String PENCIL_COLOR_LOCATION = "pencil_color_location";

    //颜色模式存储
    public final static String FOUNTAIN_PEN_COLOR_MODE = "fountain_pen_color_mode";//选择颜色模式？？？
    public final static String MARK_PEN_COLOR_MODE = "mark_pen_color_mode";
    public final static String WATERCOLOR_PEN_COLOR_MODE = "watercolor_pen_color_mode";//选择颜色模式？？？
    public final static String PENCIL_COLOR_MODE = "pencil_color_mode";

    public final static String IS_POINT_ERASE = "is_point_erase"; // 是否切换为点状擦除器

    /**
     * Cached preferences handle, null until the first accessor runs. Every accessor repeats the
     * same null check, so any of them may be called first.
     */
    private static SharedPreferences sp;
    /**
     * Name of the file in the app's private preferences storage. MODE_PRIVATE limits access to the
     * calling app.
     */
    private static final String SP_NAME = "penengine_config";

    /**
     * Like every save method here, this uses apply, so a read right afterwards already sees the
     * new value even before the disk write finishes.
     */
    public static void saveString(Context context, String key, String value){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Returns defaultValue when the key is absent. The other getters behave the same way.
        return sp.getString(key, defaultValue);
    }
    public static void saveInt(Context context, String key, int value){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defaultValue);
    }
    public static void saveFloat(Context context, String key, float value){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getFloat(key, defaultValue);
    }
    public static void saveBoolean(Context context, String key, boolean value){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * True when a value of any type exists under key. This tells a saved value that happens to
     * equal the default apart from no saved value at all.
     */
    public static boolean contains(Context context, String key){
        if(sp == null){
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.contains(key);
    }
}
