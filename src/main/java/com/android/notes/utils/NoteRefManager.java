package com.android.notes.utils;

import android.content.Context;

import com.android.notes.javabean.NoteRef;

import java.util.ArrayList;

/**
 * The calendar events of notes with reminders under this name: each call goes to
 * {@link CalendarManager2}.
 */
public class NoteRefManager {
    private static volatile NoteRefManager instance;
    private final Context context;

    private NoteRefManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NoteRefManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NoteRefManager.class) {
                if (instance == null) {
                    instance = new NoteRefManager(context);
                }
            }
        }
        return instance;
    }

    /** Adds a calendar event for each note reference (notes whose reminders became readable). */
    public void updateNoteRefs(ArrayList<NoteRef> noteRefs) {
        CalendarManager2.getInstance(context).batchInsertEvents(noteRefs);
    }
}
