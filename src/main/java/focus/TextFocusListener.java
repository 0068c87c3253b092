package focus;

/**
 * Told by a to-do text watcher when its field gains or loses focus and when Enter is typed.
 */
public interface TextFocusListener {
    void onFocusChanged(boolean hasFocus);

    void onEnterPressed();
}
