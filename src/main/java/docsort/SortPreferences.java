package docsort;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The order the documents lists are sorted in, as the index of the sort dialog's entry: 0 and 1
 * sort by the modified time, the others by the created time or name. It defaults to 0.
 */
public class SortPreferences {
    private static final String PREFS = "documents_preferences";
    private static final String KEY_SORT_ORDER = "document_sort_order";

    public static int getSortOrder(Context context) {
        return prefs(context).getInt(KEY_SORT_ORDER, 0);
    }

    /** Stores the order; false when it could not be written. */
    public static boolean saveSortOrder(Context context, int order) {
        return prefs(context).edit().putInt(KEY_SORT_ORDER, order).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
