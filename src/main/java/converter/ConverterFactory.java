package converter;

import android.content.Context;

import docsort.SortPreferences;

/**
 * Makes the row converter of a documents list for the sort order now chosen.
 */
public final class ConverterFactory {
    private ConverterFactory() {
    }

    public static ItemConverter create(Context context) {
        return new ItemConverter(context == null ? 0 : SortPreferences.getSortOrder(context));
    }
}
