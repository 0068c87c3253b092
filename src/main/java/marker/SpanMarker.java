package marker;

/**
 * Marks the spans that stand for note content (attachments, dividers, symbols, placeholders), as
 * opposed to spans that only style text.
 */
public interface SpanMarker {
}
