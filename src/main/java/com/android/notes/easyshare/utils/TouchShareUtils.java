/*
 * Builds the intent that opens a note after a touch share, checks whether an editor screen is
 * already open, and broadcasts the recovery status. getIntent picks its target from the app-lock
 * state. haveEditNote reads the application's activity list. sendLocalBroadcast sends through
 * BroadcastSender. The three calls share no state.
 */
package com.android.notes.easyshare.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.notes.EditNote;
import com.android.notes.EditWidget;
import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.appwidget.AppLockHelper;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;

import java.util.List;

import broadcast.BroadcastSender;

public class TouchShareUtils {
    private static final String TAG = "TouchShareUtils";

    public static Intent getIntent(NoteInfo noteInfo) {
        try {
            // With no note, the intent opens the Notes list in a fresh task and clears any
            // existing one.
            if (noteInfo == null) {
                Intent intent = new Intent(NotesBaseApplication.getInstance(), Notes.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
            Intent touchShareIntent = new Intent();
            touchShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            touchShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppLockHelper appLockHelper = AppLockHelper.getInstance(NotesBaseApplication.getInstance());
            boolean isNoteAppLocked = appLockHelper.isNoteAppLocked();
            Bundle bundel = new Bundle();
            bundel.putLong("id", noteInfo.getId());
            bundel.putLong("folderID", noteInfo.getFolderId());
            bundel.putBoolean("isFromExhibition", false);
            bundel.putBoolean("isNoteAppLocked", isNoteAppLocked);
            bundel.putString("come_from", "notification");
            touchShareIntent.putExtras(bundel);
            touchShareIntent.setAction("view");
            // When the app is locked, the note goes to the Notes screen instead of the editor, and
            // the isNoteAppLocked extra passes the same flag to that screen.
            if (isNoteAppLocked) {
                touchShareIntent.setClassName("com.android.notes", Notes.class.getName());
            } else {
                touchShareIntent.setClassName("com.android.notes", EditWidget.class.getName());
            }
            return touchShareIntent;
        } catch (Exception e) {
            LogUtils2.debug(TAG, "getIntent Exception " + e);
            return null;
        }
    }

    public static boolean haveEditNote() {
        NotesBaseApplication app = NotesBaseApplication.getInstance();
        List<Activity> activities = app.getActivities();
        // Returns on the first match, and an empty activity list gives false.
        for (Activity activity : activities) {
            if (activity instanceof EditNote || activity instanceof EditWidget) {
                return true;
            }
            // Notes counts as an editor only when the editor is embedded in it.
            if (DeviceUtils3.isNotesEditorEmbedded() && activity instanceof Notes) {
                    return true;
            }
        }
        return false;
    }

    public static void sendLocalBroadcast(Context context, NoteInfo noteInfo) {
        Intent intent = new Intent("com.vivo.easyshare.RECOVERY_STATUS");
        // With a null noteInfo the broadcast still goes out, just without the note_Info extra.
        if (noteInfo != null) {
            intent.putExtra("note_Info", noteInfo);
        }
        BroadcastSender.getInstance(context).sendBroadcast(intent);
    }

}
