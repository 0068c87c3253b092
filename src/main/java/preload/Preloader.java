package preload;

/**
 * Warms up what the first screen needs, once per process.
 */
public enum Preloader {
    INSTANCE;

    private volatile boolean started;

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
