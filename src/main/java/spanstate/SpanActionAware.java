package spanstate;

/**
 * A span that offers actions (copy, share, delete ...) on a long press: it builds their menu.
 */
public interface SpanActionAware {

    void initMenuItems();
}
