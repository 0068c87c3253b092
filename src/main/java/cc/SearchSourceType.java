package cc;

/**
 * Where a tapped search result came from.
 */
public final class SearchSourceType {
    public static final int SEARCH_RESULT = 0;
    public static final int AI_SEARCH_SOURCE = 1;

    private SearchSourceType() {
    }
}
