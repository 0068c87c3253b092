package record;

import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.widget.LinedEditText;

/**
 * The voice recording and the playback of the open note. The recorder and the player register
 * their session here, so that the application can stop both whenever one of its screens stops.
 */
public final class RecordHelper {

    /** A running recording or playback. */
    public interface Session {
        boolean isActive();

        /** Stops; {@code keep} keeps what was recorded or the playing position. */
        void stop(boolean keep);
    }

    private static volatile Session recorder;
    private static volatile Session player;

    private RecordHelper() {
    }

    public static void setRecorder(Session session) {
        recorder = session;
    }

    public static void setPlayer(Session session) {
        player = session;
    }

    public static boolean isRecording() {
        Session session = recorder;
        return session != null && session.isActive();
    }

    public static void stopRecording(boolean keep) {
        Session session = recorder;
        if (session != null) {
            session.stop(keep);
        }
    }

    /** The content editor that the recording cards are in: the one the paragraph spans work in. */
    public static LinedEditText getContentEditText() {
        return NotesParagraphSpan.getEditText();
    }

    public static boolean isPlaying() {
        Session session = player;
        return session != null && session.isActive();
    }

    public static void stopPlaying(boolean keep) {
        Session session = player;
        if (session != null) {
            session.stop(keep);
        }
    }
}
