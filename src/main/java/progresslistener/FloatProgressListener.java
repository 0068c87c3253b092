package progresslistener;

/**
 * Hears the progress (0.0 to 1.0) of one phase of a data-clean run.
 */
public interface FloatProgressListener {
    void onProgress(float progress);
}
