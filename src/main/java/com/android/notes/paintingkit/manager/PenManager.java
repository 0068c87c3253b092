package com.android.notes.paintingkit.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.notes.paintingkit.common.entity.AppHolder;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.common.entity.PenFavoriteList;
import com.android.notes.paintingkit.common.entity.PenSettings;
import com.android.notes.paintingkit.utils.PenUtils;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.common.util.BrushSizeUtil;
import com.vivo.penengine.engine.util.DoodleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The painting kit's pens: the current and the last pen type, each type's settings (colour,
 * alpha, size, tape pattern) with its presets, the favourite pens, the eraser mode and where the
 * favourites side view stands. The types and the side view's place are kept in the kit's
 * preferences; the pens' settings live as long as the process. Two kinds of listener hear the
 * changes: PenListener (the easy picker) and PenChangeListener (the toolbar and its views).
 */
public class PenManager {
    private static final String PREFS = "paintingkit_pen";
    private static final String KEY_CURRENT = "current_pen_type";
    private static final String KEY_LAST = "last_pen_type";
    private static final String KEY_FRACTION = "favorites_fraction";
    private static final String KEY_SNAPPED_LEFT = "favorites_snapped_left";
    private static final String KEY_POINT_ERASER = "point_eraser";
    private static final String KEY_ERASE_TAPE_ONLY = "erase_tape_only";
    private static final String KEY_SHOW_FAVORITES = "show_favorites";

    private static final int[] PRESET_COLORS = {0xFF000000, 0xFFF23C3C, 0xFFFF8A00, 0xFF3C7CF2, 0xFF3DBE5A};
    private static final int[] PEN_GROUP = {1, 2, 3, 4, 5, 100, 6, 8};
    private static final int LEVELS = 5;

    /** Created after the constants above, which its constructor reads. */
    private static final PenManager INSTANCE = new PenManager();

    /** Hears the easy picker's part of the pens. */
    public interface PenListener {
        default void onPenChanged(PenData oldPen, PenData newPen) {
        }

        default void onPenColorChanged(int penColor, int penColorLevel) {
        }

        default void onPenSizeChanged(int penSize) {
        }

        default void onEraserTypeChanged(boolean pointEraser) {
        }

        default void onFavoritePenAdded(PenData pen) {
        }

        default void onFavoritePenRemoved(PenData pen) {
        }

        default void onPenListChanged() {
        }
    }

    /** Hears every change of the pens. */
    public interface PenChangeListener {
        default void onCurrentPenChanged(PenData oldPen, PenData newPen) {
        }

        default void onPenColorChanged(int penType, int color) {
        }

        default void onPenAlphaChanged(int penType, int alpha) {
        }

        default void onPenSizeLevelChanged(int penType, int level) {
        }

        default void onTapeStyleChanged(int tapeStyle) {
        }

        default void onAddedFavoritePen(PenData pen) {
        }

        default void onDeletedFavoritePen(PenData pen) {
        }

        default void onAppHolderChanged(AppHolder holder) {
        }

        default void onDataReloaded() {
        }
    }

    private final List<PenListener> penListeners = new CopyOnWriteArrayList<>();
    private final List<PenChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, PenData> pens = new LinkedHashMap<>();
    private final Map<Integer, PenSettings.PenConfig> configs = new LinkedHashMap<>();
    private final List<PenData> favorites = new ArrayList<>();

    private PenManager() {
        for (int type : PEN_GROUP) {
            pens.put(type, createDefault(type));
        }
        pens.put(7, createDefault(7));
    }

    public static PenManager getInstance() {
        return INSTANCE;
    }

    private static PenData createDefault(int type) {
        PenData data = new PenData(type);
        if (type >= 1 && type <= 7) {
            Pen pen = DoodleUtil.createDefaultPen(type);
            data.setColor(pen.getPenColor());
            data.setAlpha(pen.getPenAlpha());
            data.setAlphaMax(pen.getMaxAlpha());
        }
        int level = 2;
        data.setSizeLevel(level);
        data.setPenSize(sizeOf(type, level));
        data.setSizeProgress(level * PenUtils.getSizeRatio(type));
        return data;
    }

    private static int sizeOf(int type, int level) {
        if (type == 100 || type == 8) {
            return (level + 1) * 8;
        }
        return BrushSizeUtil.convertToPenSize(type, level);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // region listeners

    public void addPenListener(PenListener listener) {
        if (listener != null && !penListeners.contains(listener)) {
            penListeners.add(listener);
        }
    }

    public void removePenListener(PenListener listener) {
        penListeners.remove(listener);
    }

    public void addPenChangeListener(PenChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void registerPenChangeListener(PenChangeListener listener) {
        addPenChangeListener(listener);
    }

    public void removePenChangeListener(PenChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void unregisterPenChangeListener(PenChangeListener listener) {
        removePenChangeListener(listener);
    }

    /** Tells the toolbar's listeners which app the kit draws for. */
    public void setAppHolder(AppHolder holder) {
        for (PenChangeListener listener : changeListeners) {
            listener.onAppHolderChanged(holder);
        }
    }

    // endregion

    // region current pen

    public int getCurrentPenType(Context context) {
        return prefs(context).getInt(KEY_CURRENT, 2);
    }

    public int getCurPenType(Context context) {
        return getCurrentPenType(context);
    }

    public int getCurrentToolType(Context context) {
        return PenUtils.penTypeToToolType(getCurrentPenType(context));
    }

    public synchronized PenData getCurrentPen(Context context) {
        return getPenData(context, getCurrentPenType(context));
    }

    public PenData getCurrentPenData(Context context) {
        return getCurrentPen(context);
    }

    /**
     * Makes the type current. The type left behind becomes the last type unless it was an eraser
     * or the lasso, so the stylus double tap can go back to it. Listeners hear the change.
     */
    public void setCurrentPenType(Context context, int penType) {
        if (!PenData.isValidPenType(penType)) {
            return;
        }
        int oldType = getCurrentPenType(context);
        if (oldType == penType) {
            return;
        }
        PenData oldPen = getPenData(context, oldType);
        SharedPreferences.Editor editor = prefs(context).edit().putInt(KEY_CURRENT, penType);
        if (!PenUtils.isSpecialPen(oldType)) {
            editor.putInt(KEY_LAST, oldType);
        }
        if (PenUtils.isEraser(penType)) {
            editor.putBoolean(KEY_POINT_ERASER, penType == 6);
        }
        editor.apply();
        PenData newPen = getPenData(context, penType);
        for (PenListener listener : penListeners) {
            listener.onPenChanged(oldPen, newPen);
        }
        for (PenChangeListener listener : changeListeners) {
            listener.onCurrentPenChanged(oldPen, newPen);
        }
    }

    public void setPenType(Context context, int penType) {
        setCurrentPenType(context, penType);
    }

    public void switchPen(Context context, int penType) {
        setCurrentPenType(context, penType);
    }

    public int getLastPenType(Context context) {
        return prefs(context).getInt(KEY_LAST, -1);
    }

    public void saveLastPenType(Context context, int penType) {
        prefs(context).edit().putInt(KEY_LAST, penType).apply();
    }

    public void setLastPenType(Context context, int penType) {
        saveLastPenType(context, penType);
    }

    // endregion

    // region pens' settings

    /** The type's settings (a copy), or null for a type the kit does not know. */
    public synchronized PenData getPenData(Context context, int penType) {
        PenData data = pens.get(penType);
        return data == null ? null : new PenData(data);
    }

    public PenData getPenDataByType(Context context, int penType) {
        return getPenData(context, penType);
    }

    public PenData getPen(Context context, int penType) {
        return getPenData(context, penType);
    }

    /** The pens the toolbar offers, in order. */
    public synchronized PenSettings getPenGroup(Context context) {
        List<PenData> group = new ArrayList<>();
        for (int type : PEN_GROUP) {
            group.add(new PenData(pens.get(type)));
        }
        return new PenSettings(group);
    }

    /** The type's presets: five sizes, and five colours or the tape's patterns. */
    public synchronized PenSettings.PenConfig getPenConfig(Context context, int penType) {
        if (!PenData.isValidPenType(penType)) {
            return null;
        }
        PenSettings.PenConfig config = configs.get(penType);
        if (config == null) {
            int[] sizes = new int[LEVELS];
            for (int i = 0; i < LEVELS; i++) {
                sizes[i] = sizeOf(penType, i);
            }
            int[] patterns = new int[PenData.getTapePatterns().size()];
            for (int i = 0; i < patterns.length; i++) {
                patterns[i] = i;
            }
            config = new PenSettings.PenConfig(penType, sizes, PRESET_COLORS, patterns);
            PenData data = pens.get(penType);
            for (int i = 0; i < LEVELS; i++) {
                if (data != null && sizes[i] == data.getPenSize()) {
                    config.setSelectedSizeIndex(i);
                }
            }
            for (int i = 0; i < PRESET_COLORS.length; i++) {
                if (data != null && PenUtils.isSameColor(PRESET_COLORS[i], data.getColor())) {
                    config.setSelectedColorIndex(i);
                }
            }
            if (data != null) {
                config.setSelectedPatternIndex(data.getPatternIndex());
            }
            configs.put(penType, config);
        }
        return config;
    }

    private synchronized PenData edit(int penType) {
        return pens.get(penType);
    }

    public void setPenColor(Context context, int penType, int color) {
        PenData data = edit(penType);
        if (data == null) {
            return;
        }
        data.setColor(color);
        for (PenListener listener : penListeners) {
            listener.onPenColorChanged(color, -1);
        }
        for (PenChangeListener listener : changeListeners) {
            listener.onPenColorChanged(penType, color);
        }
    }

    /**
     * Sets the colour as picked in a palette: colorMode "common" is one of the presets, "grid" a
     * colour of the grid at colorLocation. The kit keeps the colour; where it came from only
     * names the preset that stays selected.
     */
    public void savePenColor(Context context, int penType, int color, String colorMode, String colorLocation) {
        PenSettings.PenConfig config = getPenConfig(context, penType);
        if (config != null && !"common".equals(colorMode)) {
            config.setSelectedColorIndex(-1);
        }
        setPenColor(context, penType, color);
    }

    public void setPenAlpha(Context context, int penType, int alpha) {
        PenData data = edit(penType);
        if (data == null) {
            return;
        }
        data.setAlpha(alpha);
        for (PenChangeListener listener : changeListeners) {
            listener.onPenAlphaChanged(penType, alpha);
        }
    }

    /** Sets the size by its level; the width and the seek bar follow. */
    public void setPenSize(Context context, int penType, int sizeLevel) {
        setPenSize(context, penType, sizeLevel, sizeLevel * PenUtils.getSizeRatio(penType), sizeOf(penType, sizeLevel));
    }

    public void setPenSize(Context context, int penType, int sizeLevel, int sizeProgress, int penSize) {
        PenData data = edit(penType);
        if (data == null) {
            return;
        }
        data.setSizeLevel(sizeLevel);
        data.setSizeProgress(sizeProgress);
        data.setPenSize(penSize);
        for (PenListener listener : penListeners) {
            listener.onPenSizeChanged(penSize);
        }
        for (PenChangeListener listener : changeListeners) {
            listener.onPenSizeLevelChanged(penType, sizeLevel);
        }
    }

    /** The fountain pen's nib. */
    public void setExtraParam(Context context, String extraParam) {
        PenData data = edit(2);
        if (data != null) {
            data.setExtraParam(extraParam);
        }
    }

    /** Stores the width as the pen's size; its level is the preset it matches. */
    public void savePenSize(Context context, int penType, int penSize) {
        int level = 0;
        for (int i = 0; i < LEVELS; i++) {
            if (sizeOf(penType, i) <= penSize) {
                level = i;
            }
        }
        setPenSize(context, penType, level, level * PenUtils.getSizeRatio(penType), penSize);
    }

    /** Stores the width as the preset at index, which becomes the selected one. */
    public void savePenSize(Context context, int penType, int index, int penSize) {
        PenSettings.PenConfig config = getPenConfig(context, penType);
        if (config != null && index >= 0 && index < config.getSizeCount()) {
            config.setSize(index, penSize);
            config.setSelectedSizeIndex(index);
        }
        setPenSize(context, penType, Math.max(index, 0), Math.max(index, 0) * PenUtils.getSizeRatio(penType), penSize);
    }

    /** The preset size at index was picked: it becomes the pen's size. */
    public void notifyPenSizeSelected(Context context, int penType, int index, int penSize) {
        PenSettings.PenConfig config = getPenConfig(context, penType);
        if (config != null) {
            config.setSelectedSizeIndex(index);
        }
        setPenSize(context, penType, Math.max(index, 0), Math.max(index, 0) * PenUtils.getSizeRatio(penType), penSize);
    }

    /** The preset colour at index was picked: it becomes the pen's colour. */
    public void notifyPenColorSelected(Context context, int penType, int index, int color) {
        PenSettings.PenConfig config = getPenConfig(context, penType);
        if (config != null) {
            config.setSelectedColorIndex(index);
            if (index >= 0 && index < config.getColorCount()) {
                config.setColor(index, color);
            }
        }
        setPenColor(context, penType, color);
    }

    /** The tape draws with the pattern. */
    public void setTapePatternIndex(Context context, int patternIndex) {
        PenData data = edit(100);
        if (data == null) {
            return;
        }
        data.setPatternIndex(patternIndex);
        for (PenChangeListener listener : changeListeners) {
            listener.onTapeStyleChanged(patternIndex);
        }
    }

    /** The tape's preset at index holds the pattern and is the selected one. */
    public void saveTapePattern(Context context, int index, int patternIndex) {
        PenSettings.PenConfig config = getPenConfig(context, 100);
        if (config != null) {
            config.setSelectedPatternIndex(index);
        }
    }

    // endregion

    // region erasers

    public boolean isPointEraser(Context context) {
        return prefs(context).getBoolean(KEY_POINT_ERASER, true);
    }

    /** The medium eraser is the point eraser (type 6); the other one erases whole strokes. */
    public boolean isMediumEraser(Context context) {
        return isPointEraser(context);
    }

    public void setPointEraser(Context context, boolean pointEraser) {
        prefs(context).edit().putBoolean(KEY_POINT_ERASER, pointEraser).apply();
        for (PenListener listener : penListeners) {
            listener.onEraserTypeChanged(pointEraser);
        }
    }

    /** The eraser takes away tapes only. */
    public boolean isEraseTapeOnly(Context context) {
        return prefs(context).getBoolean(KEY_ERASE_TAPE_ONLY, false);
    }

    public void setEraseTapeOnly(Context context, boolean tapeOnly) {
        prefs(context).edit().putBoolean(KEY_ERASE_TAPE_ONLY, tapeOnly).apply();
    }

    // endregion

    // region favourites

    public synchronized PenFavoriteList getFavoriteList(Context context) {
        return new PenFavoriteList(favorites);
    }

    public PenFavoriteList getFavoritePenList(Context context) {
        return getFavoriteList(context);
    }

    public synchronized int getFavoriteBrushCount(Context context) {
        return favorites.size();
    }

    public synchronized boolean isInFavorites(Context context, PenData pen) {
        for (PenData favorite : favorites) {
            if (PenUtils.isSamePen(favorite, pen)) {
                return true;
            }
        }
        return false;
    }

    /** Saves a copy of the pen as the newest favourite, unless an equal one is saved. */
    public void addFavoritePen(Context context, PenData pen) {
        if (pen == null || isInFavorites(context, pen)) {
            return;
        }
        PenData copy = new PenData(pen);
        copy.setTimestamp(System.currentTimeMillis());
        synchronized (this) {
            favorites.add(copy);
        }
        for (PenListener listener : penListeners) {
            listener.onFavoritePenAdded(copy);
            listener.onPenListChanged();
        }
        for (PenChangeListener listener : changeListeners) {
            listener.onAddedFavoritePen(copy);
        }
    }

    public void deleteFavoritePen(Context context, PenData pen) {
        boolean removed = false;
        synchronized (this) {
            Iterator<PenData> it = favorites.iterator();
            while (it.hasNext()) {
                if (PenUtils.isSamePen(it.next(), pen)) {
                    it.remove();
                    removed = true;
                    break;
                }
            }
        }
        if (!removed) {
            return;
        }
        for (PenListener listener : penListeners) {
            listener.onFavoritePenRemoved(pen);
            listener.onPenListChanged();
        }
        for (PenChangeListener listener : changeListeners) {
            listener.onDeletedFavoritePen(pen);
        }
    }

    /** Whether the favourites side view is shown (on until the user turns it off). */
    public boolean isShowFavorites(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_FAVORITES, true);
    }

    public void setShowFavorites(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_FAVORITES, show).apply();
    }

    /** Where the side view stands between its highest (0) and lowest (1) place; -1 if never moved. */
    public float readFraction(Context context) {
        return prefs(context).getFloat(KEY_FRACTION, -1.0f);
    }

    public void saveFraction(Context context, float fraction) {
        prefs(context).edit().putFloat(KEY_FRACTION, fraction).apply();
    }

    public boolean readSnappedLeft(Context context) {
        return prefs(context).getBoolean(KEY_SNAPPED_LEFT, false);
    }

    public void saveSnappedLeft(Context context, boolean snappedLeft) {
        prefs(context).edit().putBoolean(KEY_SNAPPED_LEFT, snappedLeft).apply();
    }

    // endregion
}
