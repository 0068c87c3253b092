/*
 * Builds the keyboard-shortcut help group for an activity. provideKeyboardShortcuts reads the
 * secure "keyboard_layout" setting and picks one of two fixed tables that map a label string
 * resource ID to a key code and modifier mask. It turns each entry into a KeyboardShortcutInfo and
 * appends a single group to the caller's list. Entries carrying the -10001 marker go through
 * createShortcutInfo, which builds a modifier-only item and tries, through reflection, to give it
 * double-click behaviour. Both tables are filled once at class initialisation and are only read
 * afterwards.
 */
package com.android.notes.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.KeyboardShortcutInfo;
import android.view.Menu;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so callers use it without an instance.
 */
public abstract class KeyboardShortcutHelper {

    // 键码 -10001 表示双击类快捷键
    private static final LinkedHashMap<Integer, Pair<Integer, Integer>> shortcutMap = new LinkedHashMap<Integer, Pair<Integer, Integer>>() {
        {
            // The -10001 key code sends this entry to createShortcutInfo, so the item ends up with
            // key code 0 and Alt as its only modifier.
            put(2131755262, new Pair<>(-10001, KeyEvent.META_ALT_ON));
            put(2131755838, new Pair<>(KeyEvent.KEYCODE_D, KeyEvent.META_CTRL_ON));
            put(2131757081, new Pair<>(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON));
            put(2131757080, new Pair<>(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON));
            put(2131757087, new Pair<>(KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON));
            put(2131757088, new Pair<>(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON));
            put(2131757086, new Pair<>(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON));
            put(2131757089, new Pair<>(KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON));
            put(2131755103, new Pair<>(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON));
            // The modifiers are combined with bitwise OR, so this entry is shown as Ctrl+Shift+I.
            put(2131755105,
                    new Pair<>(KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
            put(2131755107, new Pair<>(KeyEvent.KEYCODE_U, KeyEvent.META_CTRL_ON));
            put(2131755174, new Pair<>(KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
            put(2131755042, new Pair<>(KeyEvent.KEYCODE_L, KeyEvent.META_CTRL_ON));
            put(2131755041, new Pair<>(KeyEvent.KEYCODE_E, KeyEvent.META_CTRL_ON));
            put(2131755043, new Pair<>(KeyEvent.KEYCODE_R, KeyEvent.META_CTRL_ON));
            // A modifier mask of 0 means the bare Tab key with no meta key held.
            put(2131757094, new Pair<>(KeyEvent.KEYCODE_TAB, 0));
            put(2131757095, new Pair<>(KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON));
            put(2131757082, new Pair<>(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_CTRL_ON));
            put(2131757083, new Pair<>(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_CTRL_ON));
            put(2131757084, new Pair<>(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_CTRL_ON));
            put(2131757085, new Pair<>(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_CTRL_ON));
            put(2131757093, new Pair<>(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_SHIFT_ON));
            put(2131757090, new Pair<>(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_SHIFT_ON));
            put(2131757091, new Pair<>(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_SHIFT_ON));
            put(2131757092, new Pair<>(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON));
        }
    };

    /**
     * Table chosen only when the layout setting equals 1. It has the same 25 label IDs in the same
     * order as the default table, but the Ctrl bindings become Alt bindings. The entry that is
     * Ctrl+Y in the default table becomes Alt+Shift+Z here. The Tab and Shift+arrow entries are
     * identical in both tables.
     */
    private static final LinkedHashMap<Integer, Pair<Integer, Integer>> macShortcutMap = new LinkedHashMap<Integer, Pair<Integer, Integer>>() {
        {
            put(2131755262, new Pair<>(-10001, KeyEvent.META_ALT_ON));
            put(2131755838, new Pair<>(KeyEvent.KEYCODE_D, KeyEvent.META_ALT_ON));
            put(2131757081, new Pair<>(KeyEvent.KEYCODE_X, KeyEvent.META_ALT_ON));
            put(2131757080, new Pair<>(KeyEvent.KEYCODE_C, KeyEvent.META_ALT_ON));
            put(2131757087, new Pair<>(KeyEvent.KEYCODE_V, KeyEvent.META_ALT_ON));
            put(2131757088, new Pair<>(KeyEvent.KEYCODE_Z, KeyEvent.META_ALT_ON));
            put(2131757086, new Pair<>(KeyEvent.KEYCODE_Z, KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON));
            put(2131757089, new Pair<>(KeyEvent.KEYCODE_A, KeyEvent.META_ALT_ON));
            put(2131755103, new Pair<>(KeyEvent.KEYCODE_B, KeyEvent.META_ALT_ON));
            put(2131755105, new Pair<>(KeyEvent.KEYCODE_I, KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON));
            put(2131755107, new Pair<>(KeyEvent.KEYCODE_U, KeyEvent.META_ALT_ON));
            put(2131755174, new Pair<>(KeyEvent.KEYCODE_X, KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON));
            put(2131755042, new Pair<>(KeyEvent.KEYCODE_L, KeyEvent.META_ALT_ON));
            put(2131755041, new Pair<>(KeyEvent.KEYCODE_E, KeyEvent.META_ALT_ON));
            put(2131755043, new Pair<>(KeyEvent.KEYCODE_R, KeyEvent.META_ALT_ON));
            put(2131757094, new Pair<>(KeyEvent.KEYCODE_TAB, 0));
            put(2131757095, new Pair<>(KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON));
            put(2131757082, new Pair<>(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_ALT_ON));
            put(2131757083, new Pair<>(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_ALT_ON));
            put(2131757084, new Pair<>(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_ALT_ON));
            put(2131757085, new Pair<>(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_ALT_ON));
            put(2131757093, new Pair<>(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_SHIFT_ON));
            put(2131757090, new Pair<>(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_SHIFT_ON));
            put(2131757091, new Pair<>(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_SHIFT_ON));
            put(2131757092, new Pair<>(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON));
        }
    };

    /**
     * Builds an item with key code 0 and only the given modifiers, then looks up a public
     * no-argument setDoubleClickKeyBehavior method on the runtime class and invokes it. If the
     * lookup or the call throws, the message is logged and the plain modifier-only item is
     * returned, so the caller always gets an item back.
     */
    private static KeyboardShortcutInfo createShortcutInfo(CharSequence label, int modifiers) {
        KeyboardShortcutInfo info = new KeyboardShortcutInfo(label, 0, modifiers);
        try {
            // getMethod sees only public methods, inherited ones included; when the method is
            // absent, NoSuchMethodException lands in the catch below.
            Method method = info.getClass().getMethod("setDoubleClickKeyBehavior");
            method.invoke(info);
        } catch (Exception e) {
            NoteLogger.c("KeyboardShortcutHelper", "setDoubleClickKeyBehavior :" + e.getMessage());
        }
        return info;
    }

    /**
     * Adds exactly one group to data unless the activity is null, finishing or destroyed; in those
     * cases data is left untouched. menu and deviceId are never read. data is a raw List, so the
     * group is added without a type check. The time taken is logged at the end.
     */
    public static void provideKeyboardShortcuts(Activity activity, List data, Menu menu, int deviceId) {
        long start = System.currentTimeMillis();
        NoteLogger.a("KeyboardShortcutHelper", "<onEditNoteProvideKeyboardShortcuts> start === " + start);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            NoteLogger.a("KeyboardShortcutHelper", "<onEditNoteProvideKeyboardShortcuts> activity finishing !");
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        // A missing setting reads as 0 and selects the default table; only the exact value 1
        // selects the alternate table.
        int layoutType = Settings.Secure.getInt(resolver, "keyboard_layout", 0);
        boolean inMacMode = layoutType == 1;
        NoteLogger.a("KeyboardShortcutHelper", "<onEditNoteProvideKeyboardShortcuts> inMacMode === " + inMacMode);
        Resources resources = activity.getResources();

        // Fallback group title, kept if the activity's own label cannot be loaded below.
        CharSequence label = resources.getString(2131757422);
        try {
            PackageManager pm = activity.getPackageManager();
            // Any exception here, such as NameNotFoundException, leaves the fallback label in
            // place; the exception is logged and not rethrown.
            ActivityInfo activityInfo = pm.getActivityInfo(activity.getComponentName(), PackageManager.MATCH_DEFAULT_ONLY);
            label = activityInfo.loadLabel(activity.getPackageManager());
        } catch (Exception e) {
            NoteLogger.d("KeyboardShortcutHelper", "<onEditNoteProvideKeyboardShortcuts> loadLabel null", e);
        }
        NoteLogger.a("KeyboardShortcutHelper", "<onEditNoteProvideKeyboardShortcuts> init Label : " + label);
        KeyboardShortcutGroup group = new KeyboardShortcutGroup(label);
        LinkedHashMap<Integer, Pair<Integer, Integer>> currentMap = shortcutMap;
        if (inMacMode) {
            currentMap = macShortcutMap;
        }
        StringBuilder shortcutsBuilder = new StringBuilder();
        for (Map.Entry<Integer, Pair<Integer, Integer>> entry : currentMap.entrySet()) {
            Integer stringResId = entry.getKey();
            Pair<Integer, Integer> pair = entry.getValue();
            // Skips null keys or values; every entry in the two static tables passes this check.
            if (stringResId == null || pair == null) {
                continue;
            }
            KeyboardShortcutInfo info;
            // pair.first is unboxed for the comparison. For example, (-10001, META_ALT_ON) becomes
            // an Alt-only item built by createShortcutInfo, while (KEYCODE_D, META_CTRL_ON)
            // becomes a Ctrl+D item built directly.
            if (-10001 == pair.first) {
                info = createShortcutInfo(resources.getString(stringResId), pair.second);
            } else {
                info = new KeyboardShortcutInfo(resources.getString(stringResId), pair.first, pair.second);
            }
            // The builder only feeds the log line after the loop and does not affect the group.
            // Each line is the label followed by the pair's toString.
            shortcutsBuilder.append(resources.getString(stringResId));
            shortcutsBuilder.append(pair);
            shortcutsBuilder.append("\n");
            group.addItem(info);
        }
        NoteLogger.a("KeyboardShortcutHelper", "<onEditNoteProvideKeyboardShortcuts> Shortcuts MAP：\n" + shortcutsBuilder);
        // The group is added only after all of its items are in place.
        data.add(group);
        NoteLogger.a("KeyboardShortcutHelper", "<onEditNoteProvideKeyboardShortcuts> END, COST: " + (System.currentTimeMillis() - start));
    }
}
