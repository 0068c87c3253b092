package spanexport;

/**
 * A card span that finds its part at a touched point.
 */
public interface SpanHitTester {
}
