package spanapi;

/**
 * A span whose drag shadow is drawn at a width and scale of its own.
 */
public interface ShaderAware {

    /** The width of the drag shadow (0: the span's width). */
    default int shaderWidth() {
        return 0;
    }

    default float shadowScaleX() {
        return 1.0f;
    }

    default float shadowScaleY() {
        return 1.0f;
    }
}
