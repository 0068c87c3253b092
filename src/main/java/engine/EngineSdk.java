/*
 * A process-wide singleton with two flags that other threads read through volatile fields;
 * registration counts only when init has run first.
 */
package engine;

/**
 * The quick-entry engine of the full mode: initialised, then registered.
 */
public final class EngineSdk {
    private static final EngineSdk INSTANCE = new EngineSdk();
    private volatile boolean initialized;
    private volatile boolean registered;

    private EngineSdk() {
    }

    public static EngineSdk getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public void register() {
        // A register call made before init is dropped, not remembered, so register must be called
        // again after init.
        if (initialized) {
            registered = true;
        }
    }

    public boolean isRegistered() {
        return registered;
    }
}
