package meeting;

import android.app.Activity;

import com.android.notes.NotesBaseApplication;

/**
 * Whether the meeting-notes screen is the app's foreground screen (asked by other apps through
 * NotesStatusInfoService).
 */
public class MeetingUtils {
    private static final String MEETING_ACTIVITY = "com.android.notes.ai.meet.ui.MeetDetailEditActivity";

    public static boolean isForeground() {
        NotesBaseApplication app = NotesBaseApplication.getInstance();
        if (app == null || !app.isInForeground()) {
            return false;
        }
        Activity top = app.getCurrentActivity();
        return top != null && MEETING_ACTIVITY.equals(top.getClass().getName());
    }
}
