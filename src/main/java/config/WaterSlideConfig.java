package config;

/**
 * The feel of a panel sliding to a screen edge (CustomWaterSlideAnimEdge). A fling of start
 * velocity v under friction f travels about v / (4.2 f), so a distance scale of 4.2 lands a fling
 * of friction 1 on the edge.
 */
public final class WaterSlideConfig {
    public static final float defaultFrictionEdge = 1f;
    public static final float defaultFrictionFling = 1f;
    public static final float edgeDistanceScale = 4.2f;
    public static final float rollbackDistanceScale = 4.2f;
    public static final float decelerateFactor = 1.5f;
    /** A throw's velocity divided by this starts the spring back from past the edge. */
    public static final float velocityDivisor = 2f;
    /** Times 0.1 and the fling friction, the spring's damping ratio after a fling. */
    public static final float reboundScale = 7f;
    /** Times 0.1, how much the cross fling's friction grows while the edge spring settles. */
    public static final float frictionBoostScale = 30f;

    private WaterSlideConfig() {
    }
}
