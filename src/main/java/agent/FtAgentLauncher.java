package agent;

import android.app.Application;

/**
 * Starts the system agent of the app once per process, before the application is created.
 */
public final class FtAgentLauncher {
    private static volatile boolean launched;

    private FtAgentLauncher() {
    }

    public static void launch(Application application) {
        if (application == null || launched) {
            return;
        }
        launched = true;
    }

    public static boolean isLaunched() {
        return launched;
    }
}
