package record;

import com.android.notes.recorder.Recorder;

/**
 * The player the editor shares and the record it holds, so that another view showing the same
 * record (its file) takes its playback over instead of starting its own.
 */
public final class RecorderManager {
    private static final RecorderManager INSTANCE = new RecorderManager();

    private RecorderManager() {
    }

    public static RecorderManager getInstance() {
        return INSTANCE;
    }

    public Recorder getRecorder() {
        return Recorder.getInstance();
    }

    /** The file the shared player has loaded, null before one is played. */
    public String getCurrentRecordId() {
        return Recorder.getInstance().getPath();
    }
}
