package syncstate;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state of the account data move (0 idle, 1 moving data, 2 started), and a switch that makes a
 * clean fail on purpose (system property notes.dataclean.simulate_failed=true) to try the retry.
 */
public class SyncStateUtils {
    private static volatile int sState = 0;

    public static void setState(int state) {
        sState = state;
    }

    /** Marks the run failed when the simulated failure is switched on. */
    public static void checkSimulateFailed(AtomicBoolean failed) {
        if (Boolean.getBoolean("notes.dataclean.simulate_failed")) {
            failed.set(true);
        }
    }
}
