package gk;

/**
 * Where the AI writer keeps its instruction history: the provider's authority (set by
 * AIWriterProvider from the host package) and the table name.
 */
public class BarAnchorHelper {
    private static final String TABLE_NAME = "ai_history";

    public static boolean isNotesApp;
    public static String authority;

    public static String getAuthority() {
        return authority;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }
}
