package cb;

/**
 * A span drawn in a color that can be changed after it is set (a mark or tag background).
 */
public interface SpanColorable {

    int getBgColor();

    void setBgColor(int color);
}
