package spanstate;

/**
 * A span that shows a title taken from the note's content and is told when that title changes.
 */
public interface SpanContentAware {

    void onTitleChanged(String newTitle);
}
