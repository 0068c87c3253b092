package status;

/**
 * Marks the application as running from onCreate on.
 */
public final class StatusMonitor {
    private static volatile boolean running;

    private StatusMonitor() {
    }

    public static void start() {
        running = true;
    }

    public static boolean isRunning() {
        return running;
    }
}
