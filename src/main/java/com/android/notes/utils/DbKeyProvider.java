package com.android.notes.utils;

/**
 * The key the encrypted databases open with; see {@link DatabaseKeyUtils#getDatabaseKey()}.
 */
public class DbKeyProvider {

    public static String getKey() {
        return DatabaseKeyUtils.getDatabaseKey();
    }

    public static String getPassword() {
        return DatabaseKeyUtils.getDatabaseKey();
    }
}
