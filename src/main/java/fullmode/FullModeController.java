package fullmode;

/**
 * Whether the editor fills the whole split view. The home screens here have no full mode, so work
 * waiting for its end runs at once.
 */
public class FullModeController {

    public void executeOnFullModeExit(ExitRunnable runnable) {
        runnable.run();
    }
}
