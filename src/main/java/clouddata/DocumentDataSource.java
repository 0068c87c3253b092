package clouddata;

/** The documents the user still has: rows the sync has not cleared. */
public class DocumentDataSource {

    public static String getValidSelection() {
        return "clear_status = 0";
    }
}
