package android.multidisplay;

import android.view.Display;

/**
 * Stand-in for the vendor framework's multi-display service. An ordinary phone does not offer
 * this service (getSystemService answers null); where one exists, the default display has focus.
 */
public class MultiDisplayManager {

    public int getFocusedDisplayId() {
        return Display.DEFAULT_DISPLAY;
    }
}
