package contract;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A picture on a page: it tells when its image is loaded, and knows its place among the pictures
 * of its layer, which is the order they are drawn and saved in.
 */
public interface PictureEditable {

    /** Runs the callback once the image is loaded: at once if it already is. */
    void setLoadCallback(LoadCallback callback);

    ViewParent getParent();

    /** The picture's index in its layer, or -1 while it is on none. */
    default int getViewIndex() {
        return getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).indexOfChild((View) this) : -1;
    }
}
