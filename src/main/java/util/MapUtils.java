package util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers.
 */
public class MapUtils {

    /** The map read backwards (each value to its key); values must be unique. Unmodifiable. */
    public static <K, V> Map<V, K> invert(Map<K, V> map) {
        Map<V, K> inverted = new HashMap<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            inverted.put(entry.getValue(), entry.getKey());
        }
        return Collections.unmodifiableMap(inverted);
    }
}
