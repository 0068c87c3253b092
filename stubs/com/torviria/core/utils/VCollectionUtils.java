/*
 * Every helper treats a null list as empty or leaves it alone, and treats an out-of-range index as
 * absent.
 */
package com.torviria.core.utils;

import java.util.Collection;
import java.util.List;

/** Stand-in for the widget SDK's collection helper: null- and bounds-safe list access. */
public class VCollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static <T> T getItem(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public static <T> void addItem(List<T> list, T item) {
        if (list != null) {
            list.add(item);
        }
    }

    public static <T> void addAll(List<T> list, Collection<? extends T> items) {
        if (list != null && items != null) {
            list.addAll(items);
        }
    }

    public static <T> void clearAndAddAll(List<T> list, Collection<? extends T> items) {
        if (list == null) {
            return;
        }
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
    }

    public static <T> void replaceIndex(List<T> list, int index, T item) {
        if (list != null && index >= 0 && index < list.size()) {
            list.set(index, item);
        }
    }
}
