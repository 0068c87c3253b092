package s7;

/** Told by a text box of the page that the layer it is on was edited, so the layer is redrawn. */
public interface AnimViewBean {
    void notifyEditLayer(boolean changed);
}
