package com.android.notes.utils;

/**
 * The application context under this name (see {@link AppContextHolder}).
 */
public class NotesAppContext extends AppContextHolder {
}
