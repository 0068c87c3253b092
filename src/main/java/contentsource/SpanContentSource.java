package contentsource;

/**
 * A span whose content is a file of its own (a recording): the path of that file.
 */
public interface SpanContentSource {

    String getRecordFilePath();
}
