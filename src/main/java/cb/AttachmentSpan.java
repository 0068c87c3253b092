package cb;

/**
 * Marks spans that stand for a file in the note (a picture, a record, a document).
 */
public interface AttachmentSpan {
}
