package blur;

/**
 * How a view's blurred ("material") background is drawn, handed to the blur helper with the view:
 * its corner radii, whether it clips to them, the blur and content kind, the effect and mode, and
 * its alpha.
 */
public class BlurOptions {
    private BlurRadiusConfig radiusConfig = new BlurRadiusConfig(0f);
    private boolean autoClip;
    private int blurType;
    private int contentType;
    private int effectType;
    private int blurMode;
    private float blurAlpha = 1f;
    private int colorMode;

    public BlurRadiusConfig getRadiusConfig() {
        return radiusConfig;
    }

    public void setRadiusConfig(BlurRadiusConfig radiusConfig) {
        this.radiusConfig = radiusConfig;
    }

    public void setBlurRadiusConfig(BlurRadiusConfig radiusConfig) {
        setRadiusConfig(radiusConfig);
    }

    public void setCornerRadius(BlurRadiusConfig radiusConfig) {
        setRadiusConfig(radiusConfig);
    }

    public boolean isAutoClip() {
        return autoClip;
    }

    public void setAutoClip(boolean autoClip) {
        this.autoClip = autoClip;
    }

    public int getBlurType() {
        return blurType;
    }

    public void setBlurType(int blurType) {
        this.blurType = blurType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public int getBlurMode() {
        return blurMode;
    }

    public void setBlurMode(int blurMode) {
        this.blurMode = blurMode;
    }

    public int getColorMode() {
        return colorMode;
    }

    /** How the material's colour is chosen (0: the default). */
    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public float getBlurAlpha() {
        return blurAlpha;
    }

    public void setBlurAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
    }
}
