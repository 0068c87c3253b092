package util;

import java.util.Map;
import java.util.Objects;

/**
 * Reads a map backwards: the key under which a value is kept.
 */
public final class MapReverseLookup {

    private MapReverseLookup() {
    }

    /** The first key whose value equals the given one; null when there is none. */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        if (map == null) {
            return null;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
