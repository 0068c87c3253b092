package com.android.notes.utils;

/**
 * The system bars' sizes and insets of {@link StatusBarUtils} under the name the to-do list uses.
 */
public class SystemBarUtils extends StatusBarUtils {
}
