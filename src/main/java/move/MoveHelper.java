/*
 * Prepares a move into or out of the private space without touching any file: move() pairs each
 * document's path with a same-named target, keeps that PrivacyMoveTask for getTask and posts the
 * launch of the confirming screen from the fragment. release() clears the activity and fragment,
 * so a launch still pending returns without starting anything.
 */
package move;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;

import java.io.File;
import java.util.List;

import model.DocumentItem;

/**
 * Moves documents into (flag 1) or out of (flag 0) the private space. The system's private space
 * confirms the move (request 10003); the list then renames each source to its target.
 */
public class MoveHelper {
    private static final String TAG = "MoveHelper";
    /** The system's private space screen that confirms a move. */
    static final String ACTION_PRIVACY_MOVE = "com.vivo.privacy.action.MOVE_FILES";
    private Activity activity;
    private Fragment fragment;
    private PrivacyMoveTask task;

    public MoveHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void move(int flag, List<DocumentItem> items, Runnable onDone) {
        PrivacyMoveTask moveTask = new PrivacyMoveTask(flag);
        File privateDir = activity.getExternalFilesDir("private");
        for (DocumentItem item : items) {
            File source = new File(item.getPath());
            // Flag 1 with a private directory maps /sdcard/Download/a.pdf to <external
            // files>/private/a.pdf; otherwise it maps to <external files>/a.pdf, and documents
            // sharing a file name share a target.
            File target = flag == 1 && privateDir != null ? new File(privateDir, source.getName())
                    : new File(activity.getExternalFilesDir(null), source.getName());
            moveTask.add(source.getPath(), target.getPath());
        }
        // Replaces the task of any earlier call.
        task = moveTask;
        // Runs on the main thread after move returns; the fragment is read then, so a release in
        // between skips the launch.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment == null) {
                return;
            }
            try {
                fragment.startActivityForResult(new Intent(ACTION_PRIVACY_MOVE).putExtra("flag", flag), 10003);
            } catch (ActivityNotFoundException e) {
                LogUtils2.e(TAG, "no private space on this device");
            }
        });
    }

    public PrivacyMoveTask getTask() {
        return task;
    }

    public static void reportResult(String eventId, ActivityResult result) {
        // Reports the result code as a string under the key "result".
        StatisticsUtils.report(eventId, true, "result", String.valueOf(result.getResultCode()));
    }

    public void release() {
        activity = null;
        fragment = null;
    }
}
