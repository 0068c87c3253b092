package cleaner;

/**
 * What a record card holds on to from the screen that shows it (set by that screen, handed back
 * through the span), so the screen can let go of it when it is closed.
 */
public interface ActivityCleaner {
}
