package contract;

/** Told once a page element's content (a picture's image) is loaded and shown. */
public interface LoadCallback {
    void onLoaded();
}
