package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
