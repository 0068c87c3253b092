package movehelper;

/**
 * The top-layout move helper of the coordinator layout; only its debug switch is read, which logs
 * every dispatched event while on.
 */
public final class VMoveTargetViewTopLayoutMoveHelper {
    public static boolean DEBUG = false;

    private VMoveTargetViewTopLayoutMoveHelper() {
    }
}
