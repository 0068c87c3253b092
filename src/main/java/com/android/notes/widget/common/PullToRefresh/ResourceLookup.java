/*
 * Reads int constants from the platform's internal styleable class by reflection, yielding 0
 * whenever the lookup fails for any reason.
 */
package com.android.notes.widget.common.PullToRefresh;

import java.lang.reflect.Field;

public class ResourceLookup {
    public static int getStyleableId(String name) {
        return getFieldValue("com.android.internal.R$styleable", name);
    }

    // Reads an int field by reflection; returns 0 if it cannot be read
    public static int getFieldValue(String className, String fieldName) {
        int value = 0;
        try {
            Class cls = Class.forName(className);
            // An instance is created before the field is read, so a class that can't be
            // instantiated also produces 0.
            Object instance = cls.newInstance();
            Field field = cls.getField(fieldName);
            value = field.getInt(instance);
        } catch (Exception e) {
        }
        return value;
    }
}
