package sdk;

/**
 * Initialises the bundled SDKs once the application is ready.
 */
public enum SdkInitializer {
    INSTANCE;

    private volatile boolean initialized;

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
