package blur;

/**
 * Told whether the blur asked for a view took effect, so the view can fall back to a plain
 * background.
 */
public interface BlurOptimizeCallback {
    void onBlurResult(boolean isBlurEnabled);
}
