package zc;

/**
 * A span the user clicks: the kind of control it is and its description, for accessibility.
 */
public interface SpanClickable {
    String getSpanKind();

    String getDescription();
}
