package voiceshare;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.notes.NotesSharePreviewActivity;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.share.FileType;

/**
 * Shares the open note when the voice assistant asks ("share this note"): the share preview opens
 * with the note, its text and the target the assistant named.
 */
public final class VoiceShareHelper {
    private VoiceShareHelper() {
    }

    /** A note can be shared by voice when the editor holds some text. */
    public static boolean canShare(Activity activity, EditText editText) {
        return activity != null && !activity.isFinishing() && editText != null
                && editText.getText() != null && editText.getText().toString().trim().length() > 0;
    }

    public static void shareNote(Activity activity, boolean forShare, FileType type, NoteInfo noteInfo,
                                 String target, String direction, String text) {
        Intent intent = new Intent(activity, NotesSharePreviewActivity.class);
        intent.putExtra("modify_time", noteInfo.getModifyTime());
        intent.putExtra("noteInfo", noteInfo);
        intent.putExtra("isForShare", forShare);
        intent.putExtra("voice_share_target", target);
        intent.putExtra("voice_share_direction", direction);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
}
