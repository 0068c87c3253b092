package audio;

import com.android.notes.utils.FileUtils;

import appcontext.GlobalContext;

/**
 * Where the note's audio documents are stored: the notes' audio folder (".vivoNotes" under the
 * audio resource path).
 */
public final class AudioPathUtils {
    private AudioPathUtils() {
    }

    public static String getAudioPath(String fileName) {
        String audioDir = FileUtils.getInstance(GlobalContext.getContext())
                .getNotesResPath(".vivoNotes", FileUtils.TYPE.TYPE_AUDIO);
        return audioDir + "/" + fileName;
    }
}
