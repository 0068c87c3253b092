package zc;

/**
 * A span that is written out as a file of a MIME type of its own.
 */
public interface SpanSerializable {
    String getMimeType();
}
