/*
 * Stores app widget settings in three named preference files: widget id to color string, widget id
 * to note id, and upgrade info. Widget ids are written as decimal string keys and read back with
 * Integer.parseInt, so every key in these files must be such a string. getInstance creates one
 * instance lazily and keeps the context from its first call; contexts passed in later calls are
 * ignored.
 */
package com.android.notes.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.android.notes.utils.NotesUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 桌面挂件保存和获取note颜色信息的类
 */
public final class WidgetPreferences {
    private Context context;
    private static volatile WidgetPreferences instance;


    public static WidgetPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetNoteStore.class) {
                if (instance == null) {
                    instance = new WidgetPreferences(context);
                }
            }
        }
        return instance;
    }

    private WidgetPreferences(Context context) {
        this.context = context;
    }

    /**
     * 保存appwidgetid与背景颜色的对应关系
     */
    public void saveWidgetColors(HashMap<Integer, String> hm) {
        SharedPreferences.Editor editor = NotesUtils.getPreferences(context, "widgetColorPreference").edit();
        Iterator it = hm.keySet().iterator();

        while (it.hasNext()) {
            Integer thekey = (Integer) it.next();
            String color = hm.get(thekey);
            editor.putString(String.valueOf(thekey), color);
        }
        // commit writes synchronously, so the colors are saved when this method returns; existing
        // keys not in the map stay as they were.
        editor.commit();
    }

    /**
     * 根据appwidgetid 获取对应的背景
     */
    public SparseArray<Boolean> loadWidgetColors() {
        SparseArray<Boolean> sa = new SparseArray<Boolean>();
        Map<String, ?> preferences = NotesUtils.getPreferences(context, "widgetColorPreference").getAll();
        for (String strWidgetId : preferences.keySet()) {
            Boolean isBlack = "black".equals(preferences.get(strWidgetId));
            // Only the stored string "black" maps to true; any other color string, or a missing
            // one, maps to false.
            sa.put(Integer.parseInt(strWidgetId), isBlack);
        }
        return sa;
    }

    /**
     * 存储挂件的appwidget与便签ID的关系
     */
    public void saveWidgetNotes(final Map<Integer, Integer> widgetNotes) {
        SharedPreferences.Editor editor = NotesUtils.getPreferences(context,
                "widgetNotePreference").edit();
        for (Integer widgetId : widgetNotes.keySet()) {
            editor.putInt(String.valueOf(widgetId), widgetNotes.get(widgetId));
        }
        // This merges: given ids are added or overwritten, others stay, and apply writes to disk
        // without waiting.
        editor.apply();
    }

    /**
     * 存储挂件的appwidget与便签ID的对应关系
     */
    public void replaceWidgetNotes(final Map<Integer, Integer> widgetNotes) {
        SharedPreferences.Editor editor = NotesUtils.getPreferences(context,
                "widgetNotePreference").edit();
        // 批量替换的过程，使用同步的保存方式
        editor.clear();
        // On commit, the clear above is applied before these puts whatever the call order, so the
        // file then holds exactly the given pairs.
        for (Integer widgetId : widgetNotes.keySet()) {
            editor.putInt(String.valueOf(widgetId), widgetNotes.get(widgetId));
        }
        editor.commit();
    }

    /**
     * 载入快捷挂件ID与便签ID的对应关系
     */
    public ConcurrentHashMap<Integer, Integer> loadWidgetNotes() {
        final Map<String, ?> allStore = NotesUtils.getPreferences(context,
                "widgetNotePreference").getAll();
        Iterator<String> keyIterator = allStore.keySet().iterator();
        ConcurrentHashMap<Integer, Integer> widgetNotes = new ConcurrentHashMap<Integer, Integer>();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // Each value is cast to Integer, so a stored value of any other type throws
            // ClassCastException here.
            int value = (Integer) allStore.get(key);
            widgetNotes.put(Integer.parseInt(key), value);
        }
        return widgetNotes;

    }

    /**
     * 载入快捷挂件升级信息
     */
    public HashMap<String, Integer> loadUpgradeInfo() {
        return (HashMap<String, Integer>) NotesUtils.getPreferences(context, "widgetUpgradePreference").getAll();
    }
}
