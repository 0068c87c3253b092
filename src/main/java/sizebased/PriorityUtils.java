package sizebased;

import priority.LayoutPriorities;
import priority.PriorityDelegate;

/**
 * Helpers of the size-based side layout.
 */
public class PriorityUtils {

    /** The combined priorities of a size level's configuration, null without one. */
    public static LayoutPriorities combinePriorities(PriorityDelegate delegate) {
        return delegate != null ? delegate.getLayoutPriorities() : null;
    }
}
