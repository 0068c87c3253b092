package config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values read from the configuration once and kept until the configuration changes.
 */
public final class ConfigCache {
    private static final ConcurrentHashMap<String, Object> VALUES = new ConcurrentHashMap<>();

    private ConfigCache() {
    }

    public static Object get(String key) {
        return VALUES.get(key);
    }

    public static void put(String key, Object value) {
        if (key != null && value != null) {
            VALUES.put(key, value);
        }
    }

    public static void clear() {
        VALUES.clear();
    }
}
