package listener;

/**
 * Hears a data-clean run: its start, its progress (0.0 to 1.0) and its end.
 */
public interface ProgressListener {
    void start();

    void onProgress(double progress);

    void onFinished(boolean success, String message);
}
