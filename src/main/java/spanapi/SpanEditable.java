package spanapi;

/**
 * A card span the text around which may be edited (it leaves a placeholder).
 */
public interface SpanEditable {
}
