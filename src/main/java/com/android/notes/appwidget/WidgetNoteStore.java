package com.android.notes.appwidget;

import android.content.Context;

import java.util.Map;

/**
 * Which note each note widget shows: the widget id to note id map, kept in memory and stored
 * through WidgetPreferences ("widgetNotePreference"). The list screens read it before encrypting
 * a note, so a note shown on a widget asks for confirmation first.
 */
public final class WidgetNoteStore {

    private static volatile WidgetNoteStore instance;

    private final Context context;
    private final Map<Integer, Integer> widgetNotes;

    private WidgetNoteStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        widgetNotes = WidgetPreferences.getInstance(this.context).loadWidgetNotes();
    }

    public static WidgetNoteStore getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetNoteStore.class) {
                if (instance == null) {
                    instance = new WidgetNoteStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * The live map, widget id to note id.
     */
    public Map<Integer, Integer> getWidgetNotes() {
        return widgetNotes;
    }

    /**
     * The note a widget shows, or -1 when the widget shows none.
     */
    public int getNoteId(int widgetId) {
        Integer noteId = widgetNotes.get(widgetId);
        return noteId == null ? -1 : noteId;
    }

    public void setWidgetNote(int widgetId, int noteId) {
        widgetNotes.put(widgetId, noteId);
    }

    public void saveWidgetNotes() {
        WidgetPreferences.getInstance(context).saveWidgetNotes(widgetNotes);
    }

    public void saveNoteId(int widgetId, int noteId) {
        setWidgetNote(widgetId, noteId);
        saveWidgetNotes();
    }

    /**
     * Forgets deleted widgets; the stored map is replaced by what is left.
     */
    public void removeWidgets(int[] widgetIds) {
        if (widgetIds == null) {
            return;
        }
        for (int widgetId : widgetIds) {
            widgetNotes.remove(widgetId);
        }
        WidgetPreferences.getInstance(context).replaceWidgetNotes(widgetNotes);
    }
}
