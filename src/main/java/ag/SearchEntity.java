package ag;

/**
 * An item of the search results: a note (type 0), a to-do (1), a file (2), a group title (3) or
 * the AI answer (4).
 */
public interface SearchEntity {
    int getItemType();
}
