package barrierfree;

/**
 * Accessibility state of the app, set up once after start.
 */
public final class BarrierFreeHelper {
    private static volatile boolean initialized;

    private BarrierFreeHelper() {
    }

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
