package cloudlist;

/** The screen around a cloud list: it hears the list's select mode (0 normal, 2 selecting) and sets its bars. */
public interface CloudSelectCallback {
    void onSelectionModeChanged(int mode);
}
