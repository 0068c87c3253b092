package com.android.notes.utils;

/**
 * The bill settings of {@link BillUtils} under the name the bill screen uses.
 */
public class BillPreferences extends BillUtils {
}
