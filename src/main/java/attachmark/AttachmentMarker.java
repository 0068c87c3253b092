package attachmark;

/**
 * Marks the spans that stand for an attached file (audio, video, record) in a note.
 */
public interface AttachmentMarker {
}
