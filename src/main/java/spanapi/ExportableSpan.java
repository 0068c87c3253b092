package spanapi;

/**
 * The editor's exportable span ({@link spanbase.ExportableSpan}) under the name these spans
 * implement.
 */
public interface ExportableSpan extends spanbase.ExportableSpan {
}
