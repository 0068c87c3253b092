/*
 * Pulls the values and extras out of a ContentProviderOperation by reflection on its private
 * fields, in whichever form the running framework stores them. Both public methods go through
 * readField, which turns any reflective failure into null. A ContentValues or Bundle found there
 * is returned as the operation's own object, while a Map is copied into a new one.
 */
package com.vivo.ai.gptlinksdk.skilllocal;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Reads what a ContentProviderOperation carries (its values and extras), which the framework
 * keeps private, for the provider skill's queries.
 */
public final class ContentProviderOperationHelper {
    private ContentProviderOperationHelper() {
    }

    public static ContentValues getContentValues(ContentProviderOperation operation) {
        // Null here, from a missing field or refused access, fails both instanceof tests and ends
        // as a null return.
        Object values = readField(operation, "mValues");
        if (values instanceof ContentValues) {
            return (ContentValues) values;
        }
        if (!(values instanceof Map)) {
            return null;
        }
        // Newer framework versions keep the values as a map of name to value.
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) values).entrySet()) {
            // Keys go through String.valueOf, so a null key becomes the string "null".
            contentValues.putObject(String.valueOf(entry.getKey()), entry.getValue());
        }
        return contentValues;
    }

    public static Bundle getExtras(ContentProviderOperation operation) {
        Object extras = readField(operation, "mExtras");
        if (extras instanceof Bundle) {
            return (Bundle) extras;
        }
        if (!(extras instanceof Map)) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) extras).entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            // Only String, Integer, Long, Boolean and String[] keep their type. Any other non-null
            // value is stored as its String.valueOf text, so a Double 1.5 becomes "1.5", and
            // entries with a null value are left out.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof String[]) {
                bundle.putStringArray(key, (String[]) value);
            } else if (value != null) {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    private static Object readField(ContentProviderOperation operation, String name) {
        try {
            Field field = ContentProviderOperation.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(operation);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
