package blur;

/**
 * The corner radii (px) of a blurred background: one for all corners, or top-left, top-right,
 * bottom-left and bottom-right.
 */
public class BlurRadiusConfig {
    private final float topLeft;
    private final float topRight;
    private final float bottomLeft;
    private final float bottomRight;

    public BlurRadiusConfig(float radius) {
        this(radius, radius, radius, radius);
    }

    public BlurRadiusConfig(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    public float getTopLeft() {
        return topLeft;
    }

    public float getTopRight() {
        return topRight;
    }

    public float getBottomLeft() {
        return bottomLeft;
    }

    public float getBottomRight() {
        return bottomRight;
    }
}
