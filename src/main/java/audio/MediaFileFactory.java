package audio;

import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.FileUtils;

/** Builds the note data of a media file that joins a note. */
public class MediaFileFactory {
    /** The audio file at path, under a new attachment name. */
    public static AudioSpanData createAudioData(String path) {
        String name = FileUtils.createAttachFileName(ApplicationUtils.getApplication(), path, FileUtils.TYPE.TYPE_AUDIO);
        return new AudioSpanData(path, name);
    }
}
