package config.core.store;

/**
 * Stand-in for the vendor's remote configuration store. Nothing is fetched from a server, so
 * every key answers its default.
 */
public class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
