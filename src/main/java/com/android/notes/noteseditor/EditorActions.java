/*
 * The editor's three modes as strings: add, view and edit.
 */
package com.android.notes.noteseditor;

public class EditorActions {
    public static String actionAdd = "add";

    public static String actionView = "view";

    public static String actionEdit = "edit";
}
