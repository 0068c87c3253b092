package viewstyle;

import android.view.View;

/**
 * Gives a full-screen alert's background layer its look. Style 0 is the dark veil laid over the
 * blurred wallpaper, so the light text on top stays readable.
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    public static void apply(View view, int style) {
        if (view == null) {
            return;
        }
        view.setBackgroundColor(style == 0 ? 0x66000000 : 0);
    }
}
