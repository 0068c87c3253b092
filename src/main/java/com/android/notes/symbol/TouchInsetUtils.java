package com.android.notes.symbol;

/**
 * How far a symbol span's touch area reaches past its drawn bounds. The value is an inset for
 * {@link android.graphics.Rect#inset(int, int)}: negative widens the area.
 */
public final class TouchInsetUtils {

    private TouchInsetUtils() {
    }

    /**
     * An activated symbol (its handles shown) takes touches over the whole margin; an inactive one
     * over half of it, so a tap on the text beside it still reaches the text. The two smallest
     * sizes (0 and 1) always take the whole margin, as they are hard to hit.
     */
    public static int getTouchInset(boolean activated, int size, int margin) {
        if (activated || size < 2) {
            return -margin;
        }
        return -margin / 2;
    }
}
