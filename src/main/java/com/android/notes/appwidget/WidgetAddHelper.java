/*
 * Queues recent widget-add requests, each a note id with an add time, so a newly built widget
 * factory can claim the note it should show. addWidgetTask appends to a static list shared by all
 * callers, and pollAddedWidgetTask removes tasks from the head, skipping those older than 5
 * seconds, and returns the first fresh one or null.
 */
package com.android.notes.appwidget;

import android.content.Context;
import android.os.SystemClock;

import com.android.notes.utils.Logger;

import java.util.LinkedList;

public final class WidgetAddHelper {
    /**
     * Volatile together with the double check in getInstance, so one instance is built even under
     * concurrent first calls.
     */
    private static volatile WidgetAddHelper instance;
    public static LinkedList<AddedWidgetTask> addedWidgetQueue = new LinkedList();
    public static int nextWidgetId = 1;
    class AddedWidgetTask {
        /**
         * Must come from SystemClock.elapsedRealtime, the clock pollAddedWidgetTask compares
         * against.
         */
        long addTime;
        int noteId;
        AddedWidgetTask(int noteId, long addTime) {
            this.noteId = noteId;
            this.addTime = addTime;
        }
    }
    public static int getRecentModifiedNoteId(Context context) {
        int recentModifiedNoteId = WidgetNoteStore.getInstance(context).getLatestModifiedNoteId();
        Logger.widgetDebug("WidgetAddHelper", "<getRecentModifiedNoteId> recentModifiedNoteId: " + recentModifiedNoteId);
        return recentModifiedNoteId;
    }
    public static WidgetAddHelper getInstance() {
        if (instance == null) {
            synchronized (WidgetAddHelper.class) {
                if (instance == null) {
                    instance = new WidgetAddHelper();
                }
            }
        }
        return instance;
    }
    private WidgetAddHelper() {
    }

    public void addWidgetTask(int noteId, long addTime) {
        WidgetAddHelper.addedWidgetQueue
                .add(new AddedWidgetTask(
                        noteId,
                        addTime
                ));
    }

    public AddedWidgetTask pollAddedWidgetTask() {
        try {
            AddedWidgetTask addedWidgetTask = null;
            if (WidgetAddHelper.addedWidgetQueue != null) {
                // pop throws on an empty list; the catch below turns that into a null return,
                // which also happens when every queued task is stale.
                addedWidgetTask = WidgetAddHelper.addedWidgetQueue.pop();
                while (addedWidgetTask != null) {
                    // Older than 5000 ms counts as stale and is dropped; each task examined is
                    // removed whether or not it is returned.
                    if (SystemClock.elapsedRealtime() - addedWidgetTask.addTime > 5000) {
                        addedWidgetTask = WidgetAddHelper.addedWidgetQueue.pop();
                    } else {
                        break;
                    }
                }
            }
            return addedWidgetTask;
        } catch (Exception e) {
            Logger.widgetDebug("WidgetAddHelper", "consumeAddedWidgetQueue failed,e" + e.getMessage());
        }
        return null;
    }
}
