package blur;

/**
 * Hears how strongly a bar over a scrolling list should blur (0 = not at all, 1 = fully). Each
 * screen overrides the calls its {@link BlurHelper} update makes; the others do nothing.
 */
public abstract class BlurCallback2 {

    /** From BlurHelper.updateBlur. */
    public void onAlphaChanged(float alpha) {
    }

    /** From BlurHelper.updateBlur, with the same value. */
    public void onProgressChanged(float progress) {
    }

    /** From BlurHelper.updateBlurByScroll and updateBlurByProgress. */
    public void onBlurProgress(float progress) {
    }

    /** When the list has stopped scrolling. */
    public void onBlurEnd(float progress) {
    }

    /** The main header's alpha, from BlurHelper.updateBlurOnScroll(End). */
    public void onHeaderBlurChanged(float alpha) {
    }

    /** The secondary header's alpha, from BlurHelper.updateBlurOnScroll(End). */
    public void onSecondaryBlurChanged(float alpha) {
    }

    /** The top bar's alpha, from BlurHelper.updateOnScroll, updateOnDrag and calculateScroll. */
    public void onScrollTopCalculated(float alpha) {
    }

    /** The bottom bar's alpha, from BlurHelper.updateOnScroll. */
    public void onScrollBottomCalculated(float alpha) {
    }
}
