package constants;

/** Fixed sizes in pixels that the lists add to their resource dimensions. */
public final class DimensionConstants {
    /** Extra room under a list's last row, beyond the navigation bar. */
    public static final int NAV_EXTRA_PADDING = 0;

    private DimensionConstants() {
    }
}
