package listener;

/**
 * Hears a batch export: each note done (onProgress with the count so far), the end (onFinish
 * with the last file written) or a cancel.
 */
public interface ExportListener {
    void onFinish(String filepath);

    void onProgress(int progress);

    void onCancel();
}
