package resource;

import android.content.Context;

/**
 * Framework dimensions for the responsive library.
 */
public class ResourceUtils {

    /** A framework dimension by name (e.g. "status_bar_height") in pixels, 0 when there is none. */
    public static int getSystemDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
