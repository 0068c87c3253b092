package r5;

/**
 * What opens a document found by the search.
 */
public interface OpenDocOperation {
}
