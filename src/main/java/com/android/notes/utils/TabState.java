package com.android.notes.utils;

/**
 * The home screen's selected tab ({@link DisplayUtils#mWhichTab}: 0 notes, 1 to-dos ...) under the
 * name the home guide reads it.
 */
public class TabState extends DisplayUtils {
}
