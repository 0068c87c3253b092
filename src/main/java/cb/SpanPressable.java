package cb;

/**
 * Marks spans that show a pressed look while touched.
 */
public interface SpanPressable {
}
