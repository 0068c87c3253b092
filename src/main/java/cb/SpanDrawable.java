package cb;

/**
 * A span drawn both in the editor and in a home-screen widget, where it takes another width.
 */
public interface SpanDrawable {
    void setInWidget(boolean inWidget);
}
