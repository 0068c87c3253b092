package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Small list helpers of the pen tools.
 */
public final class ListUtils {

    private ListUtils() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Leaves a null in the item's place, so a loop over the list by index that is running (a
     * listener removing itself) goes on; purgeNulls drops the gaps afterwards.
     */
    public static <T> void remove(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index >= 0) {
            list.set(index, null);
        }
    }

    public static <T> void purgeNulls(List<T> list) {
        list.removeIf(Objects::isNull);
    }
}
