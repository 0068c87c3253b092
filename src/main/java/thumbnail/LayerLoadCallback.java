package thumbnail;

/**
 * Told when a page's layers are on its view.
 */
public interface LayerLoadCallback {
    void onLayersLoaded();
}
