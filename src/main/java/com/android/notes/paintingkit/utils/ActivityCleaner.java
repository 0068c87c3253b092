package com.android.notes.paintingkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stylus guides' progress, kept in the kit's preferences: how many visits of the note and of
 * the handwriting page have passed (-1 once the guides are done), whether the first guide was
 * shown, and which of the four lasso guides were.
 */
public final class ActivityCleaner {
    private static final String PREFS = "paintingkit_guide";
    private static final String FIRST_GUIDE = "is_first_guide_shown";
    private static final String NOTE_COUNT = "stylus_guide_note_count";
    private static final String HANDWRITE_COUNT = "stylus_guide_handwrite_count";
    private static final String LASSO_ONE = "is_lasso_guide_show_type_one";
    private static final String LASSO_TWO = "is_lasso_guide_show_type_two";
    private static final String LASSO_THREE = "is_lasso_guide_show_type_three";
    private static final String LASSO_FOUR = "is_lasso_guide_show_type_four";

    private ActivityCleaner() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isFirstGuideShown(Context context) {
        return get(context, FIRST_GUIDE);
    }

    public static void setFirstGuideShown(Context context, boolean shown) {
        put(context, FIRST_GUIDE, shown);
    }

    public static int getNoteGuideCount(Context context) {
        return prefs(context).getInt(NOTE_COUNT, 0);
    }

    public static void setNoteGuideCount(Context context, int count) {
        prefs(context).edit().putInt(NOTE_COUNT, count).apply();
    }

    public static int getHandwriteGuideCount(Context context) {
        return prefs(context).getInt(HANDWRITE_COUNT, 0);
    }

    public static void setHandwriteGuideCount(Context context, int count) {
        prefs(context).edit().putInt(HANDWRITE_COUNT, count).apply();
    }

    public static boolean isLassoGuideTypeOneShown(Context context) {
        return get(context, LASSO_ONE);
    }

    public static void setLassoGuideTypeOneShown(Context context, boolean shown) {
        put(context, LASSO_ONE, shown);
    }

    public static boolean isLassoGuideTypeTwoShown(Context context) {
        return get(context, LASSO_TWO);
    }

    public static void setLassoGuideTypeTwoShown(Context context, boolean shown) {
        put(context, LASSO_TWO, shown);
    }

    public static boolean isLassoGuideTypeThreeShown(Context context) {
        return get(context, LASSO_THREE);
    }

    public static void setLassoGuideTypeThreeShown(Context context, boolean shown) {
        put(context, LASSO_THREE, shown);
    }

    public static boolean isLassoGuideTypeFourShown(Context context) {
        return get(context, LASSO_FOUR);
    }

    public static void setLassoGuideTypeFourShown(Context context, boolean shown) {
        put(context, LASSO_FOUR, shown);
    }

    /** How many of the four lasso guides were shown (0 before the first). */
    public static int getLassoGuideStage(Context context) {
        int stage = 0;
        for (String key : new String[]{LASSO_ONE, LASSO_TWO, LASSO_THREE, LASSO_FOUR}) {
            if (get(context, key)) {
                stage++;
            }
        }
        return stage;
    }

    /** All four lasso guides were shown. */
    public static boolean isLassoGuideFinished(Context context) {
        return getLassoGuideStage(context) >= 4;
    }

    /** The lasso guides wait for the first guide and end when all were shown. */
    public static boolean isLassoGuideSuppressed(Context context) {
        return !isFirstGuideShown(context) || isLassoGuideFinished(context);
    }
}
