package damping;

/**
 * Stand-in for the launcher widget library's over-scroll damping: the divisor a drag past the
 * edge is slowed by, 1 at the edge and growing as the view nears its maximum over-scroll.
 */
public final class OverScrollDamping {
    private static final float MAX_EXTRA = 4f;

    private OverScrollDamping() {
    }

    public static float getDampingFactor(int overDistance, int maxOverDistance) {
        if (maxOverDistance <= 0) {
            return 1f + MAX_EXTRA;
        }
        float ratio = Math.max(0f, Math.min(1f, overDistance / (float) maxOverDistance));
        return 1f + MAX_EXTRA * ratio;
    }
}
