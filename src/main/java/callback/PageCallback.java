package callback;

/**
 * Told by the to-do page whether its guide is showing, so the host can adapt its own chrome.
 */
public interface PageCallback {
    void onStateChanged(boolean guideShowing);
}
