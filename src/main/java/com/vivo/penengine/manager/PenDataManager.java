/*
 * All state lives in preferences except the listener list and the cached recent colours, both
 * static and shared by every caller. Per-pen settings are stored under keys built from
 * keyPrefix(penType) plus a suffix such as "_color" or "_size"; a type keyPrefix does not map
 * makes every per-pen getter return null and every per-pen setter do nothing. Each setter saves
 * first and only then calls the listeners, so a listener that reads back through a getter sees the
 * new value. Favourites are one JSON array string that every method parses again, changes and
 * writes back whole.
 */
package com.vivo.penengine.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.entity.RecentColors;
import com.vivo.penengine.common.util.BrushSizeUtil;
import com.vivo.penengine.common.util.Constants;
import com.vivo.penengine.common.util.GsonTool;
import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.engine.util.DoodleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's pen settings, kept in the engine's preferences (SPUtils): colour, alpha, size level,
 * colour mode and location per pen type (1 ball point, 2 fountain, 3 marker, 4 pencil,
 * 5 watercolor, 6/7 eraser), the current and last pen type, eraser and lasso options, favourite
 * pens and recent colours. Changes are told to the registered listeners when asked to notify.
 */
public class PenDataManager {
    /**
     * Checked before adding: with 12 favourites stored, addFavoritePen returns null and saves
     * nothing.
     */
    private static final int FAVORITE_PEN_LIST_MAX_SIZE = 12;
    private static final String KEY_FAVORITE_PEN_LIST = "favorite_pen_list";
    private static final String KEY_SHOW_FAVORITE_SIDE_VIEW = "show_favorite_side_view";
    private static final float DEFAULT_FOUNTAIN_PEN_PRESSURE_SENSITIVITY = 0.5f;
    private static final int DEFAULT_PEN_TYPE = 1;
    private static final Pen.SizeLevel DEFAULT_SIZE_LEVEL = Pen.SizeLevel.LEVEL_2;

    /**
     * A copy-on-write list lets a listener unregister itself, or another listener, from inside a
     * callback without breaking the loop that is calling it.
     */
    private static final List<PenDataChangedListener> sListeners = new CopyOnWriteArrayList<>();
    /**
     * Loaded from preferences on first use and then kept; later reads come from this object, not
     * from storage.
     */
    private static RecentColors sRecentColors;

    /**
     * 画笔数据变化监听
     */
    public interface PenDataChangedListener {
        /**
         * Every callback has an empty default, so a listener overrides only the changes it cares
         * about.
         */
        default void onCurrentPenTypeChanged(int fromPenType, int toPenType) {
        }

        default void onTargetSwitchPenTypeChanged(int toPenType) {
        }

        default void onPenColorChanged(int penType, int penColor) {
        }

        default void onPenAlphaChanged(int penType, int penAlpha) {
        }

        default void onPenSizeLevelChanged(int penType, Pen.SizeLevel sizeLevel) {
        }

        default void onPenColorModeChanged(int penType, String colorMode) {
        }

        default void onPenColorLocationChanged(int penType, String colorLocation) {
        }

        default void onEraserTypeChanged(boolean isPointEraser) {
        }

        default void onDrawLineEnableChanged(boolean isDrawLineEnable) {
        }

        default void onFountainPenPressureSensitivityChanged(float penPressureSensitivity) {
        }

        default void onEraserPressureSensitivityChanged(int eraserPressureSensitivity) {
        }

        default void onPressureSensitiveEraserEnableChanged(boolean isPressureSensitiveEraserEnable) {
        }

        default void onLassoSelectTextBoxEnableChanged(boolean isLassoSelectTextBoxEnable) {
        }

        default void onLassoSelectPictureEnableChanged(boolean isLassoSelectPictureEnable) {
        }

        default void onFavoriteSideViewShowChanged(boolean isFavoriteSideViewShow) {
        }

        default void onAddedFavoritePen(Pen pen) {
        }

        default void onDeletedFavoritePen(Pen pen) {
        }

        default void onRecentColorChanged() {
        }
    }

    public static void registerPenDataChangedListener(PenDataChangedListener listener) {
        // The contains check keeps one entry per listener, so registering twice does not double
        // its callbacks; null is ignored.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void unregisterPenDataChangedListener(PenDataChangedListener listener) {
        sListeners.remove(listener);
    }

    // region pens

    /**
     * The stored settings of a pen type over its defaults; null for a type that has no settings
     * (lasso, tape).
     */
    public static Pen getPen(Context context, int penType) {
        // Types outside keyPrefix's map (such as 0 or 8) get null here rather than a default pen.
        String prefix = keyPrefix(penType);
        if (prefix == null) {
            return null;
        }
        // The type's default pen supplies the fallback colour and alpha when nothing has been
        // saved yet.
        Pen def = DoodleUtil.createDefaultPen(penType);
        Pen pen = new Pen(penType);
        pen.setPenColor(SPUtils.getInt(context, prefix + "_color", def.getPenColor()));
        pen.setPenAlpha(SPUtils.getInt(context, prefix + "_alpha", def.getPenAlpha()));
        // The size is stored as the ordinal of its level; with nothing stored, the ordinal of
        // LEVEL_2 is the default.
        Pen.SizeLevel level = BrushSizeUtil.convertToSizeLevel(
                SPUtils.getInt(context, prefix + "_size", DEFAULT_SIZE_LEVEL.ordinal()));
        pen.setSizeLevel(level);
        // The pixel size is recomputed from the level for this type; the "_size_px" value written
        // by setPenSizeLevel is not read here.
        pen.setPenSize(BrushSizeUtil.convertToPenSize(penType, level.ordinal()));
        // An unset colour mode or location comes back as "", the same value the setters store for
        // null.
        pen.setColorMode(SPUtils.getString(context, prefix + "_color_mode", ""));
        pen.setColorLocation(SPUtils.getString(context, prefix + "_color_location", ""));
        return pen;
    }

    /**
     * Stores all settings of the pen under its type.
     */
    public static void setPen(Context context, Pen pen, boolean notify) {
        // The same notify flag goes to each setter, so one call either raises all of the pen's
        // callbacks or none.
        if (pen == null || keyPrefix(pen.getPenType()) == null) {
            return;
        }
        int penType = pen.getPenType();
        setPenColor(context, penType, pen.getPenColor(), pen.getColorMode(), pen.getColorLocation(), notify);
        setPenAlpha(context, penType, pen.getPenAlpha(), notify);
        // A pen without a size level keeps its stored size; colour and alpha are still written.
        if (pen.getSizeLevel() != null) {
            setPenSizeLevel(context, penType, pen.getSizeLevel(), notify);
        }
    }

    /**
     * Saves only the colour and always notifies, with onPenColorChanged alone; the stored mode and
     * location are left as they were.
     */
    public static void setPenColor(Context context, int penType, int color) {
        String prefix = keyPrefix(penType);
        if (prefix == null) {
            return;
        }
        SPUtils.saveInt(context, prefix + "_color", color);
        for (PenDataChangedListener listener : sListeners) {
            listener.onPenColorChanged(penType, color);
        }
    }

    public static void setPenColor(Context context, int penType, int color, String colorMode, String colorLocation) {
        setPenColor(context, penType, color, colorMode, colorLocation, true);
    }

    private static void setPenColor(Context context, int penType, int color, String colorMode, String colorLocation,
                                    boolean notify) {
        String prefix = keyPrefix(penType);
        if (prefix == null) {
            return;
        }
        SPUtils.saveInt(context, prefix + "_color", color);
        // null is stored as "", but listeners below get the arguments as passed, so a null mode
        // reaches them as null.
        SPUtils.saveString(context, prefix + "_color_mode", colorMode == null ? "" : colorMode);
        SPUtils.saveString(context, prefix + "_color_location", colorLocation == null ? "" : colorLocation);
        if (notify) {
            // For each listener the three callbacks come in a fixed order: colour, then mode, then
            // location.
            for (PenDataChangedListener listener : sListeners) {
                listener.onPenColorChanged(penType, color);
                listener.onPenColorModeChanged(penType, colorMode);
                listener.onPenColorLocationChanged(penType, colorLocation);
            }
        }
    }

    public static void setPenColorMode(Context context, int penType, String colorMode) {
        String prefix = keyPrefix(penType);
        if (prefix == null) {
            return;
        }
        // null is saved as "", while listeners receive the argument unchanged.
        SPUtils.saveString(context, prefix + "_color_mode", colorMode == null ? "" : colorMode);
        for (PenDataChangedListener listener : sListeners) {
            listener.onPenColorModeChanged(penType, colorMode);
        }
    }

    public static void setPenColorLocation(Context context, int penType, String colorLocation) {
        String prefix = keyPrefix(penType);
        if (prefix == null) {
            return;
        }
        // null is saved as "", while listeners receive the argument unchanged.
        SPUtils.saveString(context, prefix + "_color_location", colorLocation == null ? "" : colorLocation);
        for (PenDataChangedListener listener : sListeners) {
            listener.onPenColorLocationChanged(penType, colorLocation);
        }
    }

    public static void setPenAlpha(Context context, int penType, int alpha) {
        setPenAlpha(context, penType, alpha, true);
    }

    private static void setPenAlpha(Context context, int penType, int alpha, boolean notify) {
        String prefix = keyPrefix(penType);
        if (prefix == null) {
            return;
        }
        SPUtils.saveInt(context, prefix + "_alpha", alpha);
        if (notify) {
            for (PenDataChangedListener listener : sListeners) {
                listener.onPenAlphaChanged(penType, alpha);
            }
        }
    }

    /**
     * The two erasers share one size.
     */
    public static void setPenSizeLevel(Context context, int penType, Pen.SizeLevel sizeLevel) {
        setPenSizeLevel(context, penType, sizeLevel, true);
    }

    /**
     * A null level returns before anything is saved or announced.
     */
    private static void setPenSizeLevel(Context context, int penType, Pen.SizeLevel sizeLevel, boolean notify) {
        String prefix = keyPrefix(penType);
        if (prefix == null || sizeLevel == null) {
            return;
        }
        // Both the level ordinal and its pixel size for this type are written, so the two keys
        // always change together.
        SPUtils.saveInt(context, prefix + "_size", sizeLevel.ordinal());
        SPUtils.saveInt(context, prefix + "_size_px", BrushSizeUtil.convertToPenSize(penType, sizeLevel.ordinal()));
        if (notify) {
            for (PenDataChangedListener listener : sListeners) {
                listener.onPenSizeLevelChanged(penType, sizeLevel);
            }
        }
    }

    /**
     * Types 6 and 7 both map to "eraser", so colour, alpha, mode and location are shared by the
     * two erasers as well as size.
     */
    private static String keyPrefix(int penType) {
        switch (penType) {
            case 1:
                return "ball_point_pen";
            case 2:
                return "fountain_pen";
            case 3:
                return "mark_pen";
            case 4:
                return "pencil";
            case 5:
                return "watercolor_pen";
            case 6:
            case 7:
                return "eraser";
            default:
                return null;
        }
    }
    // endregion

    // region pen type
    public static int getCurrentPenType(Context context) {
        // With nothing saved the current type is 1.
        return SPUtils.getInt(context, SPUtils.CURRENT_PEN_TYPE, DEFAULT_PEN_TYPE);
    }

    /**
     * Every listener hears a change of type: the tool picker, which sets the type itself, takes its
     * current pen from that call. The flag is the easy picker's (true) or the tool picker's (false).
     */
    public static void setCurrentPenType(Context context, int penType, boolean fromEasyPicker) {
        // The old type is read before the save so listeners get the real from/to pair; setting the
        // type it already has saves but raises no callback.
        int from = getCurrentPenType(context);
        SPUtils.saveInt(context, SPUtils.CURRENT_PEN_TYPE, penType);
        if (from != penType) {
            for (PenDataChangedListener listener : sListeners) {
                listener.onCurrentPenTypeChanged(from, penType);
            }
        }
    }

    /**
     * The pen type a stylus gesture switches to (the last one used).
     */
    public static int getTargetSwitchPenType(Context context) {
        return SPUtils.getInt(context, SPUtils.TARGET_SWITCH_TOOL_TYPE, DEFAULT_PEN_TYPE);
    }

    /**
     * Unlike setCurrentPenType this notifies on every call, even when the type is unchanged.
     */
    public static void setTargetSwitchPenType(Context context, int penType) {
        SPUtils.saveInt(context, SPUtils.TARGET_SWITCH_TOOL_TYPE, penType);
        for (PenDataChangedListener listener : sListeners) {
            listener.onTargetSwitchPenTypeChanged(penType);
        }
    }
    // endregion

    // region eraser, marker, lasso options
    public static boolean isPointEraser(Context context) {
        return SPUtils.getBoolean(context, SPUtils.IS_POINT_ERASE, Constants.DEFAULT_IS_POINT_ERASER);
    }

    /**
     * With notify false the value is saved silently, for callers that update their own UI
     * themselves.
     */
    public static void setIsPointEraser(Context context, boolean isPointEraser, boolean notify) {
        SPUtils.saveBoolean(context, SPUtils.IS_POINT_ERASE, isPointEraser);
        if (notify) {
            for (PenDataChangedListener listener : sListeners) {
                listener.onEraserTypeChanged(isPointEraser);
            }
        }
    }

    /**
     * The caller supplies the default, so two callers with different defaults can read different
     * values until one is saved.
     */
    public static boolean isMarkPenDrawLineEnable(Context context, boolean defValue) {
        return SPUtils.getBoolean(context, SPUtils.MARK_PEN_DRAW_LINE_SWITCH, defValue);
    }

    public static void setMarkPenDrawLineEnable(Context context, boolean enable, boolean notify) {
        SPUtils.saveBoolean(context, SPUtils.MARK_PEN_DRAW_LINE_SWITCH, enable);
        if (notify) {
            for (PenDataChangedListener listener : sListeners) {
                listener.onDrawLineEnableChanged(enable);
            }
        }
    }

    public static float getFountainPenPressureSensitivity(Context context) {
        // With nothing saved the sensitivity is 0.5.
        return SPUtils.getFloat(context, SPUtils.FOUNTAIN_PEN_PRESSURE_SENSITIVITY,
                DEFAULT_FOUNTAIN_PEN_PRESSURE_SENSITIVITY);
    }

    /**
     * No range check and no change check: any float is saved and announced on every call.
     */
    public static void setFountainPenPressureSensitivity(Context context, float sensitivity) {
        SPUtils.saveFloat(context, SPUtils.FOUNTAIN_PEN_PRESSURE_SENSITIVITY, sensitivity);
        for (PenDataChangedListener listener : sListeners) {
            listener.onFountainPenPressureSensitivityChanged(sensitivity);
        }
    }

    public static int getEraserPressureSensitivity(Context context) {
        return SPUtils.getInt(context, SPUtils.ERASER_PRESSURE_SENSITIVITY,
                Constants.DEFAULT_PRESSURE_ERASER_SENSITIVITY);
    }

    /**
     * No range check and no change check: any value is saved and announced on every call.
     */
    public static void setEraserPressureSensitivity(Context context, int sensitivity) {
        SPUtils.saveInt(context, SPUtils.ERASER_PRESSURE_SENSITIVITY, sensitivity);
        for (PenDataChangedListener listener : sListeners) {
            listener.onEraserPressureSensitivityChanged(sensitivity);
        }
    }

    public static boolean isPressureSensitiveEraserEnable(Context context) {
        return SPUtils.getBoolean(context, SPUtils.IS_PRESSURE_SENSITIVE_ERASER_ENABLED,
                Constants.DEFAULT_PRESSURE_ERASER_SWITCH_STATUS);
    }

    public static void setPressureSensitiveEraserEnable(Context context, boolean enable) {
        SPUtils.saveBoolean(context, SPUtils.IS_PRESSURE_SENSITIVE_ERASER_ENABLED, enable);
        for (PenDataChangedListener listener : sListeners) {
            listener.onPressureSensitiveEraserEnableChanged(enable);
        }
    }

    public static boolean isLassoSelectTextBoxEnable(Context context) {
        // Both lasso options default to on until explicitly saved.
        return SPUtils.getBoolean(context, SPUtils.LASSO_SELECT_TEXT_BOX_ENABLE, true);
    }

    public static void setLassoSelectTextBoxEnable(Context context, boolean enable) {
        SPUtils.saveBoolean(context, SPUtils.LASSO_SELECT_TEXT_BOX_ENABLE, enable);
        for (PenDataChangedListener listener : sListeners) {
            listener.onLassoSelectTextBoxEnableChanged(enable);
        }
    }

    public static boolean isLassoSelectPictureEnable(Context context) {
        return SPUtils.getBoolean(context, SPUtils.LASSO_SELECT_PICTURE_ENABLE, true);
    }

    public static void setLassoSelectPictureEnable(Context context, boolean enable) {
        SPUtils.saveBoolean(context, SPUtils.LASSO_SELECT_PICTURE_ENABLE, enable);
        for (PenDataChangedListener listener : sListeners) {
            listener.onLassoSelectPictureEnableChanged(enable);
        }
    }
    // endregion

    // region favorites
    public static int getFavoritePenListMaxSize() {
        return FAVORITE_PEN_LIST_MAX_SIZE;
    }

    public static List<Pen> getFavoritePenList(Context context) {
        // An empty string means nothing was ever saved and skips parsing; a parse that gives null
        // also ends as an empty list, so callers never get null.
        String json = SPUtils.getString(context, KEY_FAVORITE_PEN_LIST, "");
        List<Pen> list = json.isEmpty() ? null
                : GsonTool.fromJson(json, new TypeToken<ArrayList<Pen>>() { }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static int getFavoritePenListSize(Context context) {
        return getFavoritePenList(context).size();
    }

    /**
     * Builds a new list of new Pen objects made from each element; a null list gives an empty one.
     */
    public static ArrayList<Pen> copyPenList(List<Pen> list) {
        ArrayList<Pen> copy = new ArrayList<>();
        if (list != null) {
            for (Pen pen : list) {
                copy.add(new Pen(pen));
            }
        }
        return copy;
    }

    public static boolean queryPenInFavoriteList(Context context, Pen pen) {
        // Matching uses Pen.isEqual, not equals, and reads the saved list again on each call.
        for (Pen favorite : getFavoritePenList(context)) {
            if (Pen.isEqual(favorite, pen)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a copy of the pen at the front; null when the pen is already there or the list is
     * full.
     */
    public static Pen addFavoritePen(Context context, Pen pen) {
        List<Pen> list = getFavoritePenList(context);
        // Checks run in order: null pen, full list (size at least 12), then an equal pen already
        // saved; any of them returns null with nothing saved or announced.
        if (pen == null || list.size() >= FAVORITE_PEN_LIST_MAX_SIZE || queryPenInFavoriteList(context, pen)) {
            return null;
        }
        // The new Pen built from the argument is the one stored, announced and returned.
        Pen added = new Pen(pen);
        // Inserted at index 0, so the newest favourite comes first.
        list.add(0, added);
        // The whole list is serialised again and replaces the stored string.
        SPUtils.saveString(context, KEY_FAVORITE_PEN_LIST, GsonTool.toJson(list));
        for (PenDataChangedListener listener : sListeners) {
            listener.onAddedFavoritePen(added);
        }
        return added;
    }

    /**
     * Removes the favourite equal to the pen and returns it; null when there is none.
     */
    public static Pen deleteFavoritePen(Context context, Pen pen) {
        List<Pen> list = getFavoritePenList(context);
        // Only the first equal pen is removed; the method returns as soon as it finds one.
        for (int i = 0; i < list.size(); i++) {
            if (Pen.isEqual(list.get(i), pen)) {
                Pen removed = list.remove(i);
                SPUtils.saveString(context, KEY_FAVORITE_PEN_LIST, GsonTool.toJson(list));
                for (PenDataChangedListener listener : sListeners) {
                    listener.onDeletedFavoritePen(removed);
                }
                return removed;
            }
        }
        return null;
    }

    public static boolean isShowFavoriteSideView(Context context) {
        return SPUtils.getBoolean(context, KEY_SHOW_FAVORITE_SIDE_VIEW, Constants.DEFAULT_IS_SHOW_SIDE_FAVORITE_VIEW);
    }

    public static void setShowFavoriteSideView(Context context, boolean show) {
        SPUtils.saveBoolean(context, KEY_SHOW_FAVORITE_SIDE_VIEW, show);
        for (PenDataChangedListener listener : sListeners) {
            listener.onFavoriteSideViewShowChanged(show);
        }
    }

    /**
     * The side view shows only when switched on and there is a favourite to show.
     */
    public static boolean isShowFavoriteSideViewConsiderListSize(Context context) {
        // Both must hold: the switch is on and at least one favourite is saved.
        return isShowFavoriteSideView(context) && getFavoritePenListSize(context) > 0;
    }
    // endregion

    // region recent colors
    public static RecentColors getRecentColor(Context context) {
        if (sRecentColors == null) {
            RecentColors stored = SPUtils.loadRecentColorFromConfig(context);
            // A missing stored value gives an empty RecentColors, so this never returns null.
            sRecentColors = stored == null ? new RecentColors() : stored;
        }
        return sRecentColors;
    }

    public static void addRecentColor(Context context, int color) {
        RecentColors recentColors = getRecentColor(context);
        // The cached object is changed in place and then written back, so memory and preferences
        // match after each call.
        recentColors.add(color);
        SPUtils.saveRecentColorToConfig(context, recentColors);
        for (PenDataChangedListener listener : sListeners) {
            listener.onRecentColorChanged();
        }
    }

    /**
     * Puts the colour in place of the newest recent colour (adds it when there is none).
     */
    public static void replaceFirstRecentColor(Context context, int color) {
        RecentColors recentColors = getRecentColor(context);
        // The empty case goes through add so that replaceFirstColor is only called when there is a
        // colour to replace.
        if (recentColors.getColorNum() == 0) {
            recentColors.add(color);
        } else {
            recentColors.replaceFirstColor(color);
        }
        SPUtils.saveRecentColorToConfig(context, recentColors);
        for (PenDataChangedListener listener : sListeners) {
            listener.onRecentColorChanged();
        }
    }
    // endregion
}
